/*
 * Reads and writes Program rows through Hibernate, opening and closing one session per call from a
 * HibernateSessionFactoryUtil built for a database path. findAll with no argument initializes
 * every program's frequencies before closing, while findAll by parent skips that step. The model
 * saves turn ProgramModel objects into entities and write the generated ids back onto the models;
 * the single-model save also copies frequency ids by list position. Many updates are HQL
 * statements that change one or two columns by id, so the rest of the row and its frequencies stay
 * as stored.
 */
package Data.Dao;

import Data.Entities.Frequency;
import Data.Entities.Program;
import Data.Models.BaseItem;
import Data.Models.FrequencyModel;
import Data.Models.ProgramModel;
import Data.Utils.HibernateSessionFactoryUtil;

import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;

public class ProgramDAO {
    private final HibernateSessionFactoryUtil hibernateSessionFactoryUtil;

    public ProgramDAO(String dataBasePath) {
        hibernateSessionFactoryUtil = new HibernateSessionFactoryUtil(dataBasePath);
    }

    public List<Program> findAll() {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        List<Program> programs = session.createQuery("from Program").list();
        programs.forEach(program -> Hibernate.initialize(program.getFrequencies()));
        session.close();
        return programs;
    }

    /**
     * Filters by parentId but, unlike findAll(), does not initialize frequencies before the
     * session closes.
     */
    public List<Program> findAll(int parentId) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        List<Program> programs = session.createQuery("from Program where parentId=" + parentId).list();
        session.close();
        return programs;
    }

    public void save(List<Program> programList) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();
        for (Program program : programList) {
            session.save(program);
        }
        tx1.commit();
        session.close();
    }

    /**
     * Saves each model's entity in one transaction and copies only the program id back; frequency
     * ids are not copied, unlike saveProgramModel(ProgramModel).
     */
    public void saveProgramModel(List<ProgramModel> programModelList) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();
        for (ProgramModel programModel : programModelList) {
            Program program = programModel.getDataItemForSave(true);
            session.save(program);
            programModel.setId(program.getId());
        }
        tx1.commit();
        session.close();
    }

    /**
     * Runs in the caller's transaction. The flush executes the inserts, including cascaded
     * frequencies, so their ids can be read; frequencies are paired with the model's children by
     * index, so 4 frequencies copy ids to children 0 to 3, and a model with fewer children throws
     * IndexOutOfBoundsException.
     */
    private void saveProgramModelTask(ProgramModel programModel, Session session) {
        Program program = programModel.getDataItemForSave(true);
        session.save(program);
        session.flush();
        programModel.setId(program.getId());
        for (int frequencyCount = 0; frequencyCount < program.getFrequencies().size(); frequencyCount++) {
            FrequencyModel frequencyModel = programModel.getChildList().get(frequencyCount);
            Frequency frequency = program.getFrequencies().get(frequencyCount);
            frequencyModel.setId(frequency.getId());
        }
        // Detaches the saved program and frequencies from the session once their ids are copied.
        session.clear();
    }

    public void saveProgramModel(ProgramModel programModel) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();
        saveProgramModelTask(programModel, session);
        tx1.commit();
        session.close();
    }

    /**
     * session.save returns the generated id, cast to Integer and set on the program before commit.
     */
    public int save(Program program) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();
        int programId = (Integer) session.save(program);
        program.setId(programId);
        tx1.commit();
        session.close();
        return programId;
    }

    public void delete(Program program) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();
        session.delete(program);
        tx1.commit();
        session.close();
    }

    /**
     * Returns true only when a program with the model's id was found and deleted, and false when
     * get returns null.
     */
    public boolean deleteProgramModel(ProgramModel programModel) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();
        Program program = session.get(Program.class, programModel.getId());
        boolean isDeleted = false;
        if (program != null) {
            session.delete(program);
            isDeleted = true;
        }
        tx1.commit();
        session.close();
        return isDeleted;
    }

    /**
     * Deletes the entity that getDataItem(true) builds for each model, all in one transaction.
     */
    public void deleteProgramModelList(List<ProgramModel> programModelList) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();
        for (ProgramModel programModel : programModelList) {
            session.delete(programModel.getDataItem(true));
        }
        tx1.commit();
        session.close();
    }

    /**
     * HQL bulk delete by id without loading the entity, so entity-level cascades are not applied.
     */
    public void deleteProgramModelById(ProgramModel programModel) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx = session.beginTransaction();
        String hqlUpdate = "delete Program where id = :id";
        Query query = session.createQuery(hqlUpdate);
        query.setParameter("id", programModel.getId());
        query.executeUpdate();
        tx.commit();
        session.clear();
        session.close();
    }

    /**
     * Same bulk delete, repeated for each model inside one transaction; ids with no row delete
     * nothing.
     */
    public void deleteProgramModelListById(List<ProgramModel> programModelList) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx = session.beginTransaction();
        String hqlUpdate = "delete Program where id = :id";
        for (ProgramModel programModel : programModelList) {
            Query query = session.createQuery(hqlUpdate);
            query.setParameter("id", programModel.getId());
            query.executeUpdate();
        }
        tx.commit();
        session.close();
    }

    /**
     * update reattaches the detached program and writes all of its mapped fields at commit.
     */
    public void update(Program program) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();
        session.update(program);
        tx1.commit();
        session.close();
    }

    public void update(List<Program> programList) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();
        for (Program program : programList) {
            session.update(program);
        }
        tx1.commit();
        session.close();
    }

    /**
     * The same :newName value is bound to both name and shortName, so after this call the two
     * columns hold the same text.
     */
    public void updateName(ProgramModel program) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx = session.beginTransaction();
        String hqlUpdate = "update Program p set p.name = :newName, p.shortName = :newName where p.id = :id";
        Query query = session.createQuery(hqlUpdate);
        query.setParameter("newName", program.getName());
        query.setParameter("id", program.getId());
        query.executeUpdate();
        tx.commit();
        session.close();
    }

    /**
     * Writes only pauseValue for the model's id.
     */
    public void updatePauseValue(ProgramModel programModel) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx = session.beginTransaction();
        String hqlUpdate = "update Program p set p.pauseValue = :pauseValue where p.id = :id";
        Query query = session.createQuery(hqlUpdate);
        query.setParameter("pauseValue", programModel.getPauseValue());
        query.setParameter("id", programModel.getId());
        query.executeUpdate();
        tx.commit();
        session.close();
    }

    /**
     * Writes only orderNumber for the model's id.
     */
    public void updateOrderNumber(ProgramModel programModel) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx = session.beginTransaction();
        String hqlUpdate = "update Program p set p.orderNumber = :orderNumber where p.id = :id";
        Query query = session.createQuery(hqlUpdate);
        query.setParameter("orderNumber", programModel.getOrderNumber());
        query.setParameter("id", programModel.getId());
        query.executeUpdate();
        tx.commit();
        session.close();
    }

    /**
     * Takes any BaseItem list and reuses one query, rebinding orderNumber and id for each item;
     * every id is matched against the Program table whatever the item's type.
     */
    public void updateOrderNumber(List<BaseItem<?>> programModelList) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx = session.beginTransaction();
        String hqlUpdate = "update Program p set p.orderNumber = :orderNumber where p.id = :id";
        Query query = session.createQuery(hqlUpdate);
        for (BaseItem<?> programModel : programModelList) {
            query.setParameter("orderNumber", programModel.getOrderNumber());
            query.setParameter("id", programModel.getId());
            query.executeUpdate();
        }
        tx.commit();
        session.close();
    }

    /**
     * Writes pause and slide values in one statement, where updatePauseValue and updateSlideValue
     * each change a single column.
     */
    public void updateOptions(ProgramModel programModel) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx = session.beginTransaction();
        String hqlUpdate = "update Program p set p.pauseValue = :pauseValue, p.slideValue = :slideValue where p.id = :id";
        Query query = session.createQuery(hqlUpdate);
        query.setParameter("pauseValue", programModel.getPauseValue());
        query.setParameter("slideValue", programModel.getSlideValue());
        query.setParameter("id", programModel.getId());
        query.executeUpdate();
        tx.commit();
        session.close();
    }

    /**
     * Writes only slideValue for the model's id.
     */
    public void updateSlideValue(ProgramModel programModel) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx = session.beginTransaction();
        String hqlUpdate = "update Program p set p.slideValue = :slideValue where p.id = :id";
        Query query = session.createQuery(hqlUpdate);
        query.setParameter("slideValue", programModel.getSlideValue());
        query.setParameter("id", programModel.getId());
        query.executeUpdate();
        tx.commit();
        session.close();
    }
}
