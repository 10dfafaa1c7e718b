/* Stand-in for the processing library's dimension model: a concept as member. */
package com.elbeno.xbrl.dts;

import java.util.Objects;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.om.xdt.XDTDimension;
import com.elbeno.xbrl.om.xdt.XDTProcessor;

/**
 * A concept as member: a primary item of the concepts dimension ({@link PDimension}), or a domain
 * member of an {@link XDimension}. Its value is itself, as {@link MemberInfo}. It keeps the
 * instant mode and the negation its row shows it with.
 */
public class PMember extends AbstractMember<MemberInfo<?>> implements MemberInfo<XMLElementDefinition> {

	private final XMLElementDefinition item;
	private HandleDateStep.InstantMode instantMode = HandleDateStep.InstantMode.ANY;
	private boolean negated;

	public PMember(XMLElementDefinition item, Dimension<?> dimension) {
		super(null, dimension);
		this.item = item;
		this.member = this;
	}

	@Override
	public XMLElementDefinition getItem() {
		return item;
	}

	public HandleDateStep.InstantMode getInstantMode() {
		return instantMode;
	}

	public void setInstantMode(HandleDateStep.InstantMode instantMode) {
		this.instantMode = instantMode;
	}

	@Override
	public boolean isNegated() {
		return negated;
	}

	public void setNegated(boolean negated) {
		this.negated = negated;
	}

	@Override
	public boolean isAbstract() {
		return item != null && item.isAbstract();
	}

	/** True when the concept is the default member of the member's XDT dimension. */
	public boolean isDefault() {
		if (!(dimension instanceof XDimension) || item == null)
			return false;
		XDTDimension d = ((XDimension) dimension).getDimension();
		return d != null && item.getQName().equals(d.getDefault());
	}

	/** The xbrldi:explicitMember element of this concept in the member's dimension. */
	public XMLFragment toFragment(DTSContainer dts) {
		return XDTProcessor.getExplicitDimFragment(dts, dimension.getName(), item.getQName());
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PMember))
			return false;
		PMember m = (PMember) o;
		return Objects.equals(dimensionName(), m.dimensionName()) && item == m.item;
	}

	@Override
	public int hashCode() {
		return Objects.hash(dimensionName(), System.identityHashCode(item));
	}

	@Override
	public String toString() {
		return item == null ? "" : LabelsProviderBasic.getLabel(item);
	}
}
