/* Stand-in for the processing library's instance model: a unit (measures, or a divide of measures). */
package com.elbeno.xbrl.om.instance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.errors.XBRLDuplicateException;
import com.elbeno.xbrl.om.errors.XBRLInconsistentDTSException;

/** An xbrli:unit: the numerator measures and, for a divide, the denominator measures. */
public class XBRLUnit extends XMLFragment {

	public static final QName NAME = new QName(XBRLInstance.XBRLI, "unit", XBRLInstance.XBRLI_PREFIX);
	public static final QName PURE = new QName(XBRLInstance.XBRLI, "pure", XBRLInstance.XBRLI_PREFIX);
	public static final QName SHARES = new QName(XBRLInstance.XBRLI, "shares", XBRLInstance.XBRLI_PREFIX);
	public static final String ISO4217 = "http://www.xbrl.org/2003/iso4217";

	private final List<QName> numerator = new ArrayList<QName>();
	private final List<QName> denominator = new ArrayList<QName>();
	private XBRLInstance instance;

	/**
	 * @param numerator the measures (or the numerator measures of a divide)
	 * @param denominator the denominator measures, or null (or empty) for a plain unit
	 */
	public XBRLUnit(DTSContainer container, List<QName> numerator, List<QName> denominator) {
		super(container, NAME);
		if (numerator != null)
			this.numerator.addAll(numerator);
		if (denominator != null)
			this.denominator.addAll(denominator);
	}

	public List<QName> getNumerator() {
		return numerator;
	}

	/** The denominator measures; empty for a unit that is not a divide. */
	public List<QName> getDenominator() {
		return denominator;
	}

	public boolean isDivide() {
		return !denominator.isEmpty();
	}

	void setInstance(XBRLInstance instance) {
		this.instance = instance;
	}

	/** The instance the unit belongs to, or null. */
	public XBRLInstance getParentDocument() {
		return instance;
	}

	/**
	 * Changes the id.
	 * @throws XBRLDuplicateException another unit of the instance has this id
	 * @throws XBRLInconsistentDTSException the id is not an NCName
	 */
	public void setId(String id) throws XBRLInconsistentDTSException {
		if (id != null && id.isEmpty())
			id = null;
		if (id != null && !XBRLInstance.isNCName(id))
			throw new XBRLInconsistentDTSException("\"" + id + "\" is not a valid unit id (an NCName is required)");
		if (id != null && instance != null) {
			XBRLUnit other = instance.getInstanceRootNode().getUnit(id);
			if (other != null && other != this)
				throw new XBRLDuplicateException("The unit id \"" + id + "\" is already used");
		}
		String old = getId();
		setAttribute(ID, id);
		if (instance != null)
			instance.getInstanceRootNode().unitIdChanged(this, old);
	}

	/** The id, generating one first if the unit has none. */
	public String getOrGenerateId() {
		if (getId() == null) {
			String id = instance != null ? instance.generateId() : XBRLInstance.newId("u");
			setAttribute(ID, id);
			if (instance != null)
				instance.getInstanceRootNode().unitIdChanged(this, null);
		}
		return getId();
	}

	/** A copy (same id, same container) in no instance. */
	@Override
	public XBRLUnit clone() {
		return clone(getContainer());
	}

	/** A copy (same id) for another container. */
	public XBRLUnit clone(DTSContainer dts) {
		XBRLUnit u = new XBRLUnit(dts, numerator, denominator);
		u.setAttribute(ID, getId());
		return u;
	}

	/** Same measures, in any order (XBRL 2.1 u-equal units). */
	public boolean isUEqual(XBRLUnit o) {
		return o != null && sameMeasures(numerator, o.numerator) && sameMeasures(denominator, o.denominator);
	}

	private static boolean sameMeasures(List<QName> a, List<QName> b) {
		if (a.size() != b.size())
			return false;
		Map<QName, Integer> count = new HashMap<QName, Integer>();
		for (QName q : a)
			count.merge(q, 1, Integer::sum);
		for (QName q : b) {
			Integer n = count.get(q);
			if (n == null || n == 0)
				return false;
			count.put(q, n - 1);
		}
		return true;
	}

	@Override
	public void write(XMLStreamWriter w) throws XMLStreamException {
		w.writeStartElement(XBRLInstance.XBRLI_PREFIX, "unit", XBRLInstance.XBRLI);
		w.writeAttribute("id", getOrGenerateId());
		if (denominator.isEmpty()) {
			writeMeasures(w, numerator);
		} else {
			w.writeStartElement(XBRLInstance.XBRLI_PREFIX, "divide", XBRLInstance.XBRLI);
			w.writeStartElement(XBRLInstance.XBRLI_PREFIX, "unitNumerator", XBRLInstance.XBRLI);
			writeMeasures(w, numerator);
			w.writeEndElement();
			w.writeStartElement(XBRLInstance.XBRLI_PREFIX, "unitDenominator", XBRLInstance.XBRLI);
			writeMeasures(w, denominator);
			w.writeEndElement();
			w.writeEndElement();
		}
		w.writeEndElement();
	}

	private static void writeMeasures(XMLStreamWriter w, List<QName> measures) throws XMLStreamException {
		for (QName q : measures) {
			w.writeStartElement(XBRLInstance.XBRLI_PREFIX, "measure", XBRLInstance.XBRLI);
			w.writeCharacters(XBRLInstance.prefixed(w, q));
			w.writeEndElement();
		}
	}

	@Override
	public String toString() {
		return getId() == null ? numerator + (denominator.isEmpty() ? "" : "/" + denominator) : getId();
	}
}
