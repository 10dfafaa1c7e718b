/* Stand-in for the processing library's table linkbase part: an aspect node (table:aspectNode), an open node of a breakdown. */
package com.elbeno.xbrl.om.table.definition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.formula.filters.XBRLFormulaFilter;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.table.XBRLFilterUse;
import com.elbeno.xbrl.om.table.XBRLTableProcessor;
import com.elbeno.xbrl.om.table.structural.Aspect;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

/**
 * An open node: it stands for the values of one aspect (concept, unit, entity identifier,
 * period or a dimension) that the facts of the report have; the layout gives one header per value.
 */
public class XBRLAspectNode extends XBRLDefinitionNode {

	public static final QName includeUnreportedValue = new QName("includeUnreportedValue");
	private static final QName typedDomainRef = new QName("http://xbrl.org/2005/xbrldt", "typedDomainRef");

	public XBRLAspectNode(DTSContainer container) {
		super(container);
	}

	private XMLFragment aspectElement() {
		for (XMLFragment c : getChildren())
			if (XBRLTableProcessor.TABLE_NS.equals(c.getNodeName().getNamespaceURI()) && c.getNodeName().getLocalPart().endsWith("Aspect"))
				return c;
		return null;
	}

	/** The bit of the aspect the node opens. */
	@Override
	public long getAspects() {
		XMLFragment a = aspectElement();
		if (a == null)
			return 0;
		switch (a.getNodeName().getLocalPart()) {
		case "conceptAspect":
			return Aspect.CONCEPT;
		case "unitAspect":
			return Aspect.UNIT;
		case "entityIdentifierAspect":
			return Aspect.ENTITY;
		case "periodAspect":
			return Aspect.PERIOD;
		case "dimensionAspect":
			return Aspect.DIMENSION;
		default:
			return 0;
		}
	}

	/** The dimension of a dimension aspect node, else null. */
	public QName getDimension() {
		XMLFragment a = aspectElement();
		return a != null && "dimensionAspect".equals(a.getNodeName().getLocalPart()) ? a.getQNameValue() : null;
	}

	/** Whether a dimension aspect node also has a header for the facts without a value for the dimension. */
	public boolean isIncludeUnreportedValue() {
		XMLFragment a = aspectElement();
		String v = a == null ? null : a.getAttributeValue(includeUnreportedValue);
		return v != null && ("true".equals(v.trim()) || "1".equals(v.trim()));
	}

	/** Whether the dimension is a typed dimension (its declaration has xbrldt:typedDomainRef). */
	public boolean isTypedDimension() {
		QName d = getDimension();
		XMLElementDefinition c = d == null ? null : getContainer().getConcept(d);
		return c != null && c.getAttributeValue(typedDomainRef) != null;
	}

	/** The filters of the node (aspect-node-filter relationships), by order. */
	public Iterator<XBRLFilterUse> getFilters() {
		List<XBRLFilterUse> l = new ArrayList<XBRLFilterUse>();
		for (XBRLRelationship r : getFromRelationships(getContainer().getStaticArcroleTypeByURI(XBRLTableProcessor.ARCROLE_ASPECT_NODE_FILTER), null,
				XBRLRelationship.OrderComparator2))
			if (r.getTo() instanceof XBRLFormulaFilter)
				l.add(new XBRLFilterUse(r));
		return l.iterator();
	}

	/** Finds the value of the node's dimension on laid-out headers. */
	public XBRLDimensionAspectResolver getDimensionAspectResolver() {
		return new XBRLDimensionAspectResolver(this);
	}

	/**
	 * The open aspect of the node for a layout; values are the aspect values the node was laid
	 * out with (XBRLPeriod for a period node, XBRLEntity for an entity node).
	 */
	@SuppressWarnings("unchecked")
	public Aspect createAspect(List<?> values) {
		switch ((int) getAspects()) {
		case Aspect.DIMENSION:
			return isTypedDimension() ? new TypedDimensionAspectNode(this) : new ExplicitDimensionAspectNode(this);
		case Aspect.PERIOD:
			return new PeriodAspectNode(this, (List<XBRLPeriod>) values);
		case Aspect.ENTITY:
			return new EntityIdentifierAspectNode(this, (List<XBRLEntity>) values);
		default:
			return new Aspect() {
				@Override
				public String toString() {
					return getResourceIdentifier(XBRLAspectNode.this);
				}
			};
		}
	}
}
