/* Stand-in for the processing library's dimension model: the instant mode as member of a virtual dimension. */
package com.elbeno.xbrl.dts;

/** Tells where instant facts go in a duration column (see {@link HandleDateStep.InstantMode}). */
public class InstantModeMember extends AbstractMember<HandleDateStep.InstantMode> {

	public InstantModeMember(HandleDateStep.InstantMode mode, Dimension<?> dimension) {
		super(mode, dimension);
	}
}
