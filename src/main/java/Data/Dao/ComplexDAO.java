/*
 * Reads and writes Complex rows through Hibernate. Each public method opens its own session from
 * the HibernateSessionFactoryUtil built for one database path and closes it before returning.
 * Reads load the programs and their frequencies while the session is open, so callers can walk the
 * whole tree afterwards. Writes either hand entities to save, update or delete, or run HQL bulk
 * statements that change one column or remove rows by id without loading them. The model-based
 * save turns a ComplexModel into entities, saves them, then writes the generated ids back onto the
 * complex, program and frequency models, matching children by list position.
 */
package Data.Dao;

import Data.Entities.Complex;
import Data.Entities.Frequency;
import Data.Entities.Program;
import Data.Models.ComplexModel;
import Data.Models.FrequencyModel;
import Data.Models.ProgramModel;
import Data.Utils.HibernateSessionFactoryUtil;

import java.util.Iterator;
import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;

public class ComplexDAO {
    /**
     * Source of sessions for the database path given to the constructor; every method opens a new
     * session from it.
     */
    private final HibernateSessionFactoryUtil hibernateSessionFactoryUtil;

    /**
     * Each DAO builds its own HibernateSessionFactoryUtil from the path, so separate DAO instances
     * do not share this object.
     */
    public ComplexDAO(String dataBasePath) {
        hibernateSessionFactoryUtil = new HibernateSessionFactoryUtil(dataBasePath);
    }

    public List<Complex> getAll() {
        try (Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession()) {
            List<Complex> complexList = session.createQuery("from Complex").list();
            // The programs and their frequencies are loaded before the session closes, so they can
            // still be read from the returned entities.
            complexList.forEach(complex -> complex.getPrograms().forEach(program -> Hibernate.initialize(program.getFrequencies())));
            return complexList;
        }
    }

    /**
     * Returns only complexes whose parentId equals the argument, with programs and frequencies
     * initialized as in getAll before the session closes.
     */
    public List<Complex> getAllByParentId(int parentId) {
        try (Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession()) {
            List<Complex> complexList = session.createQuery("from Complex where parentId=" + parentId).list();
            complexList.forEach(complex -> complex.getPrograms().forEach(program -> Hibernate.initialize(program.getFrequencies())));
            return complexList;
        }
    }

