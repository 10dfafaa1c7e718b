/* Stand-in for the processing library's instance model: the content of a segment or scenario. */
package com.elbeno.xbrl.om.instance;

import java.util.Iterator;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;

import net.sf.saxon.s9api.XdmNode;

/**
 * An xbrli:segment or xbrli:scenario: its child elements, among them the xbrldi:explicitMember
 * and xbrldi:typedMember dimension values.
 */
public abstract class XBRLDimensionsContainer extends XMLFragment {

	protected XBRLDimensionsContainer(DTSContainer container, QName name) {
		super(container, name);
	}

	/** The child elements. */
	public Iterator<XMLFragment> getContent() {
		return getElements();
	}

	/** Adds a child element at the end. */
	public void addContent(XMLFragment fragment) {
		addChild(fragment);
	}

	/** A deep copy for another container. */
	public XBRLDimensionsContainer copy(DTSContainer dts) {
		XBRLDimensionsContainer c = this instanceof XBRLSegment ? XBRLSegment.make(dts) : XBRLScenario.make(dts);
		for (Iterator<XMLFragment> it = getContent(); it.hasNext();)
			c.addChild(copyFragment(dts, it.next()));
		return c;
	}

	static XMLFragment copyFragment(DTSContainer dts, XMLFragment f) {
		XMLFragment n = new XMLFragment(dts, f.getNodeName());
		n.getNamespaces().putAll(f.getNamespaces());
		n.getAttributes().putAll(f.getAttributes());
		if (f.getNumberOfElements() == 0)
			n.setValue(f.getStringValue());
		for (XMLFragment c : f.getChildren())
			n.addChild(copyFragment(dts, c));
		return n;
	}

	/** Reads the child elements of a segment or scenario node. */
	void read(XdmNode node) {
		readFrom(node);
	}

	/** Whether two containers (either may be null or empty) have s-equal content, in any order. */
	static boolean sameContent(XBRLDimensionsContainer a, XBRLDimensionsContainer b) {
		int na = a == null ? 0 : a.getNumberOfElements();
		int nb = b == null ? 0 : b.getNumberOfElements();
		if (na != nb)
			return false;
		if (na == 0)
			return true;
		boolean[] used = new boolean[nb];
		for (XMLFragment fa : a.getChildren()) {
			boolean found = false;
			for (int i = 0; i < nb && !found; i++) {
				if (!used[i] && sEqual(fa, b.getNthElement(i))) {
					used[i] = true;
					found = true;
				}
			}
			if (!found)
				return false;
		}
		return true;
	}

	/** s-equality of dimension values: explicit members compare by the QName of dimension and member. */
	static boolean sEqual(XMLFragment x, XMLFragment y) {
		if (!x.getNodeName().equals(y.getNodeName()))
			return false;
		QName dim = new QName("dimension");
		if (x.getAttributeValue(dim) != null) {
			if (!java.util.Objects.equals(x.getAttributeQNameValue(dim), y.getAttributeQNameValue(dim)))
				return false;
			if (x.getNumberOfElements() == 0 && y.getNumberOfElements() == 0 && "explicitMember".equals(x.getNodeName().getLocalPart()))
				return java.util.Objects.equals(x.getQNameValue(), y.getQNameValue());
		}
		return x.s_equal(y);
	}
}
