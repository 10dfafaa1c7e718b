/* Stand-in for the processing library's dimension model: a value of a typed dimension. */
package com.elbeno.xbrl.dts;

import java.util.Objects;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.xdt.XDTProcessor;

/**
 * A value of a typed dimension: the element inside xbrldi:typedMember. Two values are equal
 * when their elements have the same name and text. Its text is the label given, else the value.
 */
public class XMLFragmentMember extends AbstractMember<XMLFragment> {

	private final String label;

	public XMLFragmentMember(XMLFragment value, Dimension<?> dimension, String label) {
		super(value, dimension);
		this.label = label;
	}

	/** The xbrldi:typedMember element of this value. */
	public XMLFragment toFragment(DTSContainer dts) {
		return XDTProcessor.getTypedDimFragment(dts, dimension.getName(), member);
	}

	private String key() {
		return member == null ? null : member.getNodeName() + "=" + member.getStringValue() + (member.isNil() ? "(nil)" : "");
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof XMLFragmentMember))
			return false;
		XMLFragmentMember m = (XMLFragmentMember) o;
		return Objects.equals(dimensionName(), m.dimensionName()) && Objects.equals(key(), m.key());
	}

	@Override
	public int hashCode() {
		return Objects.hash(dimensionName(), key());
	}

	@Override
	public String toString() {
		if (label != null)
			return label;
		return member == null ? "" : member.getStringValue();
	}
}
