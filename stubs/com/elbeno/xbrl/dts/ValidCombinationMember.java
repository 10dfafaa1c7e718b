/* Stand-in for the processing library's dimension model: a pair of periods as one member. */
package com.elbeno.xbrl.dts;

/** A valid pair of an instant and a duration period, used as one member. */
public class ValidCombinationMember extends AbstractMember<ValidCombinationsFilter.PeriodCombination> {

	public ValidCombinationMember(ValidCombinationsFilter.PeriodCombination combination, Dimension<?> dimension) {
		super(combination, dimension);
	}
}
