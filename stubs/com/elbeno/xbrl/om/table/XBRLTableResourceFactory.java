/* Stand-in for the processing library's table linkbase part: the model classes of the table resources. */
package com.elbeno.xbrl.om.table;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.table.definition.XBRLAspectNode;
import com.elbeno.xbrl.om.table.definition.XBRLBreakdown;
import com.elbeno.xbrl.om.table.definition.XBRLRuleNode;
import com.elbeno.xbrl.om.table.definition.XBRLTable;

import net.sf.saxon.s9api.XdmNode;

/** Makes the model object of a resource of the table linkbase namespace while a link is read. */
public class XBRLTableResourceFactory {

	private XBRLTableResourceFactory() {
	}

	/** The table model object for a table, breakdown, rule node or aspect node element; null for other elements. */
	public static XBRLResource create(DTSContainer dts, XdmNode element) {
		if (!XBRLTableProcessor.TABLE_NS.equals(element.getNodeName().getNamespaceURI()))
			return null;
		switch (element.getNodeName().getLocalName()) {
		case "table":
			return new XBRLTable(dts);
		case "breakdown":
			return new XBRLBreakdown(dts);
		case "ruleNode":
			return new XBRLRuleNode(dts);
		case "aspectNode":
			return new XBRLAspectNode(dts);
		default:
			return null;
		}
	}
}
