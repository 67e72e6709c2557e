/*
 * Turns a database path into a shared Hibernate SessionFactory. The constructor makes the path
 * absolute, then looks it up in the static cache while holding its lock. On first use for a path,
 * buildSessionFactory builds a factory for SQLite over the four entity classes.
 */
package Data.Utils;

import Data.Entities.Complex;
import Data.Entities.Frequency;
import Data.Entities.Group;
import Data.Entities.Program;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Gives the SessionFactory of one SQLite file. Every DAO makes its own util, so the factories are
 * kept in a static map, one per absolute path, and built only once.
 */
public class HibernateSessionFactoryUtil {
    /**
     * A plain HashMap, so every read and write must happen inside synchronized (sessionFactories).
     */
    private static final Map<String, SessionFactory> sessionFactories = new HashMap<>();
    private final SessionFactory sessionFactory;

    public HibernateSessionFactoryUtil(String dataBasePath) {
        String path = new File(dataBasePath).getAbsolutePath();
        synchronized (sessionFactories) {
            // The factory is built inside the lock, so two threads with the same path never build
            // two. If building throws, nothing is stored and the constructor throws.
            sessionFactory = sessionFactories.computeIfAbsent(path, HibernateSessionFactoryUtil::buildSessionFactory);
        }
    }

    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    private static SessionFactory buildSessionFactory(String path) {
        Configuration configuration = new Configuration();
        configuration.setProperty("hibernate.connection.driver_class", "org.sqlite.JDBC");
        configuration.setProperty("hibernate.connection.url", "jdbc:sqlite:" + path);
        configuration.setProperty("hibernate.dialect", "org.sqlite.hibernate.dialect.SQLiteDialect");
        // "update" adds missing tables and columns at startup without dropping existing data.
        configuration.setProperty("hibernate.hbm2ddl.auto", "update");
        configuration.addAnnotatedClass(Group.class);
        configuration.addAnnotatedClass(Complex.class);
        configuration.addAnnotatedClass(Program.class);
        configuration.addAnnotatedClass(Frequency.class);
        return configuration.buildSessionFactory();
    }
}
