/* Stand-in for the processing library's base of an application that uses the report database. */
package com.elbeno.xbrl.database.common;

import java.awt.Component;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.elbeno.xbrl.manage.DatabaseManagerBase;
import com.elbeno.xbrl.manage.DatabaseManagerBase.DatabaseConfigurationInformationStatus;
import com.elbeno.xbrl.manage.RegisterExtraClasses;

/**
 * Holds the report database of an application ({@link #dbmb}): reads its settings, connects when
 * they come from the settings file, and lets the user change them.
 */
public abstract class XBRLDatabaseAccessApp {

	private static final Logger log = LogManager.getLogger(XBRLDatabaseAccessApp.class);

	protected DatabaseManagerBase dbmb;
	private final Properties extraProperties = new Properties();

	/**
	 * @param ext more classes to map
	 * @param extraProperties Hibernate properties for the session factory (may be null)
	 * @param askSettings when the settings file is missing, show the settings dialog (needs this
	 *        to be a {@link HasDatabaseManagerGUI})
	 * @param connect build the session factory now when the database is configured
	 * @param showSql log the SQL statements
	 */
	protected XBRLDatabaseAccessApp(RegisterExtraClasses[] ext, Properties extraProperties, boolean askSettings, boolean connect, boolean showSql) {
		if (extraProperties != null)
			this.extraProperties.putAll(extraProperties);
		this.extraProperties.setProperty("hibernate.show_sql", Boolean.toString(showSql));
		dbmb = new DatabaseManagerBase(ext, this.extraProperties);
		setUp(ext, askSettings, connect);
	}

	/**
	 * Reads the settings again (with other classes to map when ext differs), connects as the
	 * constructor does, then runs afterInit (may be null) on the event thread.
	 */
	public void initialize(RegisterExtraClasses[] ext, boolean askSettings, boolean connect, Runnable afterInit) {
		if (ext != dbmb.getRegisteredClasses()) {
			dbmb.close();
			dbmb = new DatabaseManagerBase(ext, extraProperties);
		} else {
			dbmb.readSettings();
		}
		setUp(ext, askSettings, connect);
		// later on the event thread, so that the caller already holds this object
		if (afterInit != null)
			javax.swing.SwingUtilities.invokeLater(afterInit);
	}

	private void setUp(RegisterExtraClasses[] ext, boolean askSettings, boolean connect) {
		if (askSettings && dbmb.getStatus() != DatabaseConfigurationInformationStatus.PROPERTIES_READ_FROM_FILE && this instanceof HasDatabaseManagerGUI)
			showDbSettings((HasDatabaseManagerGUI) this, null, ext);
		if (connect && dbmb.getStatus() == DatabaseConfigurationInformationStatus.PROPERTIES_READ_FROM_FILE && !dbmb.isDatabaseAvailable())
			log.warn("The XBRL database cannot be used");
	}

	/** The database: its settings, session factory and availability. */
	public DatabaseManagerBase getDbUtil() {
		return dbmb;
	}

	/** Where the settings came from; the database is used only when they were read from the file. */
	public DatabaseConfigurationInformationStatus getStatus() {
		return dbmb.getStatus();
	}

	/** Closes the database connections. */
	public void clear() {
		dbmb.close();
	}

	/**
	 * Shows the application's settings dialog; stored settings are used by the sessions opened
	 * afterwards.
	 */
	public void showDbSettings(HasDatabaseManagerGUI app, Component parent, RegisterExtraClasses[] ext) {
		if (app.getGuiClass().showSettings(parent))
			log.info("Database settings stored: " + dbmb.getURL());
	}
}