    /**
     * All complexes are saved in one transaction and committed together; an empty list commits an
     * empty transaction.
     */
    public void save(List<Complex> complexList) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();
        for (Complex complex : complexList) {
            session.save(complex);
        }
        tx1.commit();
        session.close();
    }

    /**
     * session.save returns the generated identifier, which is cast to Integer and set on the
     * entity before commit, so the caller gets the id both as the result and on the passed object.
     */
    public int save(Complex complex) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();
        int complexId = (Integer) session.save(complex);
        complex.setId(complexId);
        tx1.commit();
        session.close();
        return complexId;
    }

    /**
     * Shared by both saveComplexModel overloads; it runs inside the caller's transaction and does
     * not commit.
     */
    private void saveComplexModelTask(ComplexModel complexModel, Session session) {
        Complex complex = complexModel.getDataItemForSave(true);
        session.save(complex);
        // Flushing executes the pending inserts, including any cascaded to programs and
        // frequencies, so their generated ids can be read in the loops below.
        session.flush();
        complexModel.setId(complex.getId());
        // Pairs entities with models by index: entity program i gives its id to the model's child
        // i, and the same for frequencies. For a complex with 2 programs of 3 frequencies each, 2
        // program ids and 6 frequency ids are copied. A model with fewer children than the entity
        // makes get throw IndexOutOfBoundsException.
        for (int programCount = 0; programCount < complex.getPrograms().size(); programCount++) {
            ProgramModel programModel = complexModel.getChildList().get(programCount);
            Program program = complex.getPrograms().get(programCount);
            programModel.setId(program.getId());
            for (int frequencyCount = 0; frequencyCount < program.getFrequencies().size(); frequencyCount++) {
                FrequencyModel frequencyModel = programModel.getChildList().get(frequencyCount);
                Frequency frequency = program.getFrequencies().get(frequencyCount);
                frequencyModel.setId(frequency.getId());
            }
        }
        // Clearing detaches the entities saved here, so in the list overload each later complex
        // starts with an empty persistence context instead of one that grows with each save.
        session.clear();
    }

    /**
     * Saves one model tree in its own transaction; the ids are on the models when this returns.
     */
    public void saveComplexModel(ComplexModel complexModel) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();
        saveComplexModelTask(complexModel, session);
        tx1.commit();
        session.close();
    }

    /**
     * All models share one transaction. An exception from one model is caught and that model is
     * printed, the loop goes on, and the commit at the end still runs for the rest.
     */
    public void saveComplexModel(List<ComplexModel> complexModelList) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();
        for (ComplexModel complexModel : complexModelList) {
            try {
                saveComplexModelTask(complexModel, session);
            } catch (Exception e) {
                System.out.println(complexModel);
            }
        }
        tx1.commit();
        session.close();
    }

    public void delete(List<Complex> complexList) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();
        for (Complex complex : complexList) {
            session.delete(complex);
        }
        tx1.commit();
        session.close();
    }

    /**
     * Loads each complex by the model's id before deleting it, so the delete goes through the
     * entity and any cascade mapped on Complex applies; deleteComplexModelListById deletes by HQL
     * without loading.
     */
    public void deleteComplexModelList(List<ComplexModel> complexList) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();
        for (ComplexModel complexModel : complexList) {
            Complex complex = session.get(Complex.class, complexModel.getId());
            session.delete(complex);
        }
        tx1.commit();
        session.close();
    }

    /**
     * If no row has the model's id, get returns null and the method commits without deleting
     * anything.
     */
    public void deleteComplexModel(ComplexModel complexModel) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();
        Complex complex = session.get(Complex.class, complexModel.getId());
        if (complex != null) {
            session.delete(complex);
        }
        tx1.commit();
        session.close();
    }

    /**
     * An HQL bulk delete runs straight in the database without loading the entity, so entity-level
     * cascades and lifecycle handling are not applied; an id with no row deletes nothing.
     */
    public void deleteComplexModelById(ComplexModel complexModel) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx = session.beginTransaction();
        String hqlUpdate = "delete Complex where id = :id";
        Query query = session.createQuery(hqlUpdate);
        query.setParameter("id", complexModel.getId());
        query.executeUpdate();
        tx.commit();
        session.close();
    }

    /**
     * Same bulk delete, repeated for each model inside one transaction.
     */
    public void deleteComplexModelListById(List<ComplexModel> complexModelList) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx = session.beginTransaction();
        String hqlUpdate = "delete Complex where id = :id";
        for (ComplexModel complexModel : complexModelList) {
            Query query = session.createQuery(hqlUpdate);
            query.setParameter("id", complexModel.getId());
            query.executeUpdate();
        }
        tx.commit();
        session.close();
    }

    /**
     * update reattaches the detached complex and writes all of its mapped fields at commit.
     */
    public void update(Complex complex) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();
        session.update(complex);
        tx1.commit();
        session.close();
    }

    public void update(List<Complex> complexList) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();
        for (Complex complex : complexList) {
            session.update(complex);
        }
        tx1.commit();
        session.close();
    }

    /**
     * The HQL aggregate yields a single row whose value is a Long, read from the first element of
     * the iterator.
     */
    public long getRowCount() {
        try (Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession()) {
            Iterator countValue = session
                    .createQuery("SELECT COUNT(*) FROM Complex")
                    .iterate();
            return ((Long) countValue.next()).longValue();
        }
    }

    /**
     * Changes only the name column for the complex's id; unlike update, other columns and child
     * rows are left as stored.
     */
    public void updateName(Complex complex) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx = session.beginTransaction();
        String hqlUpdate = "update Complex c set c.name = :newName where c.id = :id";
        Query query = session.createQuery(hqlUpdate);
        query.setParameter("newName", complex.getName());
        query.setParameter("id", complex.getId());
        query.executeUpdate();
        tx.commit();
        session.close();
    }

    /**
     * Writes only the model's polarityPercentTime to the row with the model's id.
     */
    public void updatePolarityPercentTime(ComplexModel complex) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx = session.beginTransaction();
        String hqlUpdate = "update Complex c set c.polarityPercentTime = :newValue where c.id = :id";
        Query query = session.createQuery(hqlUpdate);
        query.setParameter("newValue", complex.getPolarityPercentTime());
        query.setParameter("id", complex.getId());
        query.executeUpdate();
        tx.commit();
        session.close();
    }

    /**
     * The model's isForOnePatient value is stored in the forOnePatients column.
     */
    public void updateForOnePatientProperty(ComplexModel complex) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx = session.beginTransaction();
        String hqlUpdate = "update Complex c set c.forOnePatients = :newValue where c.id = :id";
        Query query = session.createQuery(hqlUpdate);
        query.setParameter("newValue", complex.isForOnePatient());
        query.setParameter("id", complex.getId());
        query.executeUpdate();
        tx.commit();
        session.close();
    }

    /**
     * One query object is reused, with both parameters rebound before each executeUpdate; the
     * model's item type is stored as its type number.
     */
    public void updateItemType(List<ComplexModel> complexList) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx = session.beginTransaction();
        String hqlUpdate = "update Complex c set c.itemType = :newItemType where c.id = :id";
        Query query = session.createQuery(hqlUpdate);
        for (ComplexModel complex : complexList) {
            query.setParameter("newItemType", complex.getItemType().getTypeNumber());
            query.setParameter("id", complex.getId());
            query.executeUpdate();
        }
        tx.commit();
        session.close();
    }

    /**
     * This entity overload binds getItemType directly, while the model list overload converts
     * through getTypeNumber.
     */
    public void updateItemType(Complex complex) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx = session.beginTransaction();
        String hqlUpdate = "update Complex c set c.itemType = :newItemType where c.id = :id";
        Query query = session.createQuery(hqlUpdate);
        query.setParameter("newItemType", complex.getItemType());
        query.setParameter("id", complex.getId());
        query.executeUpdate();
        tx.commit();
        session.close();
    }
}
