/*
 * Maintains three in-memory Lucene indexes, one for concept labels, ids and names, one for label
 * and reference resources, and one for facts, and answers label lookups and free-text searches
 * from them. Callers fill each index in a batch: the Start method takes that index's lock, closes
 * its reader and opens a writer, the add methods write documents, and the End method closes the
 * writer and releases the lock; an add call made outside a batch opens and closes a writer just
 * for that one document. Readers are opened lazily on the first query after something was indexed
 * and are then cached until the next batch. resourceEnd freezes the set of extended links that
 * carry labels, and concept label lookup returns only the qualified name until that set exists.
 * Switching to a different DTS container, including one reached through a queried fragment, wipes
 * all indexes and state through clear.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.LabelsProvider;
import com.elbeno.xbrl.dts.LabelsProviderInstance;
import com.elbeno.xbrl.dts.LangsProvider;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.exLinks.XBRLLabelResource;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.taxonomy.XBRLTuple;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.util.GeneralIterable;
import com.elbeno.xbrl.util.XMLTools;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.ar.ArabicAnalyzer;
import org.apache.lucene.analysis.bg.BulgarianAnalyzer;
import org.apache.lucene.analysis.br.BrazilianAnalyzer;
import org.apache.lucene.analysis.ca.CatalanAnalyzer;
import org.apache.lucene.analysis.cjk.CJKAnalyzer;
import org.apache.lucene.analysis.ckb.SoraniAnalyzer;
import org.apache.lucene.analysis.core.SimpleAnalyzer;
import org.apache.lucene.analysis.cz.CzechAnalyzer;
import org.apache.lucene.analysis.da.DanishAnalyzer;
import org.apache.lucene.analysis.de.GermanAnalyzer;
import org.apache.lucene.analysis.el.GreekAnalyzer;
import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.analysis.es.SpanishAnalyzer;
import org.apache.lucene.analysis.eu.BasqueAnalyzer;
import org.apache.lucene.analysis.fa.PersianAnalyzer;
import org.apache.lucene.analysis.fi.FinnishAnalyzer;
import org.apache.lucene.analysis.fr.FrenchAnalyzer;
import org.apache.lucene.analysis.ga.IrishAnalyzer;
import org.apache.lucene.analysis.gl.GalicianAnalyzer;
import org.apache.lucene.analysis.hi.HindiAnalyzer;
import org.apache.lucene.analysis.hu.HungarianAnalyzer;
import org.apache.lucene.analysis.hy.ArmenianAnalyzer;
import org.apache.lucene.analysis.id.IndonesianAnalyzer;
import org.apache.lucene.analysis.it.ItalianAnalyzer;
import org.apache.lucene.analysis.lt.LithuanianAnalyzer;
import org.apache.lucene.analysis.lv.LatvianAnalyzer;
import org.apache.lucene.analysis.nl.DutchAnalyzer;
import org.apache.lucene.analysis.no.NorwegianAnalyzer;
import org.apache.lucene.analysis.pt.PortugueseAnalyzer;
import org.apache.lucene.analysis.ro.RomanianAnalyzer;
import org.apache.lucene.analysis.ru.RussianAnalyzer;
import org.apache.lucene.analysis.sv.SwedishAnalyzer;
import org.apache.lucene.analysis.th.ThaiAnalyzer;
import org.apache.lucene.analysis.tr.TurkishAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.IntPoint;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;

@SuppressWarnings("deprecation")
public class LabelsProviderLucene implements LabelsProvider {
	/**
	 * Shared by every instance; used for writer and reader open/close failures and label lookup
	 * errors.
	 */
	private static Logger log = LogManager.getLogger(LabelsProviderLucene.class);
	/**
	 * The container whose concepts and resources the stored keys are resolved against. A different
	 * container seen by setDTS or getOrSetDTS triggers a full clear.
	 */
	private DTSContainer currentDTS = null;
	/**
	 * Roles of the extended links in which label resources were found, filled by addConcept and
	 * addResource and kept sorted by standardRoleComparator. resourceEnd copies them into
	 * selectedExLinksForLabels in that sorted order, and getLabel tries the links in that order.
	 * Until that copy exists the array is null and concept label lookup falls back to the
	 * qualified name.
	 */
	protected TreeSet<XBRLRoleType> hsExtendedLinksWithLabels = new TreeSet<>(XBRLRoleType.standardRoleComparator); // extended
																													// links
																													// with
																													// labels
	protected XBRLRoleType selectedExLinksForLabels[] = null;
	/**
	 * Every label role seen by addLabel, with the standard label role standing in for resources
	 * that have none; exposed through getLabelRoles.
	 */
	private TreeSet<XBRLRoleType> hsLabelRoles = new TreeSet<>(XBRLRoleType.standardRoleComparator);

	/**
	 * Built lazily from the first preferred language and shared by all three writers and all three
	 * query parsers, so indexed text and query text are tokenised the same way.
	 */
	private Analyzer analyzer = null;
	/**
	 * RAMDirectory instances created on first use and dropped by clear, so nothing is kept across
	 * DTS switches.
	 */
	private Directory indexElements = null;
	private Directory indexResources = null;
	private Directory indexFacts = null;

	/**
	 * Cached first entry of langsProvider.getLangs(); it decides which analyzer is built.
	 */
	private String currentLang = null;
	/**
	 * Role used by the single-argument getLabel. It is set to the standard label role on first use
	 * or by resourceEnd, and reset to null by clear.
	 */
	private XBRLRoleType labelRole = null;
	private QueryParser qParserElements = null;
	private QueryParser qParserResources = null;
	private QueryParser qParserFacts = null;
	/**
	 * Upper bound on hits per search stage, so each search method returns at most this many
	 * distinct documents' objects.
	 */
	private int hitsPerPage = 5;

	/**
	 * A fresh config is made for each writer because Lucene binds an IndexWriterConfig to one
	 * writer only. A null writer field means no batch is open for that index.
	 */
	private IndexWriterConfig configElements;
	private IndexWriterConfig configResources;
	private IndexWriterConfig configFacts;
	private IndexWriter wE;
	private IndexWriter wR;
	private IndexWriter wF;
	/**
	 * Cached point-in-time readers. The Start methods close them so that the next query reopens
	 * them and sees documents added in the new batch.
	 */
	private IndexReader conceptsReader = null;
	private IndexReader resourcesReader = null;
	private IndexReader factsReader = null;
	private IndexSearcher conceptsSearcher = null;
	private IndexSearcher resourcesSearcher = null;
	private IndexSearcher factsSearcher = null;

	/**
	 * One lock per index guards its reader, writer and searches. They are reentrant, so a thread
	 * inside a batch can still call getLabel and the search methods on the same index.
	 */
	private final ReentrantLock LCK_concepts = new ReentrantLock();
	private final ReentrantLock LCK_resources = new ReentrantLock();
	private final ReentrantLock LCK_facts = new ReentrantLock();

	/**
	 * Number of label documents per language. Lookups skip a language with no count, which saves a
	 * query for each selected extended link.
	 */
	private HashMap<String, Integer> conceptLabelsByLang = new HashMap<String, Integer>();
	private HashMap<String, Integer> resourceLabelsByLang = new HashMap<String, Integer>();
	/**
	 * Maps each fact code to its fact object, because the fact index stores only the code and
	 * searchFacts resolves hits through this map.
	 */
	private HashMap<Integer, XBRLFact> htFacts = new HashMap<Integer, XBRLFact>();
	/**
	 * Set once a document has been added. Opening a DirectoryReader on a directory with no commit
	 * fails, so each open*Reader returns false while its flag is unset.
	 */
	private boolean hasFacts = false;
	private boolean hasConcepts = false;
	private boolean hasResources = false;
	private LangsProvider langsProvider;
	
	/**
	 * Registers itself as the global labels provider right away, even before any DTS is set.
	 */
	public LabelsProviderLucene(LangsProvider langsProvider) {
		this.langsProvider = langsProvider;
		LabelsProviderInstance.setLabelsProvider(this);
	}

	/**
	 * Does nothing when the same container is passed again. On a real switch the old indexes are
	 * cleared unless this is the first DTS; a null DTS also unregisters the global provider.
	 */
	@Override
	public void setDTS(DTSContainer DTS) {

		if (isNewDTS(DTS)) {
			if (currentDTS != null) // is not initial opening
				clear();
			currentDTS = DTS;
			if (currentDTS == null)
				LabelsProviderInstance.setLabelsProvider(null);
			else
				LabelsProviderInstance.setLabelsProvider(this);

		}
	}

	public void clear() {
		// Each index is closed only if its lock is obtained within one second. If the lock is not
		// obtained, that index's reader or writer stays open, but all fields below are still
		// reset.
		try {
			if (LCK_concepts.tryLock(1, TimeUnit.SECONDS))
				try {
					closeConceptsReader();
					closeConceptsWriter();
				} finally {
					// After a successful tryLock the current thread holds the lock; the check
					// keeps unlock from throwing IllegalMonitorStateException.
					if (LCK_concepts.isHeldByCurrentThread()) {
						LCK_concepts.unlock();
					}
				}
		} catch (InterruptedException e) {
		}

		try {
			if (LCK_resources.tryLock(1, TimeUnit.SECONDS))
				try {
					closeResorcesReader();
					closeResourcesWriter();
				} finally {
					if (LCK_resources.isHeldByCurrentThread()) {
						LCK_resources.unlock();
					}
				}
		} catch (InterruptedException e) {
		}

		try {
			if (LCK_facts.tryLock(1, TimeUnit.SECONDS))
				try {
					closeFactsReader();
					closeFactsWriter();
				} finally {
					if (LCK_facts.isHeldByCurrentThread()) {
						LCK_facts.unlock();
					}
				}
		} catch (InterruptedException e) {
		}

		// The analyzer is kept. The directories, parsers and configs are dropped, so the next add
		// or query starts from empty indexes.
		currentDTS = null;
		currentLang = null;
		labelRole = null;

		hsExtendedLinksWithLabels.clear();
		hsLabelRoles.clear();
		selectedExLinksForLabels = null;
		indexElements = null;
		indexResources = null;
		indexFacts = null;
		qParserElements = null;
		qParserResources = null;
		qParserFacts = null;

		configElements = null;
		configResources = null;

		htFacts.clear();
		conceptLabelsByLang.clear();
		resourceLabelsByLang.clear();

		hasConcepts = false;
		hasResources = false;
		hasFacts = false;
	}

	protected void setLabelRole(XBRLRoleType iLabelRole) {
		labelRole = iLabelRole;
	}

	public XBRLRoleType getLabelRole() {
		return labelRole;
	}

	/**
	 * Checks whether DTS is different than the remembered one
	 * 
	 * @param DTS
	 * @return true if DTS is different then remembered else false
	 */
	private boolean isNewDTS(DTSContainer DTS) {
		// Reference comparison: two distinct but equal containers count as different.
		return currentDTS != DTS;
	}

	/**
	 * Extract a label from a resource through its element-label relationships
	 * if needed Note: refered resources with additional elements is not
	 * included (will be no outgoing arc as label)
	 * 
	 * @param resource
	 *            labeling resource (textual resource)
	 * @return extracted text or a friendly name
	 */
	private String getResourceText(XBRLResource resource) {
		// Used by addResource to build the searchable text of a resource. Order of preference: a
		// 2008 element-label target with the 2008 label role, the first other such target, the
		// friendly name, and finally prefix:localName.
		if (resource == null)
			return "(null)";
		XMLFragment toXF;
		DTSContainer dts = getOrSetDTS(resource);
		XBRLResource toR;
		XBRLRoleType rtLabel = null;
		// getRoleType may return an empty list even when isRoleTypeUsed is true; the catch covers
		// that case and leaves the preferred role null.
		try {
			if (dts.isRoleTypeUsed("http://www.xbrl.org/2008/role/label"))
				rtLabel = (XBRLRoleType) dts.getRoleType("http://www.xbrl.org/2008/role/label").get(0);
		} catch (IndexOutOfBoundsException ioobe) {
			rtLabel = null;
		}
		String label = null;
		String alterLabel = null;
		XBRLArcroleType atConceptLabel = null;
		try {
			if (dts.isArcroleTypeUsed("http://xbrl.org/arcrole/2008/element-label"))
				atConceptLabel = (XBRLArcroleType) dts.getArcroleType("http://xbrl.org/arcrole/2008/element-label").get(0);
		} catch (IndexOutOfBoundsException ioobe) {
			atConceptLabel = null;
		}

		if (atConceptLabel != null) // xlink:label
			if (label == null) {
				Iterator<XBRLRelationship> li = resource.getFromRelationships(atConceptLabel);
				XBRLRelationship l;
				// Keeps scanning while no non-empty preferred label has been found. Only the first
				// non-preferred text is remembered, so for arcs to targets [reference "A",
				// label-role "B"] the result is "B", and for [reference "A", reference "C"] it is
				// "A".
				while (li.hasNext() && (label == null || label.isEmpty())) {
					l = li.next(); // from/to arc
					toXF = l.getTo();
					if (toXF instanceof XBRLResource) {
						toR = (XBRLResource) toXF;
						XBRLRoleType rt = toR.getRoleType();
						// Targets with child elements are skipped, so only plain-text resources
						// provide a label.
						if (toR.getNumberOfElements() == 0) {
							if (rt != null && rt.equals(rtLabel)) {
								label = toR.getStringValue();
							} else if (alterLabel == null) {
								// other alternative if default is not set
								// simply other label|reference will be
								// selected
								alterLabel = toR.getStringValue();
							}
						}
					}
				}
			}

		if (label == null && alterLabel != null) {
			label = alterLabel;
		}

		if (label == null || label.isEmpty()) {
			label = resource.getFriendlyName(64, this);
		}
		// An unprefixed node name gives an empty string rather than the local name.
		if (label == null || label.isEmpty()) {
			String pfx = resource.getNodeName().getPrefix();
			label = pfx == null || pfx.length() == 0 ? "" : pfx + ":" + resource.getNodeName().getLocalPart();
		}
		return label;
	}

	/**
	 * Index a label of subject element described by label resource
	 * 
	 * @param resource
	 *            XBRLResource as label
	 * @param dtsBase
	 *            DTSBase relation Role container
	 * @param dts
	 *            DTS container of the label
	 * @param subjectElement
	 *            labeled element
	 */

	private void addLabel(XBRLResource resource, DTSBase dtsBase, DTSContainer dts, XMLElementDefinition subjectElement)
			throws IOException {
		Document doc;
		TextField textField;

		// Resources without a language are not indexed as concept labels at all, so lookups by
		// language can never reach them.
		String lang = resource.getLang();
		if (lang == null)
			return;
		// Per-language counter consulted by getLabel(elem, prt); for example, three German labels
		// leave "de" -> 3.
		Integer nOf = conceptLabelsByLang.get(lang);
		if (nOf == null)
			nOf = new Integer(0);
		conceptLabelsByLang.put(lang, nOf + 1);
		doc = new Document();
		String label = resource.getStringValue().trim();
		textField = new TextField("label", label, Field.Store.YES);
		doc.add(textField);
		StringField langStringField = new StringField("lang", lang, Field.Store.YES);
		doc.add(langStringField);
		// base holds the extended link role, so getLabel can restrict hits to the selected links
		// in priority order.
		StringField baseStringField = new StringField("base", dtsBase.getRole().getRoleAndArcroleURI(), Field.Store.YES);
		doc.add(baseStringField);
		// role
		XBRLRoleType rType = resource.getRoleType();
		// A resource without a role is indexed under the standard 2003 label role, which makes it
		// match the default labelRole.
		if (rType == null) {
			rType = dts.getStaticRoleTypeByURI("http://www.xbrl.org/2003/role/label");
		}
		hsLabelRoles.add(rType);
		StringField roleStringField = new StringField("role", rType.getRoleAndArcroleURI(), Field.Store.YES);
		doc.add(roleStringField);
		// element
		StringField elementStringField = new StringField("element", getElementKey(subjectElement), Field.Store.YES);

		doc.add(elementStringField);
		// same index as getLabel(XMLElementDefinition)
		boolean opened = (wE == null);
		if (opened)
			openConceptsWriter();
		wE.addDocument(doc);
		hasConcepts = true;
		if (opened)
			closeConceptsWriter();
	}

	/**
	 * Adds a document holding only the concept id as label text, so searchElements can find the
	 * concept by id. It has no role, base or lang fields, so getLabel never returns it.
	 */
	private void addConceptId(XMLElementDefinition concept) throws IOException {

		String conceptId = concept.getId();
		if (conceptId == null)
			return;
		Document doc = new Document();
		// label
		TextField textField = new TextField("label", conceptId, Field.Store.YES);
		doc.add(textField);
		// element
		StringField elementStringField = new StringField("element", getElementKey(concept), Field.Store.YES);

		doc.add(elementStringField);
		// same index as getLabel(XMLElementDefinition)
		boolean opened = (wE == null);
		if (opened)
			openConceptsWriter();
		wE.addDocument(doc);
		hasConcepts = true;
		if (opened)
			closeConceptsWriter();
	}

	/**
	 * Same as addConceptId but for the element name, so a concept is also searchable by its name.
	 */
	private void addConceptName(XMLElementDefinition concept) throws IOException {
		String conceptName = concept.getName();
		if (conceptName == null)
			return;
		Document doc = new Document();
		// label
		TextField textField = new TextField("label", conceptName, Field.Store.YES);
		doc.add(textField);
		// element
		StringField elementStringField = new StringField("element", getElementKey(concept), Field.Store.YES);

		doc.add(elementStringField);
		// same index as getLabel(XMLElementDefinition)
		boolean opened = (wE == null);
		if (opened)
			openConceptsWriter();
		wE.addDocument(doc);
		hasConcepts = true;
		if (opened)
			closeConceptsWriter();
	}

	/**
	 * Concepts are keyed by XMLTools.jClarkNoPrefix of the QName, and getElement turns the key
	 * back with qnameFromJClark. A null element maps to "nil".
	 */
	private String getElementKey(XMLElementDefinition subjectElement) {
		if (subjectElement == null)
			return "nil";
		else
			return XMLTools.jClarkNoPrefix(subjectElement.getQName());
	}

	/**
	 * Integer code stored as resourcePoint and resource; getResource looks it up again in
	 * currentDTS.
	 */
	private Integer getResourceKey(XBRLResource subjectResource) {
		return subjectResource.getCode();
	}

	/**
	 * Cached after the first call. An empty language iterator makes next() throw
	 * NoSuchElementException.
	 */
	private String currentLang() {
		if (currentLang == null)
			currentLang = (String) this.langsProvider.getLangs().next();
		return currentLang;
	}

	/**
	 * Built once for the current language and reused by every writer and parser afterwards.
	 */
	public Analyzer getAnalyzer() {
		if (analyzer == null) {
			analyzer = getAnalizerForLang(currentLang());
		}
		return analyzer;
	}

	public Directory getIndexElements() {
		if (indexElements == null) {
			indexElements = new RAMDirectory();
		}
		return indexElements;
	}

	public Directory getIndexResources() {
		if (indexResources == null) {
			indexResources = new RAMDirectory();
		}
		return indexResources;
	}

	public Directory getIndexFacts() {
		if (indexFacts == null) {
			indexFacts = new RAMDirectory();
		}
		return indexFacts;
	}

	public static Analyzer getSystemLocaleAnalyzer() {
		return getAnalizerForLang(Locale.getDefault().getLanguage());
	}

	/**
	 * Only the primary subtag counts: "en-GB" becomes "en" and gets EnglishAnalyzer, while a
	 * string starting with '-' is kept whole because pos must be positive. Codes compare
	 * case-insensitively; any unlisted code falls back to SimpleAnalyzer, which splits on
	 * non-letters and lowercases. The argument must not be null.
	 */
	public static Analyzer getAnalizerForLang(String locale) {

		Analyzer ret = null;
		int pos = locale.indexOf('-');
		if (pos > 0)
			locale = locale.substring(0, pos);
		if ("ar".equalsIgnoreCase(locale)) {
			ret = new ArabicAnalyzer();
		} else if ("bg".equalsIgnoreCase(locale)) {
			ret = new BulgarianAnalyzer();
		} else if ("br".equalsIgnoreCase(locale)) {
			ret = new BrazilianAnalyzer();
		} else if ("bp".equalsIgnoreCase(locale)) {
			ret = new BrazilianAnalyzer();
		} else if ("ca".equalsIgnoreCase(locale)) {
			ret = new CatalanAnalyzer();
		} else if ("zh".equalsIgnoreCase(locale)) {
			ret = new CJKAnalyzer();
		} else if ("ku".equalsIgnoreCase(locale)) {
			ret = new SoraniAnalyzer();
		} else if ("ce".equalsIgnoreCase(locale)) {
			ret = new CzechAnalyzer();
		} else if ("da".equalsIgnoreCase(locale)) {
			ret = new DanishAnalyzer();
		} else if ("de".equalsIgnoreCase(locale)) {
			ret = new GermanAnalyzer();
		} else if ("el".equalsIgnoreCase(locale)) {
			ret = new GreekAnalyzer();
		} else if ("en".equalsIgnoreCase(locale)) {
			ret = new EnglishAnalyzer();
		} else if ("es".equalsIgnoreCase(locale)) {
			ret = new SpanishAnalyzer();
		} else if ("eu".equalsIgnoreCase(locale)) {
			ret = new BasqueAnalyzer();
		} else if ("fa".equalsIgnoreCase(locale)) {
			ret = new PersianAnalyzer();
		} else if ("fi".equalsIgnoreCase(locale)) {
			ret = new FinnishAnalyzer();
		} else if ("fr".equalsIgnoreCase(locale)) {
			ret = new FrenchAnalyzer();
		} else if ("ga".equalsIgnoreCase(locale)) {
			ret = new IrishAnalyzer();
		} else if ("gl".equalsIgnoreCase(locale)) {
			ret = new GalicianAnalyzer();
		} else if ("hi".equalsIgnoreCase(locale)) {
			ret = new HindiAnalyzer();
		} else if ("hu".equalsIgnoreCase(locale)) {
			ret = new HungarianAnalyzer();
		} else if ("hy".equalsIgnoreCase(locale)) {
			ret = new ArmenianAnalyzer();
		} else if ("id".equalsIgnoreCase(locale)) {
			ret = new IndonesianAnalyzer();
		} else if ("it".equalsIgnoreCase(locale)) {
			ret = new ItalianAnalyzer();
		} else if ("lt".equalsIgnoreCase(locale)) {
			ret = new LithuanianAnalyzer();
		} else if ("lv".equalsIgnoreCase(locale)) {
			ret = new LatvianAnalyzer();
		} else if ("nl".equalsIgnoreCase(locale)) {
			ret = new DutchAnalyzer();
		} else if ("no".equalsIgnoreCase(locale)) {
			ret = new NorwegianAnalyzer();
		} else if ("pt".equalsIgnoreCase(locale)) {
			ret = new PortugueseAnalyzer();
		} else if ("ro".equalsIgnoreCase(locale)) {
			ret = new RomanianAnalyzer();
		} else if ("ru".equalsIgnoreCase(locale)) {
			ret = new RussianAnalyzer();
		} else if ("sv".equalsIgnoreCase(locale)) {
			ret = new SwedishAnalyzer();
		} else if ("th".equalsIgnoreCase(locale)) {
			ret = new ThaiAnalyzer();
		} else if ("tr".equalsIgnoreCase(locale)) {
			ret = new TurkishAnalyzer();
		} else {
			ret = new SimpleAnalyzer();
		}
		return ret;
	}

	/**
	 * Resolves the QName against the current DTS; with no DTS set it returns null instead of a
	 * fallback text.
	 */
	public Object getLabel(QName tRef) {
		if (currentDTS == null)
			return null;
		XMLElementDefinition elem = currentDTS.getConcept(tRef);
		return getLabel(elem);
	}

	/**
	 * Returns the label of the element for the standard label role
	 * 
	 * @param elem
	 *            element definition
	 * @return label
	 */
	@Override
	public String getLabel(XMLElementDefinition elem) {
		if (elem == null)
			return "No label for null element definition";
		// May switch the provider to the element's container, which clears every index if that
		// container differs from the current one.
		DTSContainer dts = getOrSetDTS(elem);
		// The default role is fixed on first use and kept until clear or resourceEnd replaces it.
		if (labelRole == null && dts != null) { // NPE prevent
			labelRole = dts.getStaticRoleTypeByURI("http://www.xbrl.org/2003/role/label");
		}
		if (labelRole == null)
			return null;
		return getLabel(elem, labelRole);
	}

	/**
	 * Fragments are resolved through their own container. A fragment from another DTS therefore
	 * resets all indexed state before the caller continues.
	 */
	private DTSContainer getOrSetDTS(XMLFragment xmlFragment) {
		if (xmlFragment == null)
			return null;
		DTSContainer dts = xmlFragment.getContainer();
		if (isNewDTS(dts))
			setDTS(dts);
		return dts;
	}

	/**
	 * Return first label of the element for the given role found in the
	 * extended links with labels, by language preference
	 * 
	 * @param elem
	 *            element definition
	 * @param prt
	 *            XBRLRoleType prefered label role-type
	 * @return label
	 */

	@Override
	public String getLabel(XMLElementDefinition elem, XBRLRoleType prt) {

		// Before the first resourceEnd no extended links are selected, so the qualified name is
		// returned without touching the index.
		if (selectedExLinksForLabels == null) {
			return XMLTools.qnameToString3(elem.getQName());
		}

		try {

			// Blocks while another thread holds a concepts batch open, because conceptStart holds
			// this lock until conceptEnd.
			LCK_concepts.lock();

			Term term;
			TermQuery query;
			BooleanQuery.Builder booleanQueryBuilder;

			ScoreDoc hits[];
			IndexSearcher searcher;
			IndexableField[] fields;
			term = new Term("element", getElementKey(elem));
			query = new TermQuery(term);
			term = new Term("role", prt.getRoleAndArcroleURI());

			TermQuery termRole = new TermQuery(term);

			if (openConceptsReader()) {
				searcher = conceptsSearcher;
				// Languages in preference order, then extended links in sorted order. For
				// languages [de, en] and links [A, B], the searches are (de,A), (de,B), (en,A),
				// (en,B), and the first hit wins.
				for (String lang : (Iterable<String>) (Iterable) GeneralIterable.asIterator(this.langsProvider.getLangs())) {
					Integer nOfLang = conceptLabelsByLang.get(lang);
					// Skips languages that have no concept labels at all.
					if (nOfLang == null || nOfLang == 0)
						continue;
					for (XBRLRoleType selectedRole : selectedExLinksForLabels) {

						booleanQueryBuilder = new BooleanQuery.Builder();
						// All clauses are FILTER, so only exact matches on element, role, base and
						// lang count. The top-1 hit is just one matching document, since filter
						// clauses do not score.
						booleanQueryBuilder.add(query, BooleanClause.Occur.FILTER);
						booleanQueryBuilder.add(termRole, BooleanClause.Occur.FILTER);
						term = new Term("base", selectedRole.getRoleAndArcroleURI());
						booleanQueryBuilder.add(new TermQuery(term), BooleanClause.Occur.FILTER);
						term = new Term("lang", lang);
						booleanQueryBuilder.add(new TermQuery(term), BooleanClause.Occur.FILTER);

						hits = searcher.search(booleanQueryBuilder.build(), 1).scoreDocs;

						for (int iHit = 0; iHit < hits.length; iHit++) {
							int docId = hits[iHit].doc;
							Document d = searcher.doc(docId);
							fields = d.getFields("label");
							for (int i = 0; i < fields.length; i++) {
								// Returns the first stored label of the hit. A hit with no label
								// field falls through to the next link or language.
								return fields[i].stringValue();
							}
							break;
						}
					}

				}
			}
		} catch (IOException e) {
			log.error("getLabel concept", e);
		} finally {
			LCK_concepts.unlock();
		}

		// Reached when nothing matched, the index is empty, or an IOException was logged.
		return XMLTools.qnameToString3(elem.getQName());
	}

	/**
	 * Return the label for the resource (label or reference)
	 * 
	 * @param r
	 * @return label or XML data from string
	 */
	@Override
	public String getLabel(XBRLResource r) {
		try {
			// The lock is released in finally even when a lookup returns early.
			LCK_resources.lock();
			// probably not only if there is label resources
			Query query = IntPoint.newExactQuery("resourcePoint", r.getCode());

			if (openResorcesReader()) {

				for (String lang : (Iterable<String>) (Iterable) GeneralIterable.asIterator(this.langsProvider.getLangs())) {

					Integer nOfLang = resourceLabelsByLang.get(lang);
					if (nOfLang == null || nOfLang == 0)
						continue;

					BooleanQuery.Builder booleanQueryBuilder = new BooleanQuery.Builder();
					booleanQueryBuilder.add(query, BooleanClause.Occur.FILTER);
					booleanQueryBuilder.add(new TermQuery(new Term("lang", lang)), BooleanClause.Occur.FILTER);
					String retVal = getLabelFromResultOfResoures(resourcesSearcher.search(booleanQueryBuilder.build(), 1),
							resourcesSearcher);
					if (retVal != null) {
						return retVal;
					}

				}
				// A final search without a language filter catches resources indexed without lang
				// or in a language that is not preferred.
				String retVal = getLabelFromResultOfResoures(resourcesSearcher.search(query, 1), resourcesSearcher);
				if (retVal != null) {
					return retVal;
				}
			}
		} catch (IOException e) {
			log.error("getLabel resource", e);
		} finally {
			LCK_resources.unlock();
		}
		// With no index hit the resource's own toString is used.
		return r.toString();

	}

	/**
	 * Returns the first label field of the first hit that has one. addResource adds the text label
	 * before the id, so the text is the value returned.
	 */
	private String getLabelFromResultOfResoures(TopDocs hits, IndexSearcher searcher) throws IOException {
		TopDocs dsc;
		dsc = hits;
		for (int iHit = 0; iHit < dsc.scoreDocs.length; iHit++) {
			int docId = dsc.scoreDocs[iHit].doc;

			Document d = searcher.doc(docId);
			IndexableField[] fields = d.getFields("label");
			for (int i = 0; i < fields.length; i++) {
				return fields[i].stringValue();
			}
		}
		return null;
	}

	/**
	 * Iterates the live TreeSet in standardRoleComparator order; later addLabel calls or clear
	 * change it.
	 */
	public Iterator<XBRLRoleType> getLabelRoles() {
		return hsLabelRoles.iterator();
	}

	/**
	 * Use case possible: Search s, analyze the string and then process with
	 * query parser Or read doc and process only a part with sub-analyzer Here is
	 * used low level IO access to index
	 * 
	 * @param s
	 *            query string
	 * @return found element definitions
	 */
	public Collection<XMLElementDefinition> searchElements(String s) {

		// Hits come back in score order, and the LinkedHashSet keeps that order while dropping a
		// concept found through several documents (label, id and name).
		LinkedHashSet<XMLElementDefinition> ret = new LinkedHashSet<>();

		if (s == null)
			return ret;
		s = s.trim();
		if (s.isEmpty())
			return ret;

		try {
			LCK_concepts.lock();

			if (openConceptsReader()) {
				IndexSearcher searcher = new IndexSearcher(conceptsReader);
				Query query = null;
				ScoreDoc hits[] = null;
				// A parse error leaves hits null, so the next, looser stage is tried instead of
				// failing.
				try {
					query = getQueryParserElements().parse(s);
					hits = searcher.search(query, hitsPerPage).scoreDocs;
				} catch (ParseException pe) {
				}

				// Up to four stages, each run only if the last found nothing. For "asset" they are
				// "asset", then "asset*", then "*asset*". Last, for queries accepted by
				// isSimpleQuery, the whitespace-separated words are joined with AND.
				if (hits == null || hits.length == 0) { // retry with trailing
														// wildcard
					String sLow = clean(s) + '*';
					try {
						query = getQueryParserElements().parse(sLow);
						hits = searcher.search(query, hitsPerPage).scoreDocs;
					} catch (ParseException pe) {
					}

					if (hits == null || hits.length == 0) {
						sLow = '*' + clean(s) + '*';
						try {
							query = getQueryParserElements().parse(sLow);
							hits = searcher.search(query, hitsPerPage).scoreDocs;
						} catch (ParseException pe) {
						}

						if ((hits == null || hits.length == 0)) {
							if (isSimpleQuery(s)) {
								String[] l = s.split("\\s+");
								StringBuilder sb = new StringBuilder();
								int iSubWord = 0;
								for (String subWord : l) {
									if (iSubWord > 0)
										sb.append(" AND ");
									sb.append(subWord);
									iSubWord++;
								}

								try {
									query = getQueryParserElements().parse(sb.toString());
									hits = searcher.search(query, hitsPerPage).scoreDocs;
								} catch (ParseException pe) {
								}
							}
						}
					}
				}

				if (hits != null)
					for (int iHit = 0; iHit < hits.length; iHit++) {
						int docId = hits[iHit].doc;
						Document d = searcher.doc(docId);
						// Stored element keys are resolved against currentDTS, and keys that no
						// longer resolve are dropped.
						XMLElementDefinition[] elem = toElementDefinitions(d.getFields("element"));
						if (elem != null)
							for (XMLElementDefinition ci : elem) { // keeps
																	// search
																	// score
																	// order
								ret.add(ci);
							}

					}
			}

		} catch (IOException e) {
			// I/O failures are shown to the user rather than logged, and the partial result is
			// returned.
			ExceptionDialog.showMessage(e);
		} finally {
			LCK_concepts.unlock();
		}

		return ret;

	}

	/**
	 * Runs the same fallback cascade on a caller-supplied parser and searcher. Here a
	 * ParseException or IOException in the first three stages abandons the remaining ones, and
	 * only the last stage catches its own parse error. An empty array, not null, comes back for
	 * null, blank or failed input.
	 */
	public static ScoreDoc[] search(String s, QueryParser qParser, IndexSearcher searcher, int hitsPerPage) {
		ScoreDoc hits[];
		if (s == null)
			return new ScoreDoc[0];
		s = s.trim();
		if (s.isEmpty())
			return new ScoreDoc[0];

		Query query = null;
		hits = null;
		try {
			query = qParser.parse(s);
			hits = searcher.search(query, hitsPerPage).scoreDocs;

			if (hits == null || hits.length == 0) { // retry with trailing
													// wildcard
				String sLow = clean(s) + '*';
				query = qParser.parse(sLow);
				hits = searcher.search(query, hitsPerPage).scoreDocs;

				if (hits == null || hits.length == 0) {
					sLow = '*' + clean(s) + '*';
					query = qParser.parse(sLow);
					hits = searcher.search(query, hitsPerPage).scoreDocs;

					if ((hits == null || hits.length == 0)) {
						if (isSimpleQuery(s)) {
							String[] l = s.split("\\s+");

							StringBuilder sb = new StringBuilder();
							int iSubWord = 0;
							for (String subWord : l) {
								if (iSubWord > 0)
									sb.append(" AND ");
								sb.append(subWord);
								iSubWord++;
							}

							try {
								query = qParser.parse(sb.toString());
								hits = searcher.search(query, hitsPerPage).scoreDocs;
							} catch (ParseException pe) {
							}
						}
					}
				}
			}
		} catch (ParseException | IOException pe) {
		}

		if (hits == null) {
			return new ScoreDoc[0];
		}

		return hits;

	}

	/**
	 * Same search cascade as searchElements, run on the resource index and resolved through the
	 * stored resource codes.
	 */
	public Collection<XBRLResource> searchResources(String s) {

		LinkedHashSet<XBRLResource> ret = new LinkedHashSet<>();

		if (s == null)
			return ret;
		s = s.trim();
		if (s.isEmpty())
			return ret;

		try {
			LCK_resources.lock();

			if (openResorcesReader()) {
				// A new searcher over the cached reader is used for this search only.
				IndexSearcher searcher = new IndexSearcher(resourcesReader);
				Query query = null;
				ScoreDoc hits[] = null;
				try {
					query = getQueryParserResources().parse(s);
					hits = searcher.search(query, hitsPerPage).scoreDocs;
				} catch (ParseException pe) {
				}

				if (hits == null || hits.length == 0) {
					String sLow = clean(s) + '*';
					try {
						query = getQueryParserResources().parse(sLow);
						hits = searcher.search(query, hitsPerPage).scoreDocs;
					} catch (ParseException pe) {
					}

					if (hits == null || hits.length == 0) {
						sLow = '*' + clean(s) + '*';
						try {
							query = getQueryParserResources().parse(sLow);
							hits = searcher.search(query, hitsPerPage).scoreDocs;
						} catch (ParseException pe) {
						}

						if ((hits == null || hits.length == 0)) {
							if (isSimpleQuery(s)) {
								String[] l = s.split("\\s+");

								StringBuilder sb = new StringBuilder();
								int iSubWord = 0;
								for (String subWord : l) {
									if (iSubWord > 0)
										sb.append(" AND ");
									sb.append(subWord);
									iSubWord++;
								}

								try {
									query = getQueryParserResources().parse(sb.toString());
									hits = searcher.search(query, hitsPerPage).scoreDocs;
								} catch (ParseException pe) {
								}
							}
						}
					}

				}
				if (hits != null)
					for (int iHit = 0; iHit < hits.length; iHit++) {
						int docId = hits[iHit].doc;
						Document d = searcher.doc(docId);
						// Codes are mapped back through currentDTS.getResource, and codes with no
						// resource there are dropped.
						XBRLResource[] res = toResources(d.getFields("resource"));
						if (res != null)
							for (XBRLResource ci : res) { // keeps search score
															// order
								ret.add(ci);
							}

					}
			}

		} catch (IOException e) {
			ExceptionDialog.showMessage(e);
		} finally {
			LCK_resources.unlock();
		}

		return ret;

	}

	/**
	 * Same search cascade on the fact index. Hits are resolved through htFacts, so only facts
	 * still in that map are returned.
	 */
	public Collection<XBRLFact> searchFacts(String s) {

		LinkedHashSet<XBRLFact> ret = new LinkedHashSet<>();

		if (s == null)
			return ret;
		s = s.trim();
		if (s.isEmpty())
			return ret;

		try {
			LCK_facts.lock();

			if (openFactsReader()) {

				Query query = null;
				ScoreDoc hits[] = null;
				try {
					// Facts are matched on the combined label text built by addFact: value,
					// concept label, element key, context id and unit id.
					QueryParser qParserFacts = getQueryParserFacts();
					query = qParserFacts.parse(s);
					hits = factsSearcher.search(query, hitsPerPage).scoreDocs;
				} catch (ParseException pe) {
				}

				if (hits == null || hits.length == 0) {
					String sLow = clean(s) + '*';
					try {
						query = getQueryParserFacts().parse(sLow);
						hits = factsSearcher.search(query, hitsPerPage).scoreDocs;
					} catch (ParseException pe) {
					}

					if (hits == null || hits.length == 0) {
						sLow = '*' + clean(s) + '*';
						try {
							query = getQueryParserFacts().parse(sLow);
							hits = factsSearcher.search(query, hitsPerPage).scoreDocs;
						} catch (ParseException pe) {
						}

						if ((hits == null || hits.length == 0)) {
							if (isSimpleQuery(s)) {
								String[] l = s.split("\\s+");

								StringBuilder sb = new StringBuilder();
								int iSubWord = 0;
								for (String subWord : l) {
									if (iSubWord > 0)
										sb.append(" AND ");
									sb.append(subWord);
									iSubWord++;
								}

								try {
									query = getQueryParserFacts().parse(sb.toString());
									hits = factsSearcher.search(query, hitsPerPage).scoreDocs;
								} catch (ParseException pe) {
								}
							}
						}
					}

				}
				if (hits != null)
					for (int iHit = 0; iHit < hits.length; iHit++) {
						int docId = hits[iHit].doc;
						Document d = factsSearcher.doc(docId);
						XBRLFact[] res = toFacts(d.getFields("fact"));
						if (res != null)
							for (XBRLFact ci : res) { // keeps search score
														// order
								ret.add(ci);
							}

					}
			}
		} catch (IOException e) {
			ExceptionDialog.showMessage(e);
		} finally {
			LCK_facts.unlock();
		}
		return ret;

	}

	/**
	 * Returns null without a current DTS, which makes all element hits vanish after clear.
	 */
	private XMLElementDefinition getElement(String elem) {
		if (currentDTS == null)
			return null;
		QName qn = XMLTools.qnameFromJClark(elem);
		return currentDTS.getConcept(qn);
	}

	private XBRLResource getResource(Number n) {
		if (currentDTS == null)
			return null;
		int val = n.intValue();
		return currentDTS.getResource(val);
	}

	/**
	 * Only facts added through addFact and not removed by delFact are found.
	 */
	private XBRLFact getFact(Number n) {
		int id = n.intValue();
		XBRLFact f = htFacts.get(id);
		return f;
	}

	/**
	 * Default field is label. AND as the default operator means every term must match. Leading
	 * wildcards must be allowed for the '*text*' fallback stage. The parser is built once with the
	 * analyzer of the first call.
	 */
	private QueryParser getQueryParserElements() {
		if (qParserElements == null) {
			qParserElements = new QueryParser("label", getAnalyzer());
			qParserElements.setAllowLeadingWildcard(true);
			qParserElements.setAnalyzeRangeTerms(false);
			qParserElements.setAutoGenerateMultiTermSynonymsPhraseQuery(true);
			qParserElements.setDefaultOperator(QueryParser.Operator.AND);
			qParserElements.setAutoGeneratePhraseQueries(true); // not default!
			qParserElements.setSplitOnWhitespace(true);
		}
		return qParserElements;
	}

	/**
	 * Configured the same way as the element parser, but over the resource index.
	 */
	private QueryParser getQueryParserResources() {
		if (qParserResources == null) {
			qParserResources = new QueryParser("label", getAnalyzer());
			qParserResources.setAllowLeadingWildcard(true);
			qParserResources.setAnalyzeRangeTerms(false);
			qParserResources.setAutoGenerateMultiTermSynonymsPhraseQuery(true);
			qParserResources.setDefaultOperator(QueryParser.Operator.AND);
			qParserResources.setAutoGeneratePhraseQueries(true); // not
																	// default!
			qParserResources.setSplitOnWhitespace(true);
		}
		return qParserResources;
	}

	/**
	 * Configured the same way again, for the fact index's combined label field.
	 */
	private QueryParser getQueryParserFacts() {
		if (qParserFacts == null) {
			qParserFacts = new QueryParser("label", getAnalyzer());
			qParserFacts.setAllowLeadingWildcard(true);
			qParserFacts.setAnalyzeRangeTerms(false);
			qParserFacts.setAutoGenerateMultiTermSynonymsPhraseQuery(true);
			qParserFacts.setDefaultOperator(QueryParser.Operator.AND);
			qParserFacts.setAutoGeneratePhraseQueries(true); // not default!
			qParserFacts.setSplitOnWhitespace(true);
		}
		return qParserFacts;
	}

	/**
	 * Checks whether the query consists only of lower-case letters and digits
	 * 
	 * @param s
	 *            query string
	 * @return true if consist simple query name
	 */
	private static boolean isSimpleQuery(String s) {
		if (s == null)
			return false;
		else
			for (char c : s.toCharArray())
				if (Character.isUpperCase(c) || !Character.isLetterOrDigit(c))
					return false;

		return true;
	}

	/**
	 * Duplicates collapse and unresolved keys are skipped, so the array can be empty but is null
	 * only for null input.
	 */
	private XMLElementDefinition[] toElementDefinitions(IndexableField[] fields) {
		if (fields == null)
			return null;
		LinkedHashSet<XMLElementDefinition> ret = new LinkedHashSet<>();
		for (int i = 0; i < fields.length; i++) {
			IndexableField field = fields[i];
			XMLElementDefinition ce = getElement(field.stringValue());
			if (ce != null)
				ret.add(ce);
		}

		return ret.toArray(new XMLElementDefinition[ret.size()]);
	}

	private XBRLResource[] toResources(IndexableField[] fields) {
		if (fields == null)
			return null;
		LinkedHashSet<XBRLResource> ret = new LinkedHashSet<>();

		for (int i = 0; i < fields.length; i++) {
			IndexableField field = fields[i];

			XBRLResource r = getResource(field.numericValue());
			if (r != null)
				ret.add(r);
		}
		return ret.toArray(new XBRLResource[ret.size()]);
	}

	private XBRLFact[] toFacts(IndexableField[] fields) {
		if (fields == null)
			return null;
		LinkedHashSet<XBRLFact> ret = new LinkedHashSet<>();

		for (int i = 0; i < fields.length; i++) {
			IndexableField field = fields[i];

			XBRLFact f = getFact(field.numericValue());

			if (f != null)
				ret.add(f);
		}
		return ret.toArray(new XBRLFact[ret.size()]);
	}

	/**
	 * Strips leading and trailing wildcard characters
	 */
	private static String clean(String s) {
		while (s.startsWith("*")) {
			s = s.substring(1);
		}

		while (s.endsWith("*")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	/**
	 * Only items and tuples are indexed; any other element definition is ignored silently.
	 */
	public void addConcept(XMLElementDefinition subjectElement) {

		if (!(subjectElement instanceof XBRLItem) && !(subjectElement instanceof XBRLTuple)) {
			return;
		}
		DTSContainer dts = subjectElement.getContainer();
		try {
			// Follows the 2003 concept-label arcs. Each target resource's extended link role is
			// recorded for resourceEnd, and its text is indexed with role, language and link base.
			if (dts.isArcroleTypeUsed("http://www.xbrl.org/2003/arcrole/concept-label")) {

				Iterable<XBRLRelationship> ri = (Iterable<XBRLRelationship>) (Iterable) GeneralIterable.asIterator(subjectElement.getFromRelationships(dts.getStaticArcroleTypeByURI("http://www.xbrl.org/2003/arcrole/concept-label")));

				for (XBRLRelationship rel : ri) {
					XMLFragment toXF = rel.getTo();
					if (toXF instanceof XBRLResource) {
						DTSBase db = ((XBRLResource) toXF).getDTSBase();
						hsExtendedLinksWithLabels.add(db.getRole());
						addLabel((XBRLResource) toXF, db, dts, subjectElement);
					}
				}
			}
			// The id and name documents are added even when the concept has no label arcs, so
			// every item or tuple is searchable.
			addConceptId(subjectElement);
			addConceptName(subjectElement);
		} catch (IOException e) {
			// An I/O failure stops the rest of this concept's documents, but earlier documents
			// stay indexed.
			log.error("addConcept", e);
		}

	}

	public void delConcept(XMLElementDefinition subjectElement) {
	}

	public void addResource(XBRLResource r) {
		// if not IO error
		try {
			// Label resources add their extended link to the selectable set, just as addConcept
			// does for arc targets.
			if (r instanceof XBRLLabelResource) {
				DTSBase db = r.getDTSBase();
				hsExtendedLinksWithLabels.add(db.getRole());
			}

			String lang = r.getLang();
			Document doc = new Document();
			// Text comes from getResourceText, so the indexed label may be a linked label, a
			// friendly name or prefix:localName.
			String label = getResourceText(r);
			TextField textField = new TextField("label", label, Field.Store.YES);
			doc.add(textField);
			// The language counter only grows for resources that have a language; others are found
			// through the unfiltered final lookup in getLabel.
			if (lang != null) {
				StringField langStringField = new StringField("lang", lang, Field.Store.YES);
				doc.add(langStringField);

				Integer nOfLang = resourceLabelsByLang.get(lang);
				if (nOfLang == null)
					nOfLang = new Integer(0);
				resourceLabelsByLang.put(lang, nOfLang + 1);
			}
			String sId = r.getId();
			if (sId != null) {
				// The id goes into a second label field, so it is searchable but never preferred
				// over the text by getLabelFromResultOfResoures.
				doc.add(new TextField("label", sId, Field.Store.YES));
			}
			// IntPoint supports exact-match queries but cannot be read back; the StoredField with
			// the same code is what searchResources reads from hits.
			doc.add(new IntPoint("resourcePoint", getResourceKey(r)));
			doc.add(new StoredField("resource", getResourceKey(r)));
			boolean opened = (wR == null);
			if (opened)
				openResourcesWriter();
			wR.addDocument(doc);
			hasResources = true;
			if (opened)
				closeResourcesWriter();
		} catch (IOException e) {
			log.error("addResource", e);
		}
	}

	/**
	 * Deletes by the same resourcePoint code that addResource wrote. I/O errors are ignored.
	 */
	public void delResource(XBRLResource r) {
		try {
			Query query = IntPoint.newExactQuery("resourcePoint", r.getCode());
			boolean opened = (wR == null);
			if (opened)
				openResourcesWriter();
			long ret = wR.deleteDocuments(query);
			if (ret > 1)
				log.debug(ret + " resources deleted?");
			if (opened)
				closeResourcesWriter();
		} catch (IOException e) {
		}
	}

	/**
	 * Opens a concepts batch. The lock stays held until conceptEnd, so conceptEnd must run on the
	 * same thread or the lock is never released.
	 */
	public void conceptStart() {
		LCK_concepts.lock();
		// Closing the reader forces the next query to open a fresh point-in-time view that
		// includes this batch.
		closeConceptsReader();
		openConceptsWriter();
	}

	/**
	 * Closing the writer commits the batch. The isHeldByCurrentThread check keeps a stray call
	 * without conceptStart from throwing.
	 */
	public void conceptEnd() {

		closeConceptsWriter();
		if (LCK_concepts.isHeldByCurrentThread()) {
			LCK_concepts.unlock();
		}

	}

	private void openConceptsWriter() {
		// The writer uses Lucene's default open mode, which appends to an existing index, so
		// documents accumulate across batches until clear drops the directory.
		configElements = new IndexWriterConfig(getAnalyzer());
		try {
			wE = new IndexWriter(getIndexElements(), configElements);
		} catch (IOException e) {
			log.error("LabelsProviderUI conceptStart", e);
		}

	}

	/**
	 * Closing also commits. The fields are cleared only when close succeeds.
	 */
	private void closeConceptsWriter() {
		if (wE != null) {
			try {
				wE.close();
				configElements = null;

				wE = null;
			} catch (IOException e) {
				log.error("conceptEnd - close", e);
			}
		}
	}

	/**
	 * Returns false before the first concept document, since there is no commit to open yet. A
	 * reader that is already open is reused as is.
	 */
	private boolean openConceptsReader() {
		if (!hasConcepts)
			return false;

		if (conceptsReader == null) {
			try {
				conceptsReader = DirectoryReader.open(getIndexElements());
				conceptsSearcher = new IndexSearcher(conceptsReader);
			} catch (IOException e) {
				log.error("conceptsReader - open", e);
				return false;
			}

		}

		return true;
	}

	private void closeConceptsReader() {
		if (conceptsReader != null) {

			try {
				conceptsReader.close();
				conceptsReader = null;
				conceptsSearcher = null;
			} catch (IOException e) {
				log.error("conceptsReader - close", e);
			}
		}

	}

	/**
	 * Opens a resources batch; the lock stays held until resourceEnd on the same thread.
	 */
	public void resourceStart() {
		LCK_resources.lock();
		closeResorcesReader();
		openResourcesWriter();

	}

	/**
	 * Besides committing, this freezes the extended links collected so far. Concept label lookup
	 * needs that array, and links added after this call only count after the next resourceEnd.
	 */
	public void resourceEnd() {

		closeResourcesWriter();
		if (LCK_resources.isHeldByCurrentThread()) {
			LCK_resources.unlock();
		}

		selectedExLinksForLabels = new XBRLRoleType[hsExtendedLinksWithLabels.size()];
		int i = 0;
		for (XBRLRoleType et : hsExtendedLinksWithLabels) {
			selectedExLinksForLabels[i] = et;
			i++;
		}

		// Resets the default role to the standard label role, or clears it when no DTS is set.
		if (currentDTS != null)
			setLabelRole(currentDTS.getStaticRoleTypeByURI("http://www.xbrl.org/2003/role/label"));
		else
			setLabelRole(null);

	}

	/**
	 * A fresh config per writer, as for the concepts writer.
	 */
	private void openResourcesWriter() {
		configResources = new IndexWriterConfig(getAnalyzer());
		try {
			wR = new IndexWriter(getIndexResources(), configResources);
		} catch (IOException e) {
			log.error("LabelsProviderUI resourceStart", e);
		}

	}

	private void closeResourcesWriter() {
		if (wR != null) {
			try {
				wR.close();
				configResources = null;

				wR = null;
			} catch (IOException e) {
				log.error("resourceEnd - close", e);
			}
		}

	}

	/**
	 * Returns false until a resource document exists, and then reuses the cached reader and
	 * searcher.
	 */
	private boolean openResorcesReader() {
		if (!hasResources)
			return false;

		if (resourcesReader == null) {
			try {
				resourcesReader = DirectoryReader.open(getIndexResources());
				resourcesSearcher = new IndexSearcher(resourcesReader);
			} catch (IOException e) {
				log.error("resourcesReader - open", e);
				return false;
			}

		}
		return true;
	}

	private void closeResorcesReader() {
		if (resourcesReader != null) {

			try {
				resourcesReader.close();
				resourcesReader = null;
			} catch (IOException e) {
				log.error("resourcesReader - close", e);
			}
		}

	}

	/**
	 * Opens a facts batch; the lock stays held until factsEnd on the same thread.
	 */
	public void factsStart() {
		LCK_facts.lock();
		closeFactsReader();
		openFactsWriter();
	}

	/**
	 * Commits the facts batch and releases the lock if this thread holds it.
	 */
	public void factsEnd() {

		closeFactsWriter();
		if (LCK_facts.isHeldByCurrentThread()) {
			LCK_facts.unlock();
		}
	}

	private void openFactsWriter() {
		configFacts = new IndexWriterConfig(getAnalyzer());
		try {
			wF = new IndexWriter(getIndexFacts(), configFacts);
		} catch (IOException e) {
			log.error("LabelsProviderUI factsStart", e);
		}

	}

	private void closeFactsWriter() {
		if (wF != null) {
			try {
				wF.close();
				configFacts = null;

				wF = null;
			} catch (IOException e) {
				log.error("factsEnd - close", e);
			}
		}

	}

	private void closeFactsReader() {
		if (factsReader != null) {

			try {
				factsReader.close();
				factsReader = null;
				factsSearcher = null;
			} catch (IOException e) {
				log.error("factsReader - close", e);
			}
		}

	}

	/**
	 * Returns false until addFact has run, so searchFacts returns an empty result on an empty
	 * index.
	 */
	private boolean openFactsReader() {
		if (!hasFacts)
			return false;
		if (factsReader == null) {
			try {
				factsReader = DirectoryReader.open(getIndexFacts());
				factsSearcher = new IndexSearcher(factsReader);
			} catch (IOException e) {
				log.error("factsReader - open", e);
				return false;
			}

		}
		return true;

	}

	/**
	 * Removes the fact from htFacts first, so a search that still finds its document cannot
	 * resolve it. The matching index documents are then deleted by factPoint, and I/O errors are
	 * ignored.
	 */
	public void delFact(XBRLFact f) {
		int val = getFactKey(f);
		htFacts.remove(val);

		try {
			Query query = IntPoint.newExactQuery("factPoint", f.getCode());
			boolean opened = (wF == null);
			if (opened)
				openFactsWriter();
			long ret = wF.deleteDocuments(query);
			if (ret > 1)
				log.debug(ret + " facts deleted?");
			if (opened)
				closeFactsWriter();
		} catch (IOException e) {
		}

	}

	/**
	 * Registers the fact in htFacts for later resolution, then builds one document whose label
	 * field joins, with spaces: the trimmed value, the concept label if any, the element key, the
	 * context id and, for numeric facts, the unit id.
	 */
	public void addFact(XBRLFact f) {
		try {
			int val = getFactKey(f);

			htFacts.put(val, f);

			String val2 = null;
			StringBuilder labelData = new StringBuilder();

			Document doc = new Document();
			val2 = f.getStringValue().trim();
			labelData.append(val2);
			TextField textField = new TextField("value", val2, Field.Store.YES);
			doc.add(textField);

			String element = getElementKey(f.getElementDefinition());
			StringField conceptStringField = new StringField("concept", element, Field.Store.YES);
			doc.add(conceptStringField);// for mandatory providing

			// Takes the concepts lock and may switch the DTS, so concept labels should be indexed
			// before facts to get real labels rather than qualified names.
			val2 = getLabel(f.getElementDefinition());
			if (val2 != null) {
				labelData.append(' ');
				labelData.append(val2);
			}
			labelData.append(' ');
			labelData.append(element);

			StringField contextStringField = null;
			StringField unitStringField = null;
			if (f instanceof XBRLFactItem) {
				val2 = ((XBRLFactItem) f).getContext().getId();
				contextStringField = new StringField("context", val2, Field.Store.YES);
				doc.add(contextStringField);
				labelData.append(' ');
				labelData.append(val2);
				if (f instanceof XBRLFactNumeric) {
					val2 = ((XBRLFactNumeric) f).getUnit().getId();
					unitStringField = new StringField("context", val2, Field.Store.YES);
					doc.add(unitStringField);
					labelData.append(' ');
					labelData.append(val2);
				}
			}
			// factPoint serves delFact's exact query, and the stored fact code is what searchFacts
			// reads back.
			doc.add(new IntPoint("factPoint", val));
			doc.add(new StoredField("fact", val));

			TextField labelTextField = new TextField("label", labelData.toString(), Field.Store.YES);
			doc.add(labelTextField);

			boolean opened = (wF == null);
			if (opened) {
				openFactsWriter();
			}
			// Any earlier document for the same fact stays unless delFact or reindexFact removed
			// it first.
			wF.addDocument(doc);
			hasFacts = true;
			if (opened)
				closeFactsWriter();
		} catch (IOException e) {
			log.error("addFact", e);
		}
	}

	/**
	 * The fact's code is its key both in htFacts and in the factPoint and fact index fields.
	 */
	private int getFactKey(XBRLFact f) {
		return f.getCode();
	}

	/**
	 * Deleting before adding leaves one document per fact with its current values and label; each
	 * step opens its own writer if no batch is open.
	 */
	public void reindexFact(XBRLFact f) {
		delFact(f);
		addFact(f);
	}
}
