/* Stand-in for the processing library's report database: its connection settings and its Hibernate session factory. */
package com.elbeno.xbrl.manage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

import com.elbeno.xbrl.pojo.XBRLContext;
import com.elbeno.xbrl.pojo.XBRLDocument;
import com.elbeno.xbrl.pojo.XBRLFact;
import com.elbeno.xbrl.pojo.XBRLInstance;
import com.elbeno.xbrl.util.RSStaticAndUser;

/**
 * The report database. The connection (JDBC URL, user, password) is kept in
 * {@value #SETTINGS_FILE} in the user's settings folder; without that file the defaults (an H2
 * file database in the settings folder) are offered but the database counts as not configured.
 * The session factory maps the stored documents, contexts and facts and the classes of the
 * {@link RegisterExtraClasses}.
 */
public class DatabaseManagerBase {

	/** Where the connection settings came from. */
	public enum DatabaseConfigurationInformationStatus {
		/** Read from the settings file: the user configured the database. */
		PROPERTIES_READ_FROM_FILE,
		/** No settings file: the defaults are shown, the database is not used. */
		DEFAULT_PROPERTIES,
		/** The settings file cannot be read. */
		PROPERTIES_FILE_ERROR
	}

	public static final String SETTINGS_FILE = "xbrl-database.properties";
	public static final String URL = "hibernate.connection.url";
	public static final String USER = "hibernate.connection.username";
	public static final String PASSWORD = "hibernate.connection.password";

	private static final Logger log = LogManager.getLogger(DatabaseManagerBase.class);

	private final RegisterExtraClasses[] ext;
	private final Properties extraProperties = new Properties();
	private final Properties settings = new Properties();
	private DatabaseConfigurationInformationStatus status;
	private SessionFactory factory;
	/** Factories replaced by new settings; their sessions may still be in use. */
	private final List<SessionFactory> retired = new ArrayList<SessionFactory>();

	/**
	 * @param ext more classes to map (may be null)
	 * @param extraProperties Hibernate properties added to the connection settings (may be null)
	 */
	public DatabaseManagerBase(RegisterExtraClasses[] ext, Properties extraProperties) {
		this.ext = ext == null ? new RegisterExtraClasses[0] : ext;
		if (extraProperties != null)
			this.extraProperties.putAll(extraProperties);
		readSettings();
	}

	/** The settings file in the user's settings folder. */
	public static File getSettingsFile() {
		return new File(RSStaticAndUser.getUserPropertiesFileName(SETTINGS_FILE));
	}

	/** The default database: an H2 file database in the user's settings folder. */
	public static String getDefaultURL() {
		return "jdbc:h2:file:" + new File(RSStaticAndUser.getRSPropertiesDir(), "xbrl-database").getAbsolutePath();
	}

	public RegisterExtraClasses[] getRegisteredClasses() {
		return ext;
	}

	/** Reads the settings file again (the defaults when there is none). */
	public synchronized void readSettings() {
		settings.clear();
		settings.setProperty(URL, getDefaultURL());
		settings.setProperty(USER, "sa");
		settings.setProperty(PASSWORD, "");
		File f = getSettingsFile();
		if (!f.isFile()) {
			status = DatabaseConfigurationInformationStatus.DEFAULT_PROPERTIES;
			return;
		}
		try (InputStream in = new FileInputStream(f)) {
			settings.load(in);
			status = DatabaseConfigurationInformationStatus.PROPERTIES_READ_FROM_FILE;
		} catch (IOException e) {
			log.error("Cannot read the database settings " + f + ": " + e.getMessage());
			status = DatabaseConfigurationInformationStatus.PROPERTIES_FILE_ERROR;
		}
	}

	public synchronized DatabaseConfigurationInformationStatus getStatus() {
		return status;
	}

	public synchronized String getURL() {
		return settings.getProperty(URL);
	}

	public synchronized String getUser() {
		return settings.getProperty(USER);
	}

	public synchronized String getPassword() {
		return settings.getProperty(PASSWORD);
	}

	/**
	 * Stores new connection settings in the settings file. Sessions opened from now on use them;
	 * sessions already open keep their connection (their factory is closed by {@link #close()}).
	 */
	public synchronized void setConnection(String url, String user, String password) throws IOException {
		Properties p = new Properties();
		p.setProperty(URL, url);
		p.setProperty(USER, user == null ? "" : user);
		p.setProperty(PASSWORD, password == null ? "" : password);
		RSStaticAndUser.createRSPropertiesDir();
		try (OutputStream out = new FileOutputStream(getSettingsFile())) {
			p.store(out, "XBRL report database");
		}
		settings.putAll(p);
		status = DatabaseConfigurationInformationStatus.PROPERTIES_READ_FROM_FILE;
		if (factory != null)
			retired.add(factory);
		factory = null;
	}

	/**
	 * The session factory of the configured database, built on first use (the tables are created
	 * or updated then when the properties ask for it).
	 * @param override null for the shared factory; else a new factory with these properties over
	 *        the settings, which the caller closes
	 * @throws HibernateException the database cannot be reached or mapped
	 */
	public synchronized SessionFactory getSessionFactory(Properties override) {
		if (override != null)
			return build(override);
		if (factory == null)
			factory = build(null);
		return factory;
	}

	private SessionFactory build(Properties override) {
		Configuration cfg = new Configuration();
		cfg.addProperties(settings);
		cfg.addProperties(extraProperties);
		if (override != null)
			cfg.addProperties(override);
		// a session keeps its connection, and a scrollable result stays readable after its transaction
		cfg.setProperty("hibernate.connection.handling_mode", "DELAYED_ACQUISITION_AND_HOLD");
		if (cfg.getProperty("hibernate.connection.provider_class") == null)
			cfg.setProperty("hibernate.connection.provider_class", HoldingConnectionProvider.class.getName());
		cfg.addAnnotatedClass(XBRLDocument.class);
		cfg.addAnnotatedClass(XBRLInstance.class);
		cfg.addAnnotatedClass(XBRLContext.class);
		cfg.addAnnotatedClass(XBRLFact.class);
		for (RegisterExtraClasses r : ext)
			if (r != null)
				r.register(cfg);
		return cfg.buildSessionFactory();
	}

	/** Whether the configured database answers (the factory is built for that when needed). */
	public boolean isDatabaseAvailable() {
		return getConnectionError() == null;
	}

	/** Null when the configured database answers, else the error met when connecting to it. */
	String getConnectionError() {
		String error;
		// the driver tells why it cannot connect; Hibernate's own error does not
		try (Connection c = DriverManager.getConnection(getURL(), getUser(), getPassword())) {
			error = null;
		} catch (SQLException e) {
			error = e.getMessage();
		}
		if (error == null) {
			try (Session s = getSessionFactory(null).openSession()) {
				if (!s.doReturningWork(c -> c.isValid(10)))
					error = "The connection is not valid";
			} catch (RuntimeException e) {
				error = e.getMessage();
			}
		}
		if (error != null)
			log.warn("The database " + getURL() + " is not available: " + error);
		return error;
	}

	/** Closes the session factories (their open sessions stop working). */
	public synchronized void close() {
		if (factory != null)
			factory.close();
		for (SessionFactory f : retired)
			f.close();
		factory = null;
		retired.clear();
	}
}
