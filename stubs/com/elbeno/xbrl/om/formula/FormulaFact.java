/* Stand-in for the processing library's formula part: an instance fact seen through its aspects. */
package com.elbeno.xbrl.om.formula;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLDimensionsContainer;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLXSDTypeDefinition;

import net.sf.saxon.s9api.ItemType;
import net.sf.saxon.s9api.ItemTypeFactory;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmEmptySequence;
import net.sf.saxon.s9api.XdmValue;

/**
 * An item of an instance with its aspect values (concept, location, entity identifier, period,
 * unit, dimensions, other segment and scenario content) and its value as a typed atomic value
 * (the built-in XML Schema type its concept's type derives from).
 */
public class FormulaFact {

	public static final String XS = "http://www.w3.org/2001/XMLSchema";
	public static final String XBRLDI = "http://xbrl.org/2006/xbrldi";

	public static final String CONCEPT = "concept";
	public static final String LOCATION = "location";
	public static final String ENTITY = "entityIdentifier";
	public static final String PERIOD = "period";
	public static final String UNIT = "unit";
	public static final String SEGMENT = "segment";
	public static final String SCENARIO = "scenario";
	/** Prefix of a dimension aspect name, followed by the dimension in {ns}local form. */
	public static final String DIMENSION = "dimension:";

	private final XBRLFactItem item;
	private final Map<String, Object> aspects = new LinkedHashMap<>();
	private final Map<QName, XMLFragment> dimensionValues = new LinkedHashMap<>();
	private XdmValue value;

	/**
	 * @param dimensional whether dimensions are aspects of their own (dimensional aspect model);
	 *            otherwise the whole segment and scenario are
	 */
	public FormulaFact(XBRLFactItem item, boolean dimensional) {
		this.item = item;
		aspects.put(CONCEPT, item.getNodeName());
		aspects.put(LOCATION, item.getParentXBRLFactsList());
		XBRLContext c = item.getContext();
		if (c != null) {
			aspects.put(ENTITY, c.getEntity() == null ? null : c.getEntity().getScheme() + " " + c.getEntity().getIdentifier());
			aspects.put(PERIOD, c.getPeriod() == null ? null : periodKey(c));
			readContainer(SEGMENT, c.getEntity() == null ? null : c.getEntity().getSegment(), dimensional);
			readContainer(SCENARIO, c.getScenario(), dimensional);
		}
		if (item instanceof XBRLFactNumeric)
			aspects.put(UNIT, unitKey(((XBRLFactNumeric) item).getUnit()));
	}

	private static String periodKey(XBRLContext c) {
		com.elbeno.xbrl.om.instance.XBRLPeriod p = c.getPeriod();
		if (p.isForever())
			return "forever";
		if (p.isInstant())
			return "instant " + p.getRawDate(com.elbeno.xbrl.om.instance.XBRLPeriod.INSTANT).trim();
		return "duration " + p.getRawDate(com.elbeno.xbrl.om.instance.XBRLPeriod.START).trim() + " "
				+ p.getRawDate(com.elbeno.xbrl.om.instance.XBRLPeriod.END).trim();
	}

	/** Sorted measures, "numerator/denominator"; null without a unit. */
	static String unitKey(XBRLUnit u) {
		if (u == null)
			return null;
		Set<String> n = new TreeSet<>();
		Set<String> d = new TreeSet<>();
		for (QName q : u.getNumerator())
			n.add(q.toString());
		for (QName q : u.getDenominator())
			d.add(q.toString());
		return n + "/" + d;
	}

