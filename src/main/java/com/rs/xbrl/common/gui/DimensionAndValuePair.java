/*
 * Pairs a dimension QName with either an explicit member QName or a typed XML value. The
 * constructor used decides which one is set; the other stays null. toFragment turns the pair into
 * the xbrldi element a context's segment or scenario holds, and declares the namespace prefixes
 * that its QName-valued content needs.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.Dimension.DimensionType;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;

import javax.xml.namespace.QName;

/**
 * A dimension and the value a title of a form gives it: an explicit member (a QName), a typed
 * value (an XML fragment) or, for the concept "dimension", the primary item.
 */
public class DimensionAndValuePair {

	/** The namespace of the XBRL dimensions instance elements. */
	public static final String XBRLDI = "http://xbrl.org/2006/xbrldi";
	private static final QName EXPLICIT_MEMBER = new QName(XBRLDI, "explicitMember", "xbrldi");
	private static final QName TYPED_MEMBER = new QName(XBRLDI, "typedMember", "xbrldi");
	/**
	 * The dimension attribute is unqualified, so its QName has no namespace.
	 */
	private static final QName DIMENSION = new QName("dimension");

	private final QName dimension;
	private final QName value;
	private final XMLFragment valueTyped;
	private final DimensionType dType;

	/** An explicit dimension (or, with type DEFAULT, the concept) and its member. */
	public DimensionAndValuePair(QName dimension, QName value, DimensionType dType) {
		this.dimension = dimension;
		this.value = value;
		this.valueTyped = null;
		this.dType = dType;
	}

	/** A typed dimension and its value. */
	public DimensionAndValuePair(QName dimension, XMLFragment valueTyped) {
		this.dimension = dimension;
		this.value = null;
		this.valueTyped = valueTyped;
		this.dType = DimensionType.TYPED;
	}

	public QName getDimension() {
		return dimension;
	}

	/** The explicit member, or null. */
	public QName getValue() {
		return value;
	}

	/** The typed value, or null. */
	public XMLFragment getValueTyped() {
		return valueTyped;
	}

	public DimensionType getdType() {
		return dType;
	}

	/** The xbrldi:explicitMember or xbrldi:typedMember element for a context. */
	public XMLFragment toFragment(DTSContainer dts) {
		// The dimension attribute holds a prefixed name, so the dimension needs a prefix; an
		// unprefixed QName gets "dim". For example, {ns}Region without a prefix produces
		// dimension="dim:Region" and declares dim for ns.
		String prefix = dimension.getPrefix() == null || dimension.getPrefix().isEmpty() ? "dim" : dimension.getPrefix();
		if (dType == DimensionType.TYPED) {
			XMLFragment f = new XMLFragment(dts, TYPED_MEMBER);
			f.addNamespace(prefix, dimension.getNamespaceURI());
			f.setAttribute(DIMENSION, prefix + ":" + dimension.getLocalPart());
			// The typed value becomes the only child of xbrldi:typedMember; a null value leaves
			// the element empty.
			if (valueTyped != null)
				f.addChild(valueTyped);
			return f;
		}
		XMLFragment f = new XMLFragment(dts, EXPLICIT_MEMBER);
		f.addNamespace(prefix, dimension.getNamespaceURI());
		f.setAttribute(DIMENSION, prefix + ":" + dimension.getLocalPart());
		if (value != null) {
			// The member is written as the element text prefix:local, and a member without a
			// prefix gets "mem".
			String vp = value.getPrefix() == null || value.getPrefix().isEmpty() ? "mem" : value.getPrefix();
			// When both the prefix and the namespace equal the dimension's, the declaration made
			// above already resolves the member, so no second declaration is added.
			if (!vp.equals(prefix) || !value.getNamespaceURI().equals(dimension.getNamespaceURI()))
				f.addNamespace(vp, value.getNamespaceURI());
			f.setValue(vp + ":" + value.getLocalPart());
		}
		return f;
	}

	@Override
	public String toString() {
		// The text form is dimension=value. It uses the typed value's string content when there is
		// one, and otherwise the member QName, or "null".
		return dimension + "=" + (valueTyped != null ? valueTyped.getStringValue() : String.valueOf(value));
	}
}
