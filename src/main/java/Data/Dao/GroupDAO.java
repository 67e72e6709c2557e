/*
 * Reads and writes Group rows with Hibernate and reads the SQLite schema version, opening one
 * session per call from a HibernateSessionFactoryUtil for the given path. getAll loads each
 * group's complexes and their programs before the session closes, while getGroupById initializes
 * nothing and returns a list that holds the matching group, if there is one.
 */
package Data.Dao;

import Data.Entities.Group;
import Data.Utils.HibernateSessionFactoryUtil;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class GroupDAO {

    private final HibernateSessionFactoryUtil hibernateSessionFactoryUtil;

    public GroupDAO(String dataBasePath) {
        hibernateSessionFactoryUtil = new HibernateSessionFactoryUtil(dataBasePath);
    }

    public List<Group> getAll() {
        try (Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession()) {
            List<Group> groupList = session.createQuery("from Group").list();
            // GroupModel reads each group's complexes and their programs after the session closes.
            groupList.forEach(group -> group.getComplexes().forEach(complex -> Hibernate.initialize(complex.getPrograms())));
            return groupList;
        }
    }

    /**
     * The list is empty when no group has that id; the int id is placed into the HQL text.
     */
    public List<Group> getGroupById(int id) {
        try (Session session = hibernateSessionFactoryUtil.getSessionFactory().openSession()) {
            List<Group> groupList = session.createQuery("from Group where id=" + id).list();
            return groupList;
        }
    }

    /**
     * Saves the group and sets the generated Integer id on it before commit, returning the same
     * id.
     */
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
        // An AtomicInteger lets the lambda passed to doWork set the result, because a local
        // variable captured by a lambda must be effectively final.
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
                // The JDBC statement is closed inside doWork; the connection stays with
                // the session, which try-with-resources closes.
                statement.close();
            });
        }
        return version.get();
    }
}
