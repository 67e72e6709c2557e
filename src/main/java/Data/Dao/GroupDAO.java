package Data.Dao;

import Data.Entities.Group;
import Data.Utils.HibernateSessionFactoryUtil;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Data access for Group rows, plus reading the SQLite schema version.
 */
public class GroupDAO {

    private final HibernateSessionFactoryUtil hibernateSessionFactoryUtil;

    public GroupDAO(String dataBasePath) {
        hibernateSessionFactoryUtil = new HibernateSessionFactoryUtil(dataBasePath);
    }

    public List<Group> getAll() {
        List<Group> groupList = hibernateSessionFactoryUtil.getSessionFactory().openSession().createQuery("from Group").list();
        return groupList;
    }

    public List<Group> getGroupById(int id) {
        List<Group> groupList = hibernateSessionFactoryUtil.getSessionFactory().openSession().createQuery("from Group where id=" + id).list();
        return groupList;
    }

    public int save(Group group) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();
        int groupId = (Integer) session.save(group);
        group.setId(groupId);
        tx1.commit();
        session.close();
        return groupId;
    }

    public void update(Group group) {
        Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession();
        Transaction tx1 = session.beginTransaction();
        session.update(group);
        tx1.commit();
        session.close();
    }

    public int getUserDbVersion() {
        AtomicInteger version = new AtomicInteger();
        version.set(0);

        try (Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession()) {
            session.doWork(connection -> {
                Statement statement = connection.createStatement();

                // SQLite stores the schema version in the user_version pragma
                ResultSet resultSet = statement.executeQuery("PRAGMA user_version;");
                resultSet.next();
                version.set(resultSet.getInt(1));

                System.out.println("DB test: " + version.get());
                // The JDBC connection is closed inside doWork, before try-with-resources closes
                // the session.
                connection.close();
            });
        }
        return version.get();
    }
}
