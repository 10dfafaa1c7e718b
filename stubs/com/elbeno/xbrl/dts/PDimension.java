/* Stand-in for the processing library's dimension model: the dimension of the primary items. */
package com.elbeno.xbrl.dts;

/** The dimension of the concepts (primary items) of a role; its members are {@link PMember}s. */
public class PDimension extends AbstractDimension<MemberInfo<?>> implements DDimension {

	public PDimension() {
		super(defaultDimensionsXBRL, "Concept");
	}

	@Override
	public DimensionType getType() {
		return DimensionType.DEFAULT;
	}
}
