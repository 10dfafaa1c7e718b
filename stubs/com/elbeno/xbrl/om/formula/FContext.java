/* Stand-in for the processing library's formula part: a context seen as aspects (dimension values in segment and scenario). */
package com.elbeno.xbrl.om.formula;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLDimensionsContainer;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLScenario;
import com.elbeno.xbrl.om.instance.XBRLSegment;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.rs.lic.LicenseVerificationException;

/**
 * The aspects of a context (for a concept, which may be null): its dimension values
 * (xbrldi:explicitMember / xbrldi:typedMember elements) by dimension, in the segment or the
 * scenario, and the other content of both. Dimension values can be changed and new segment,
 * scenario or context objects built from the result.
 */
public class FContext {

	/** The container numbers of {@link #setDimension} and {@link #getXBRLContext}. */
	public static final int SEGMENT = 3;
	public static final int SCENARIO = 4;

	private static final QName DIMENSION = new QName("dimension");

	private final XBRLContext context;
	private final Map<QName, XMLFragment> segmentDimensions = new LinkedHashMap<>();
	private final Map<QName, XMLFragment> scenarioDimensions = new LinkedHashMap<>();
	private final List<XMLFragment> segmentOther = new ArrayList<>();
	private final List<XMLFragment> scenarioOther = new ArrayList<>();

	public FContext(XMLElementDefinition concept, XBRLContext context) {
		this.context = context;
		if (context.getEntity() != null)
			read(context.getEntity().getSegment(), segmentDimensions, segmentOther);
		read(context.getScenario(), scenarioDimensions, scenarioOther);
	}

	private static void read(XBRLDimensionsContainer c, Map<QName, XMLFragment> dims, List<XMLFragment> other) {
		if (c == null)
			return;
		for (Iterator<XMLFragment> it = c.getContent(); it.hasNext();) {
			XMLFragment f = it.next();
			if (FormulaFact.XBRLDI.equals(f.getNodeName().getNamespaceURI()) && f.getAttributeValue(DIMENSION) != null)
				dims.put(f.getAttributeQNameValue(DIMENSION), f);
			else
				other.add(f);
		}
	}

	/** The dimensions with a value in the segment or the scenario. */
	public Collection<QName> getDimensions() {
		Collection<QName> l = new LinkedHashSet<>(segmentDimensions.keySet());
		l.addAll(scenarioDimensions.keySet());
		return l;
	}

	/** The xbrldi:explicitMember or xbrldi:typedMember of a dimension, or null. */
	public XMLFragment getDimension(QName dimension) {
		XMLFragment f = segmentDimensions.get(dimension);
		return f != null ? f : scenarioDimensions.get(dimension);
	}

	/**
	 * Sets the value of a dimension (an xbrldi member element; null removes it) in the segment
	 * ({@link #SEGMENT}) or the scenario ({@link #SCENARIO}).
	 */
	public void setDimension(QName dimension, XMLFragment value, int container) {
		segmentDimensions.remove(dimension);
		scenarioDimensions.remove(dimension);
		if (value == null)
			return;
		if (container == SEGMENT)
			segmentDimensions.put(dimension, value);
		else if (container == SCENARIO)
			scenarioDimensions.put(dimension, value);
	}

	/**
	 * A new segment ({@link #SEGMENT}) or scenario ({@link #SCENARIO}) with the current
	 * content (null when it would be empty), or for any other number a new context with the
	 * entity, period, segment and scenario. The licence exception is declared for the
	 * dimensions processor; this model checks no licence.
	 */
	public Object getXBRLContext(int which) throws LicenseVerificationException {
		DTSContainer dts = context.getContainer();
		if (which == SEGMENT)
			return build(XBRLSegment.make(dts), segmentOther, segmentDimensions);
		if (which == SCENARIO)
			return build(XBRLScenario.make(dts), scenarioOther, scenarioDimensions);
		XBRLEntity e = context.getEntity();
		XBRLSegment s = (XBRLSegment) build(XBRLSegment.make(dts), segmentOther, segmentDimensions);
		XBRLEntity entity = new XBRLEntity(dts, e == null ? null : e.getScheme(), e == null ? null : e.getIdentifier(), s);
		return new XBRLContext(dts, entity, context.getPeriod() == null ? null : context.getPeriod().clone(dts),
				(XBRLScenario) build(XBRLScenario.make(dts), scenarioOther, scenarioDimensions));
	}

	private static XBRLDimensionsContainer build(XBRLDimensionsContainer c, List<XMLFragment> other, Map<QName, XMLFragment> dims) {
		for (XMLFragment f : other)
			c.addContent(copy(c.getContainer(), f));
		for (XMLFragment f : dims.values())
			c.addContent(copy(c.getContainer(), f));
		return c.getNumberOfElements() == 0 ? null : c;
	}

	/** A deep copy of an element (so the original keeps its place). */
	static XMLFragment copy(DTSContainer dts, XMLFragment f) {
		XMLFragment n = new XMLFragment(dts, f.getNodeName());
		if (f.getXdmNode() != null)
			for (net.sf.saxon.s9api.XdmSequenceIterator it = f.getXdmNode().axisIterator(net.sf.saxon.s9api.Axis.NAMESPACE); it.hasNext();) {
				net.sf.saxon.s9api.XdmNode ns = (net.sf.saxon.s9api.XdmNode) it.next();
				String prefix = ns.getNodeName() == null ? "" : ns.getNodeName().getLocalName();
				if (!"xml".equals(prefix))
					n.getNamespaces().put(prefix, ns.getStringValue());
			}
		n.getNamespaces().putAll(f.getInScopeNamespaces());
		n.getAttributes().putAll(f.getAttributes());
		if (f.getNumberOfElements() == 0)
			n.setValue(f.getStringValue());
		for (XMLFragment c : f.getChildren())
			n.addChild(copy(dts, c));
		return n;
	}
}
