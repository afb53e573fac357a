package com.quanora.aurora.entity.manager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import com.quanora.hobolink.util.PropertiesHelper;

/**
 * Hands the facades their EntityManager.
 * <p>
 * Cloud app (the default): JPA over the persistence unit {@value #PERSISTENCE_UNIT} of
 * {@code META-INF/persistence.xml}, connected to the database named by the System properties
 * {@code db.url}, {@code db.user} and {@code db.password} (loaded from {@code /pl.properties}).
 * Hibernate creates or updates the tables from the entities when the factory is first built; the
 * helper then runs {@value #REFERENCE_SQL}, which creates what the entities do not describe
 * ({@code observation_agg}) and the reference rows the code looks up by name.
 * <p>
 * Local app: {@link #initializeJsonEntityManager(int)} switches every facade, for the rest of the
 * program's life, to the {@link JsonEntityManager} store; no database is used then.
 */
public class EntityManagerHelper {

	/** The persistence unit of META-INF/persistence.xml. */
	public static final String PERSISTENCE_UNIT = "aurora";

	/** The SQL run once after the factory is built (classpath resource). */
	public static final String REFERENCE_SQL = "/sql/reference.sql";

	private static final Logger log = Logger.getLogger(EntityManagerHelper.class);

	private static EntityManagerFactory factory;

	private static volatile boolean jsonMode = false;

	private EntityManagerHelper() {
	}

	/**
	 * Switches every facade to the JSON entity manager, the local store of the entities the
	 * logger layer loaded.
	 *
	 * @param serverPort the port the local app serves on (logged only: the store is in this JVM)
	 */
	public static void initializeJsonEntityManager(int serverPort) {
		jsonMode = true;
		log.info("Facades answer from the JSON entity manager (local app on port " + serverPort + ")");
	}

	/**
	 * @return true once {@link #initializeJsonEntityManager(int)} was called
	 */
	static boolean isJsonMode() {
		return jsonMode;
	}

	/**
	 * @return a new EntityManager of the database; the caller closes it
	 */
	static EntityManager createEntityManager() {
		return getFactory().createEntityManager();
	}

	private static synchronized EntityManagerFactory getFactory() {
		if (factory == null) {
			PropertiesHelper.getInstance("/pl.properties");
			Map<String, String> settings = new HashMap<String, String>();
			settings.put("javax.persistence.jdbc.url", requiredProperty("db.url"));
			settings.put("javax.persistence.jdbc.user", requiredProperty("db.user"));
			settings.put("javax.persistence.jdbc.password", System.getProperty("db.password", ""));
			EntityManagerFactory created = Persistence.createEntityManagerFactory(PERSISTENCE_UNIT, settings);
			try {
				runScript(created, REFERENCE_SQL);
			} catch (RuntimeException e) {
				created.close();
				throw e;
			}
			factory = created;
		}
		return factory;
	}

	private static String requiredProperty(String name) {
		String value = System.getProperty(name);
		if (value == null || value.trim().isEmpty()) {
			throw new IllegalStateException("System property " + name + " is not set (pl.properties)");
		}
		return value.trim();
	}

	/**
	 * Runs a SQL script of the classpath with JDBC, on a connection of the factory. A statement
	 * ends with a line that ends in ';'; lines starting with "--" are comments.
	 */
	private static void runScript(EntityManagerFactory emf, String resource) {
		final List<String> statements = readStatements(resource);
		EntityManager em = emf.createEntityManager();
		try {
			em.getTransaction().begin();
			em.unwrap(Session.class).doWork(connection -> {
				try (Statement statement = connection.createStatement()) {
					for (String sql : statements) {
						statement.execute(sql);
					}
				}
			});
			em.getTransaction().commit();
			log.info("Ran " + resource + " (" + statements.size() + " statements)");
		} finally {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
		}
	}

	private static List<String> readStatements(String resource) {
		List<String> statements = new ArrayList<String>();
		InputStream in = EntityManagerHelper.class.getResourceAsStream(resource);
		if (in == null) {
			throw new IllegalStateException("Missing classpath resource " + resource);
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			StringBuilder current = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				String trimmed = line.trim();
				if (trimmed.isEmpty() || trimmed.startsWith("--")) {
					continue;
				}
				current.append(line).append('\n');
				if (trimmed.endsWith(";")) {
					String sql = current.toString().trim();
					statements.add(sql.substring(0, sql.length() - 1));
					current.setLength(0);
				}
			}
			if (current.toString().trim().length() > 0) {
				statements.add(current.toString().trim());
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + resource, e);
		}
		return statements;
	}
}
