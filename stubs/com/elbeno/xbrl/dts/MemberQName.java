/* Stand-in for the processing library's dimension model: a member of an explicit dimension. */
package com.elbeno.xbrl.dts;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.xdt.XDTProcessor;

/** A domain member (by name) of an explicit dimension. Its text is the member's label. */
public class MemberQName extends AbstractMember<QName> {

	private boolean usable = true;

	public MemberQName(QName member, Dimension<?> dimension) {
		super(member, dimension);
	}

	@Override
	public boolean isUsable() {
		return usable;
	}

	public void setUsable(boolean usable) {
		this.usable = usable;
	}

	/** The xbrldi:explicitMember element of this member, or null for no member. */
	public XMLFragment toFragment(DTSContainer dts) {
		if (member == null)
			return null;
		return XDTProcessor.getExplicitDimFragment(dts, dimension.getName(), member);
	}

	@Override
	public String toString() {
		if (member == null)
			return "";
		DTSContainer dts = dimension instanceof EDimension && ((EDimension) dimension).getDimension() != null
				? ((EDimension) dimension).getDimension().getItem().getContainer() : null;
		return LabelsProviderBasic.getLabel(dts, member);
	}
}
