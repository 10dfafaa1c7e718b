/* Stand-in for the processing library's storage of a report in the report database. */
package com.elbeno.xbrl.store;

import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.namespace.QName;

import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XdmNode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.hibernate.Session;
import org.hibernate.Transaction;

import com.elbeno.xbrl.gui.interfaces.DTSLoadingBarInterface;
import com.elbeno.xbrl.gui.interfaces.HasFrame;
import com.elbeno.xbrl.gui.interfaces.HasLoadingBar;
import com.elbeno.xbrl.gui.interfaces.HasLogPanel;
import com.elbeno.xbrl.gui.interfaces.JLogPanelInterface;
import com.elbeno.xbrl.manage.DatabaseManagerBase;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLDocumentURI;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.pojo.XBRLContext;
import com.elbeno.xbrl.pojo.XBRLDocument;
import com.elbeno.xbrl.pojo.XBRLEntity;
import com.elbeno.xbrl.pojo.XBRLFact;
import com.elbeno.xbrl.pojo.XBRLInstance;
import com.elbeno.xbrl.pojo.user.FriendlyCompanyName;
import com.elbeno.xbrl.util.LogUtils;

/**
 * Stores documents of a DTS in the report database. An instance is stored with its XML text, its
 * contexts, its items and the companies (entities) it reports on, together with the report's
 * own schemas and linkbases (the DTS documents in the instance's folder or below); other
 * documents are stored as XML text. Each document is stored under its URI, or, when a URI is
 * given, the first document under that URI and the others at the same place relative to it.
 * Runs in the thread that calls {@link #run()} and then tells the listeners.
 */
public class StoreXBRLThread implements Runnable {

	private static final Logger log = LogManager.getLogger(StoreXBRLThread.class);

	private final String targetURI;
	private final com.elbeno.xbrl.om.XBRLDocument[] documents;
	private final Session session;
	private final HasLoadingBar bar;
	private final HasLogPanel logPanel;
	private final DatabaseManagerBase dbUtil;
	private final boolean replace;
	private String friendlyName;
	private final List<StorageEventListener> listeners = new CopyOnWriteArrayList<StorageEventListener>();

	/**
	 * Stores the documents under their own URIs.
	 * @param session used when dbUtil is null; else the storage opens its own session
	 * @param frame the application window (the listeners show the outcome)
	 * @param bar shows the progress (may be null)
	 * @param logPanel receives the log of the storage (may be null)
	 * @param replace a document already stored under the same URI is replaced; when false it is
	 *        kept and nothing is stored
	 */
	public StoreXBRLThread(com.elbeno.xbrl.om.XBRLDocument[] documents, Session session, HasFrame frame, HasLoadingBar bar, HasLogPanel logPanel,
			DatabaseManagerBase dbUtil, boolean replace) {
		this(null, documents, session, frame, bar, logPanel, dbUtil, replace);
	}

	/** Stores the first document under the URI uri (null: its own), the others relative to it. */
	public StoreXBRLThread(String uri, com.elbeno.xbrl.om.XBRLDocument[] documents, Session session, HasFrame frame, HasLoadingBar bar,
			HasLogPanel logPanel, DatabaseManagerBase dbUtil, boolean replace) {
		this.targetURI = uri;
		this.documents = documents;
		this.session = session;
		this.bar = bar;
		this.logPanel = logPanel;
		this.dbUtil = dbUtil;
		this.replace = replace;
	}

	public void addStorageEventListener(StorageEventListener listener) {
		listeners.add(listener);
	}

	/** The name given to the companies of the stored instance (default: their identifier). */
	public void setFriendlyCompanyName(String name) {
		this.friendlyName = name;
	}

	@Override
	public void run() {
		JLogPanelInterface panel = logPanel == null ? null : logPanel.getJLogPanel();
		Appender appender = panel == null ? null : panel.getLogHandler();
		if (appender != null)
			LogUtils.addAppender(log, appender);
		DTSLoadingBarInterface b = bar == null ? null : bar.getLoadingBar();
		if (b != null)
			b.setVisible(true);
		boolean own = dbUtil != null;
		Session s = null;
		Transaction tx = null;
		StorageEvent ev;
		try {
			s = own ? dbUtil.getSessionFactory(null).openSession() : session;
			if (!s.getTransaction().isActive())
				tx = s.beginTransaction();
			ev = store(s);
			if (tx != null)
				tx.commit();
		} catch (Exception e) {
			if (tx != null && tx.isActive())
				tx.rollback();
			log.error("The documents cannot be stored: " + e.getMessage());
			ev = new StorageEvent(-1, e.getMessage(), e, null, null);
		} finally {
			if (own && s != null)
				s.close();
			if (appender != null)
				LogUtils.removeAppender(log, appender);
			progress(null, 100f);
			if (b != null)
				b.setVisible(false);
		}
		for (StorageEventListener l : listeners)
			l.documentStoredEvent(ev);
	}