	private void readContainer(String aspect, XBRLDimensionsContainer cont, boolean dimensional) {
		List<String> other = new ArrayList<>();
		if (cont != null)
			for (Iterator<XMLFragment> it = cont.getContent(); it.hasNext();) {
				XMLFragment f = it.next();
				QName n = f.getNodeName();
				boolean dim = XBRLDI.equals(n.getNamespaceURI()) && ("explicitMember".equals(n.getLocalPart()) || "typedMember".equals(n.getLocalPart()));
				if (dimensional && dim) {
					QName d = f.getAttributeQNameValue(new QName("dimension"));
					dimensionValues.put(d, f);
					aspects.put(DIMENSION + d, "explicitMember".equals(n.getLocalPart()) ? (Object) f.getQNameValue() : fragmentKey(f.getFirstChildNoComment()));
				} else
					other.add(fragmentKey(f));
			}
		if (!dimensional)
			Collections.sort(other);
		aspects.put(aspect, other.isEmpty() ? null : other.toString());
	}

	/** A text key of an element: name, attributes and content. */
	static String fragmentKey(XMLFragment f) {
		if (f == null)
			return "";
		StringBuilder sb = new StringBuilder("{").append(f.getNodeName()).append(new java.util.TreeMap<>(f.getAttributes()));
		if (f.getNumberOfElements() == 0)
			sb.append(f.getStringValue().trim());
		for (XMLFragment c : f.getChildren())
			sb.append(fragmentKey(c));
		return sb.append('}').toString();
	}

	public XBRLFactItem getItem() {
		return item;
	}

	public QName getConcept() {
		return item.getNodeName();
	}

	/** The value of an aspect (null when the fact does not have it). */
	public Object getAspectValue(String aspect) {
		return aspects.get(aspect);
	}

	/** The aspects the fact has a value for. */
	public Set<String> getAspects() {
		Set<String> s = new TreeSet<>();
		for (Map.Entry<String, Object> e : aspects.entrySet())
			if (e.getValue() != null)
				s.add(e.getKey());
		return s;
	}

	/** The xbrldi:explicitMember or xbrldi:typedMember of a dimension, or null. */
	public XMLFragment getDimensionValue(QName dimension) {
		return dimensionValues.get(dimension);
	}

	public Set<QName> getDimensions() {
		return dimensionValues.keySet();
	}

	public boolean isNil() {
		return item.isNil();
	}

	/** The value as a typed atomic value; empty for a nil fact. */
	public XdmValue getTypedValue(Processor proc) {
		if (value == null)
			value = typedValue(proc);
		return value;
	}

	private XdmValue typedValue(Processor proc) {
		if (item.isNil())
			return XdmEmptySequence.getInstance();
		String text = item.getStringValue().trim();
		XBRLItem def = item.getElementDefinition();
		QName xs = null;
		if (def != null && def.getType() != null)
			for (XBRLXSDTypeDefinition t = def.getType(); t != null && xs == null; t = t.getBaseType())
				if (XS.equals(t.getName().getNamespaceURI()))
					xs = t.getName();
		if (xs == null && item instanceof XBRLFactNumeric)
			xs = new QName(XS, "decimal");
		if (xs == null || "anyType".equals(xs.getLocalPart()) || "anySimpleType".equals(xs.getLocalPart()))
			return untyped(text);
		try {
			if ("QName".equals(xs.getLocalPart())) {
				QName q = item.getQNameValue();
				return new XdmAtomicValue(new net.sf.saxon.s9api.QName(q.getNamespaceURI(), q.getLocalPart()));
			}
			if ("decimal".equals(xs.getLocalPart()))
				return new XdmAtomicValue(new BigDecimal(text));
			ItemType t = new ItemTypeFactory(proc).getAtomicType(new net.sf.saxon.s9api.QName(XS, xs.getLocalPart()));
			return new XdmAtomicValue(text, t);
		} catch (SaxonApiException | RuntimeException e) {
			// not a value of the type: as untyped
			return untyped(text);
		}
	}

	private static XdmValue untyped(String text) {
		return XdmValue.wrap(new net.sf.saxon.value.UntypedAtomicValue(text));
	}

	@Override
	public String toString() {
		return item.getNodeName().getLocalPart() + "[" + item.getContextRef() + "] " + item.getStringValue();
	}
}
