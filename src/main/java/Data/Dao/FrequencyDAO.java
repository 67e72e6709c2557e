/*
 * Reads, saves, updates and deletes Frequency rows through Hibernate, with one session per call
 * from a HibernateSessionFactoryUtil built for a database path. reSaveFrequencyList replaces the
 * frequencies of a parent: it bulk-deletes rows by the parentId of the first model, then inserts
 * an entity built from each model, all in one transaction. updateFrequencyOptions changes only
 * polarity and the two output-type columns of each frequency id.
 */
package Data.Dao;

import Data.Entities.Frequency;
import Data.Models.FrequencyModel;
import Data.Utils.HibernateSessionFactoryUtil;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;

public class FrequencyDAO {
    private final HibernateSessionFactoryUtil hibernateSessionFactoryUtil;

    public FrequencyDAO(String dataBasePath) {
        hibernateSessionFactoryUtil = new HibernateSessionFactoryUtil(dataBasePath);
    }

    /**
     * Unlike ComplexDAO.getAll, nothing is initialized before the session closes; the list is
     * returned as the query loaded it.
     */
    public List<Frequency> getAll() {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        List<Frequency> frequencyList = session.createQuery("from Frequency ").list();
        session.close();
        return frequencyList;
    }

    /**
     * Returns only frequencies whose parentId equals the int placed into the HQL text.
     */
    public List<Frequency> getAll(int parentId) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        List<Frequency> frequencyList = session.createQuery("from Frequency where parentId=" + parentId).list();
        session.close();
        return frequencyList;
    }

    public void update(Frequency frequency) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();
        session.update(frequency);
        tx1.commit();
        session.close();
    }

    public void update(List<Frequency> frequencyList) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();
        for (Frequency frequency : frequencyList) {
            session.update(frequency);
        }
        tx1.commit();
        session.close();
    }

    /**
     * All frequencies are saved in one transaction and committed together.
     */
    public void save(List<Frequency> frequencyList) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();
        for (Frequency frequency : frequencyList) {
            session.save(frequency);
        }
        tx1.commit();
        session.close();
    }

    public void save(Frequency frequency) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();
        session.save(frequency);
        tx1.commit();
        session.close();
    }

    /**
     * Needs a non-empty list, since get(0) supplies the parentId and an empty list throws
     * IndexOutOfBoundsException. Only the first model's parentId selects which rows are deleted,
     * so models with another parent are inserted without their old rows being removed.
     */
    public void reSaveFrequencyList(List<FrequencyModel> frequencyList) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();

        String hqlUpdate = "delete Frequency where parentId = :parentId";
        Query query = session.createQuery(hqlUpdate);
        query.setParameter("parentId", frequencyList.get(0).getParentId());
        query.executeUpdate();
        // The delete and the inserts below share one transaction and are committed together at the
        // end.
        session.flush();
        try {
            // Waits 20 ms between the delete and the inserts; an interrupt is printed and the
            // method carries on.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        for (FrequencyModel frequencyModel : frequencyList) {
            // Each model is converted to an entity and inserted with save.
            Frequency frequency = frequencyModel.getDataItemForSave(true);
            session.save(frequency);
        }
        tx1.commit();
        session.close();
    }

    /**
     * A query is built and bound for each model, writing only polarity and the second and third
     * channel output types; other frequency columns keep their stored values.
     */
    public void updateFrequencyOptions(List<FrequencyModel> frequencyList) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();

        for (FrequencyModel frequencyModel : frequencyList) {
            String hqlUpdate = "update Frequency set polarity = :polarity, outputTypeSecondChannel = :secondChannel, outputTypeThirdChannel = :thirdChannel where id = :Id";
            Query query = session.createQuery(hqlUpdate);
            query.setParameter("Id", frequencyModel.getId());
            query.setParameter("polarity", frequencyModel.getPolarityValue());
            query.setParameter("secondChannel", frequencyModel.getOutputTypeSecondChannelValue());
            query.setParameter("thirdChannel", frequencyModel.getOutputTypeThirdChannelValue());
            query.executeUpdate();
            session.flush();
        }

        tx1.commit();
        session.close();
    }

    /**
     * All given frequencies are deleted in one transaction.
     */
    public void delete(List<Frequency> frequencyList) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();
        for (Frequency frequency : frequencyList) {
            session.delete(frequency);
        }
        tx1.commit();
        session.close();
    }

    public void delete(Frequency frequency) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();
        session.delete(frequency);
        tx1.commit();
        session.close();
    }
}