	private StorageEvent store(Session s) throws URISyntaxException, SaxonApiException {
		if (documents == null || documents.length == 0 || documents[0] == null)
			return new StorageEvent(0, "There is no document to store", null, null, null);
		URI from = documents[0].getDocumentURI();
		URI to = targetURI != null ? new URI(targetURI) : from;
		if (to == null)
			return new StorageEvent(0, "The document has no URI", null, null, null);
		List<XBRLDocument> stored = new ArrayList<XBRLDocument>();
		XBRLInstance instance = null;
		for (com.elbeno.xbrl.om.XBRLDocument d : documents) {
			String uri = relocate(d.getDocumentURI(), from, to).toString();
			if (isStored(s, uri)) {
				if (!replace) {
					log.info(uri + " is already stored");
					continue;
				}
				delete(s, uri);
			}
			progress("Storing " + uri, 10f);
			if (d instanceof com.elbeno.xbrl.om.instance.XBRLInstance) {
				instance = storeInstance(s, (com.elbeno.xbrl.om.instance.XBRLInstance) d, uri);
				stored.add(instance);
				storeReportDocuments(s, d.getContainer(), from, to, stored);
			} else {
				XBRLDocument pd = new XBRLDocument(uri, d.getDocumentType().name(), text(d));
				s.save(pd);
				stored.add(pd);
			}
			log.info("Stored " + uri);
		}
		if (stored.isEmpty())
			return new StorageEvent(0, "The documents are already stored", null, null, null);
		return new StorageEvent(0, "Stored " + stored.size() + " document(s)", null, instance, stored);
	}

	/** Where a document goes when the first document moves from from to to: the same place relative to it. */
	private static URI relocate(URI u, URI from, URI to) {
		if (u == null || from == null)
			return to;
		if (u.equals(from))
			return to;
		if (from.equals(to))
			return u;
		URI rel = from.resolve(".").relativize(u);
		if (rel.isAbsolute() || rel == u)
			return u;
		return to.resolve(rel);
	}

	private XBRLInstance storeInstance(Session s, com.elbeno.xbrl.om.instance.XBRLInstance inst, String uri) throws SaxonApiException {
		XBRLInstance pi = new XBRLInstance(uri, text(inst));
		s.save(pi);
		Map<String, XBRLContext> contexts = new HashMap<String, XBRLContext>();
		Set<List<String>> entities = new HashSet<List<String>>();
		for (Iterator<com.elbeno.xbrl.om.instance.XBRLContext> it = inst.getInstanceRootNode().getContexts(); it.hasNext();) {
			com.elbeno.xbrl.om.instance.XBRLContext c = it.next();
			XBRLPeriod p = c.getPeriod();
			String instant = null, start = null, end = null;
			if (p != null && !p.isForever()) {
				if (p.isInstant()) {
					instant = p.getRawDate(XBRLPeriod.INSTANT);
				} else {
					start = p.getRawDate(XBRLPeriod.START);
					end = p.getRawDate(XBRLPeriod.END);
				}
			}
			XBRLEntity e = new XBRLEntity(c.getEntity().getIdentifier(), c.getEntity().getScheme());
			XBRLContext pc = new XBRLContext(pi, c.getId(), e, instant, start, end);
			s.save(pc);
			contexts.put(c.getId(), pc);
			List<String> key = new ArrayList<String>();
			key.add(e.getIdentifier());
			key.add(e.getScheme());
			entities.add(key);
		}
		progress("Storing the facts of " + uri, 40f);
		for (com.elbeno.xbrl.om.instance.XBRLFact f : inst.getInstanceRootNode().getAllFacts()) {
			if (!(f instanceof XBRLFactItem) || ((XBRLFactItem) f).isBlank())
				continue;
			XBRLFactItem item = (XBRLFactItem) f;
			XBRLFact pf = new XBRLFact();
			pf.setInstance(pi);
			pf.setContextRef(item.getContextRef());
			pf.setContext(contexts.get(item.getContextRef()));
			pf.setFactId(item.getId());
			pf.setConceptNamespace(item.getNodeName().getNamespaceURI());
			pf.setConceptName(item.getNodeName().getLocalPart());
			pf.setNil(item.isNil());
			if (!item.isNil())
				pf.setValue(item.getStringValue());
			if (item instanceof XBRLFactNumeric) {
				XBRLFactNumeric n = (XBRLFactNumeric) item;
				pf.setNumeric(true);
				pf.setFraction(n.isFraction());
				pf.setUnitRef(n.getUnitRef());
				pf.setUnit(measures(n.getUnit()));
				pf.setDecimals(n.getDecimals());
				pf.setPrecision(n.getPrecision());
			}
			s.save(pf);
		}
		for (List<String> e : entities) {
			FriendlyCompanyName fcn = (FriendlyCompanyName) s.createQuery("from FriendlyCompanyName where identifier=:i and scheme=:s")
					.setParameter("i", e.get(0)).setParameter("s", e.get(1)).uniqueResult();
			if (fcn == null)
				s.save(new FriendlyCompanyName(e.get(0), e.get(1), friendlyName != null ? friendlyName : e.get(0)));
			else if (friendlyName != null)
				fcn.setFriendlyName(friendlyName);
		}
		return pi;
	}

