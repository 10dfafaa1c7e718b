/* Stand-in for the processing library's storage of SEC filings (from the EDGAR RSS feeds) in the report database. */
package com.elbeno.xbrl.store.services;

import java.net.URI;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.elbeno.xbrl.manage.DatabaseManagerBase;
import com.elbeno.xbrl.manage.DatabaseManagerBase.DatabaseConfigurationInformationStatus;
import com.elbeno.xbrl.manage.RegisterExtraClasses;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLDocument;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.pojo.user.RegisterUserObjects;
import com.elbeno.xbrl.store.StorageEvent;
import com.elbeno.xbrl.store.StorageEventListener;
import com.elbeno.xbrl.store.StoreXBRLThread;
import com.elbeno.xbrl.util.LogUtils;

/**
 * Stores filings of the SEC feeds: loads the instance document of a filing (with its DTS) and
 * stores it under its URL, with the company name of the feed, in the database configured in the
 * settings file.
 */
public class RSS_Storage_SEC {

	private static final Logger log = LogManager.getLogger(RSS_Storage_SEC.class);

	private DatabaseManagerBase db;

	/**
	 * Loads and stores one filing; the outcome goes to the listeners (status -1 with the
	 * exception when it cannot be loaded or stored).
	 * @param companyName the name shown for the filer
	 * @param cik the filer's CIK
	 * @param url the URL of the filing's instance document
	 * @param logOptions "-l LEVEL" sets the level of this class's log
	 * @param validate store the filing only when it validates without findings
	 * @param replace replace the filing when it is already stored
	 */
	public void processAddFile(String companyName, String cik, String url, List<String> logOptions, boolean validate, boolean replace,
			StorageEventListener[] listeners) {
		for (int i = 0; logOptions != null && i + 1 < logOptions.size(); i++)
			if ("-l".equals(logOptions.get(i)))
				LogUtils.setLevel(log, Level.toLevel(logOptions.get(i + 1), Level.INFO));
		log.info("Storing the filing of " + companyName + " (CIK " + cik + "): " + url);
		StorageEvent failure = null;
		try {
			DatabaseManagerBase base = getDatabase();
			if (base.getStatus() != DatabaseConfigurationInformationStatus.PROPERTIES_READ_FROM_FILE)
				throw new IllegalStateException("The XBRL database is not configured");
			DTSContainer dts = DTSContainer.newEmptyContainer(null);
			XBRLDocument doc = dts.load(new URI(url));
			if (!(doc instanceof XBRLInstance))
				throw new IllegalArgumentException(url + " is not an XBRL instance");
			if (validate && dts.validate().getExceptionsCount() > 0)
				throw new IllegalArgumentException(url + " has validation errors; it is not stored");
			StoreXBRLThread store = new StoreXBRLThread(url, new XBRLDocument[] { doc }, null, null, null, null, base, replace);
			store.setFriendlyCompanyName(companyName);
			store.addStorageEventListener(new StorageEventListener() {
				@Override
				public void documentStoredEvent(StorageEvent event) {
					log.info(event.getMessage());
				}
			});
			if (listeners != null)
				for (StorageEventListener l : listeners)
					store.addStorageEventListener(l);
			store.run();
		} catch (Exception e) {
			log.error("The filing " + url + " cannot be stored: " + e.getMessage());
			failure = new StorageEvent(-1, e.getMessage(), e, null, null);
		}
		if (failure != null && listeners != null)
			for (StorageEventListener l : listeners)
				l.documentStoredEvent(failure);
	}

	private synchronized DatabaseManagerBase getDatabase() {
		if (db == null) {
			Properties p = new Properties();
			p.setProperty("hibernate.hbm2ddl.auto", "update");
			db = new DatabaseManagerBase(new RegisterExtraClasses[] { new RegisterUserObjects() }, p);
		}
		return db;
	}
}
