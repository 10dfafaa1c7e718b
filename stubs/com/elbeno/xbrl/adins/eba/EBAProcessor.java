/* Stand-in for the processing library's EBA add-in: the filing indicators of a report and the tables they select. */
package com.elbeno.xbrl.adins.eba;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLPlugInProcessor;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactTuple;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLInstanceRootNode;
import com.elbeno.xbrl.om.table.definition.XBRLTable;
import com.elbeno.xbrl.om.taxonomy.XBRLTuple;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

/**
 * The "EBA" processor of a DTS. A report of an EBA (Eurofiling) taxonomy says which templates it
 * holds with filing indicators: find:filingIndicator items, each with a template code as value,
 * inside the find:fIndicators tuple; find:filed="false" marks a template as not filed. A table is
 * tied to its code by a label of the filing-indicator-code role on the table or on a table group
 * above it (group-table relationships).
 */
public class EBAProcessor implements XBRLPlugInProcessor {

	/** The namespace of the filing indicators. */
	public static final String FIND = "http://www.eurofiling.info/xbrl/ext/filing-indicators";

	/** The filing indicator item. */
	public static final QName filingIndicatorItem = new QName(FIND, "filingIndicator", "find");

	/** The tuple that holds the filing indicators. */
	public static final QName filingIndicatorsTuple = new QName(FIND, "fIndicators", "find");

	/** The attribute of a filing indicator that says whether the template is filed. */
	public static final QName filed = new QName(FIND, "filed", "find");

	/** The label role that gives the filing indicator code of a table or table group. */
	public static final String ROLE_FILING_INDICATOR_CODE = "http://www.eurofiling.info/xbrl/role/filing-indicator-code";

	/** The arcrole from a table group to its tables (or sub-groups). */
	public static final String ARCROLE_GROUP_TABLE = "http://www.eurofiling.info/xbrl/arcrole/group-table";

	private static final String ARCROLE_ELEMENT_LABEL = "http://xbrl.org/arcrole/2008/element-label";

	private static final QName XLINK_ROLE = new QName(XMLFragment.XLINK, "role");

	/** How a filing indicator is written to the report. */
	public enum FilingSerializationMode {
		/** Written without the filed attribute (the template is filed). */
		INCLUDE,
		/** Written with filed="true". */
		INCLUDEFORCE,
		/** Not written. */
		EXCLUDE,
		/** Written with filed="false" (the template is not filed). */
		EXCLUDEFORCE
	}

	private final DTSContainer container;

	private XBRLInstance instance;

	public EBAProcessor(DTSContainer container) {
		this.container = container;
	}

	public DTSContainer getContainer() {
		return container;
	}

	@Override
	public String getName() {
		return "EBA";
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	/** Whether the DTS declares the filing indicator item. */
	public boolean isEBATaxonomy() {
		return container.getConcept(filingIndicatorItem) != null;
	}

	/** The report the filing indicators are read from, or null. */
	public XBRLInstance getInstance() {
		return instance;
	}

	/** Sets the report to work on; answers the one set before. */
	public XBRLInstance setInstance(XBRLInstance instance) {
		XBRLInstance old = this.instance;
		this.instance = instance;
		return old;
	}

	/**
	 * The find:fIndicators tuple of the report. When the report has none it is added (empty) at
	 * the end of the report; null without a report or when the DTS does not declare the tuple.
	 */
	public XBRLFactTuple getFilingIndicatorsTuple() {
		if (instance == null)
			return null;
		XBRLInstanceRootNode root = instance.getInstanceRootNode();
		for (Iterator<XBRLFactTuple> it = root.getTuples(); it.hasNext();) {
			XBRLFactTuple t = it.next();
			if (isName(t.getNodeName(), filingIndicatorsTuple))
				return t;
		}
		XMLElementDefinition c = container.getConcept(filingIndicatorsTuple);
		if (!(c instanceof XBRLTuple))
			return null;
		return XBRLFact.createTupleInstance(root, (XBRLTuple) c, true);
	}

	/**
	 * Whether a table is selected by the filing indicators of the report: its code is filed (an
	 * indicator without filed="false"). Without a report, without indicators or for a table with no
	 * code every table is selected.
	 */
	public boolean isTableSelected(XBRLTable table) {
		Set<String> codes = getCodes(table);
		if (codes.isEmpty() || instance == null)
			return true;
		Set<String> filedCodes = new HashSet<String>();
		boolean any = false;
		for (Iterator<XBRLFactTuple> it = instance.getInstanceRootNode().getTuples(); it.hasNext();) {
			XBRLFactTuple t = it.next();
			if (!isName(t.getNodeName(), filingIndicatorsTuple))
				continue;
			for (Iterator<XBRLFact> fi = t.iterator(); fi.hasNext();) {
				XBRLFact f = fi.next();
				if (!isName(f.getNodeName(), filingIndicatorItem))
					continue;
				any = true;
				String v = f.getAttributeValue(filed);
				if (v != null && ("false".equals(v.trim()) || "0".equals(v.trim())))
					continue;
				String code = f.getStringValue();
				if (code != null)
					filedCodes.add(code.trim());
			}
		}
		if (!any)
			return true;
		for (String c : codes)
			if (filedCodes.contains(c))
				return true;
		return false;
	}

	/** The filing indicator codes of a table: its own, else those of the groups above it. */
	private Set<String> getCodes(XBRLTable table) {
		Set<String> codes = new HashSet<String>();
		Set<XMLFragment> seen = new HashSet<XMLFragment>();
		collectCodes(table, codes, seen);
		return codes;
	}

	private void collectCodes(XMLFragment node, Set<String> codes, Set<XMLFragment> seen) {
		if (node == null || !seen.add(node))
			return;
		for (Iterator<XBRLRelationship> it = node.getFromRelationships(container.getStaticArcroleTypeByURI(ARCROLE_ELEMENT_LABEL)); it.hasNext();) {
			XMLFragment label = it.next().getTo();
			if (label == null)
				continue;
			String role = label.getAttributeValue(XLINK_ROLE);
			String code = label.getStringValue();
			if (role != null && ROLE_FILING_INDICATOR_CODE.equals(role.trim()) && code != null && !code.trim().isEmpty())
				codes.add(code.trim());
		}
		if (!codes.isEmpty())
			return;
		for (Iterator<XBRLRelationship> it = node.getToRelationships(container.getStaticArcroleTypeByURI(ARCROLE_GROUP_TABLE)); it.hasNext();)
			collectCodes(it.next().getFrom(), codes, seen);
	}

	private static boolean isName(QName a, QName b) {
		return a != null && a.getLocalPart().equals(b.getLocalPart()) && a.getNamespaceURI().equals(b.getNamespaceURI());
	}
}
