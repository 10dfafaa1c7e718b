/* Stand-in for the processing library's table linkbase part: the processor that lists the tables of a DTS and writes their table model. */
package com.elbeno.xbrl.om.table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLPlugInProcessor;
import com.elbeno.xbrl.om.XMLDocumentImpl;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.XBRLExtendedLink;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.formula.functions.errors.XFException;
import com.elbeno.xbrl.om.table.definition.XBRLTable;
import com.elbeno.xbrl.om.table.errors.XTValidationException;
import com.elbeno.xbrl.om.table.structural.XBRLStructuralTable;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;

/**
 * The Table Linkbase 1.0 processor of a DTS (registered as "XBRLTable"). The tables are the
 * table:table resources of the DTS's generic links.
 */
public class XBRLTableProcessor implements XBRLPlugInProcessor {

	public static final String TABLE_NS = "http://xbrl.org/2014/table";
	public static final String MODEL_NS = "http://xbrl.org/2014/table/model";
	public static final String ARCROLE_TABLE_BREAKDOWN = "http://xbrl.org/arcrole/2014/table-breakdown";
	public static final String ARCROLE_BREAKDOWN_TREE = "http://xbrl.org/arcrole/2014/breakdown-tree";
	public static final String ARCROLE_DEFINITION_NODE_SUBTREE = "http://xbrl.org/arcrole/2014/definition-node-subtree";
	public static final String ARCROLE_ASPECT_NODE_FILTER = "http://xbrl.org/arcrole/2014/aspect-node-filter";

	private final DTSContainer dts;

	public XBRLTableProcessor(DTSContainer dts) {
		this.dts = dts;
	}

	@Override
	public String getName() {
		return "XBRLTable";
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	/** The tables of the DTS, in the order their resources were read. */
	public Iterator<XBRLTable> getTables() {
		List<XBRLTable> l = new ArrayList<XBRLTable>();
		for (XBRLResource r : dts.getResources())
			if (r instanceof XBRLTable && !r.isDead())
				l.add((XBRLTable) r);
		return l.iterator();
	}

	/** The tables defined in generic links of a role. */
	public Iterator<XBRLTable> getTables(XBRLRoleType role) {
		List<XBRLTable> l = new ArrayList<XBRLTable>();
		for (Iterator<XBRLTable> it = getTables(); it.hasNext();) {
			XBRLTable t = it.next();
			XBRLExtendedLink link = t.getParentXBRL();
			if (link != null && link.getRoleType() == role)
				l.add(t);
		}
		return l.iterator();
	}

	public XBRLArcroleType getTableBreakdownArcroleType() {
		return dts.getStaticArcroleTypeByURI(ARCROLE_TABLE_BREAKDOWN);
	}

	/**
	 * The table model (http://xbrl.org/2014/table/model) of a table: the headers and cells of
	 * the layouts of its table set, as laid out last.
	 */
	public XMLDocumentImpl createModel(XBRLTable table) throws XFException, XTValidationException {
		XMLDocumentImpl doc = new XMLDocumentImpl();
		doc.addComment(" Table model of " + XBRLResource.getResourceIdentifier(table) + " ");
		XMLFragment root = new XMLFragment(dts, new QName(MODEL_NS, "tableModel", ""));
		XMLFragment set = new XMLFragment(dts, new QName(MODEL_NS, "tableSet", ""));
		root.addChild(set);
		for (XBRLStructuralTable st : table.getTableSet())
			set.addChild(st.getLayoutTable().toModel());
		doc.setDocumentElement(root);
		return doc;
	}
}
