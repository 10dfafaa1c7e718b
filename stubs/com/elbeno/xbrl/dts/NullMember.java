/* Stand-in for the processing library's dimension model: no member selected. */
package com.elbeno.xbrl.dts;

/** The absence of a member of a dimension. Its text is empty. */
public class NullMember extends AbstractMember<Object> {

	public NullMember(Dimension<?> dimension) {
		super(null, dimension);
	}

	@Override
	public String toString() {
		return "";
	}
}