	/** Stores the schemas and linkbases of the DTS that lie in the instance's folder (or below). */
	private void storeReportDocuments(Session s, DTSContainer dts, URI from, URI to, List<XBRLDocument> stored) throws SaxonApiException {
		if (from == null)
			return;
		Set<URI> standard = new HashSet<URI>();
		for (Iterator<URI> it = dts.getStandardURIs(); it.hasNext();)
			standard.add(it.next());
		List<URI> uris = new ArrayList<URI>();
		for (Iterator<URI> it = dts.getTaxonomyURIs(); it.hasNext();)
			uris.add(it.next());
		for (Iterator<URI> it = dts.getLinkbaseURIs(); it.hasNext();)
			uris.add(it.next());
		URI folder = from.resolve(".");
		for (URI u : uris) {
			XMLDocumentURI d = dts.cacheGet(u);
			if (standard.contains(u) || folder.relativize(u) == u || !(d instanceof com.elbeno.xbrl.om.XBRLDocument))
				continue;
			com.elbeno.xbrl.om.XBRLDocument doc = (com.elbeno.xbrl.om.XBRLDocument) d;
			String text = text(doc);
			if (text == null)
				continue;
			String uri = relocate(u, from, to).toString();
			if (isStored(s, uri)) {
				if (!replace)
					continue;
				delete(s, uri);
			}
			XBRLDocument pd = new XBRLDocument(uri, doc.getDocumentType().name(), text);
			s.save(pd);
			stored.add(pd);
		}
	}

	private static boolean isStored(Session s, String uri) {
		return (Long) s.createQuery("select count(d.id) from XBRLDocument d where d.URI=:u").setParameter("u", uri).uniqueResult() > 0;
	}

	/** Removes the documents stored under the URI with their contexts and facts. */
	private static void delete(Session s, String uri) {
		s.createQuery("delete from XBRLFact where instance.id in (select i.id from XBRLInstance i where i.URI=:u)").setParameter("u", uri).executeUpdate();
		s.createQuery("delete from XBRLContext where instance.id in (select i.id from XBRLInstance i where i.URI=:u)").setParameter("u", uri).executeUpdate();
		s.createQuery("delete from XBRLDocument where URI=:u").setParameter("u", uri).executeUpdate();
	}

	/** The XML text of a document, or null when it has no parsed tree. */
	private static String text(com.elbeno.xbrl.om.XBRLDocument d) throws SaxonApiException {
		XdmNode n = d.getDocument();
		if (n == null)
			return null;
		StringWriter w = new StringWriter();
		Serializer ser = d.getContainer().getSaxonProcessor().newSerializer(w);
		ser.setOutputProperty(Serializer.Property.METHOD, "xml");
		ser.setOutputProperty(Serializer.Property.ENCODING, "UTF-8");
		ser.serializeNode(n);
		return w.toString();
	}

	/** The measures of a unit as "prefix:name" lists, "numerator/denominator" for a divide. */
	private static String measures(XBRLUnit u) {
		if (u == null)
			return null;
		StringBuilder b = new StringBuilder(join(u.getNumerator()));
		if (u.isDivide())
			b.append('/').append(join(u.getDenominator()));
		return b.toString();
	}

	private static String join(List<QName> l) {
		StringBuilder b = new StringBuilder();
		for (QName q : l) {
			if (b.length() > 0)
				b.append(' ');
			b.append(q.getPrefix().isEmpty() ? q.getLocalPart() : q.getPrefix() + ":" + q.getLocalPart());
		}
		return b.toString();
	}

	private void progress(String message, float value) {
		DTSLoadingBarInterface b = bar == null ? null : bar.getLoadingBar();
		if (b == null)
			return;
		if (message != null)
			b.setMessage(message, null);
		b.setValue(value);
	}
}
