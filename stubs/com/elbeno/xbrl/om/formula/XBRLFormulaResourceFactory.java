/* Stand-in for the processing library's formula part: the model classes of formula linkbase resources. */
package com.elbeno.xbrl.om.formula;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.assertions.XBRLConsistencyAssertion;
import com.elbeno.xbrl.om.assertions.XBRLExistenceAssertion;
import com.elbeno.xbrl.om.assertions.XBRLValueAssertion;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.formula.filters.XBRLConceptNameFilter;
import com.elbeno.xbrl.om.formula.filters.XBRLExplicitDimensionFilter;
import com.elbeno.xbrl.om.formula.filters.XBRLGeneralFilter;
import com.elbeno.xbrl.om.formula.filters.XBRLTypedDimensionFilter;

import net.sf.saxon.s9api.XdmNode;

/** Makes the model object of a formula resource element, for the linkbase loader. */
public class XBRLFormulaResourceFactory {

	private XBRLFormulaResourceFactory() {
	}

	/**
	 * An empty model object of the class for the resource element (it is then read from the
	 * element), or null when the element is not a formula resource.
	 */
	public static XBRLResource create(DTSContainer dts, XdmNode element) {
		String ns = element.getNodeName().getNamespaceURI();
		String ln = element.getNodeName().getLocalName();
		switch (ns + " " + ln) {
		case XBRLValueAssertion.NS + " valueAssertion":
			return new XBRLValueAssertion(dts);
		case XBRLExistenceAssertion.NS + " existenceAssertion":
			return new XBRLExistenceAssertion(dts);
		case XBRLConsistencyAssertion.NS + " consistencyAssertion":
			return new XBRLConsistencyAssertion(dts);
		case XBRLFormula.NS + " formula":
			return new XBRLFormula(dts);
		case XBRLVariableResource.NS + " factVariable":
			return new XBRLFactVariable(dts);
		case XBRLVariableResource.NS + " generalVariable":
			return new XBRLGeneralVariable(dts);
		case XBRLVariableResource.NS + " parameter":
			return new XBRLParameter(dts);
		case XBRLVariableResource.NS + " precondition":
			return new XBRLPrecondition(dts);
		case XBRLConceptNameFilter.NS + " conceptName":
			return new XBRLConceptNameFilter(dts);
		case XBRLExplicitDimensionFilter.NS + " explicitDimension":
			return new XBRLExplicitDimensionFilter(dts);
		case XBRLExplicitDimensionFilter.NS + " typedDimension":
			return new XBRLTypedDimensionFilter(dts);
		case XBRLGeneralFilter.NS + " general":
			return new XBRLGeneralFilter(dts);
		default:
			return null;
		}
	}
}
