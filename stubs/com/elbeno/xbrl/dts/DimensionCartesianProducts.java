/* Stand-in for the processing library's dimension model: the cartesian product of dimensions. */
package com.elbeno.xbrl.dts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Makes the tree of the combinations of the visible members of a list of dimensions: copies of
 * the members of the first dimension, each with copies of the members of the second below it,
 * and so on. Combinations of a duration and an instant period that are excluded are left out,
 * and so are members left with nothing below them.
 */
public class DimensionCartesianProducts {

	private DimensionCartesianProducts() {
	}

	/**
	 * @param dimensions the dimensions, outermost first
	 * @param dataProvider the application data of the view (not used)
	 * @param excludedPeriods the excluded period combinations, or null
	 */
	public static Collection<Member<?>> computeMembers(List<Dimension<?>> dimensions, Object dataProvider,
			Set<ValidCombinationsFilter.PeriodCombination> excludedPeriods) {
		return level(dimensions, 0, null, null, excludedPeriods);
	}

	private static List<Member<?>> level(List<Dimension<?>> dims, int i, ColumnPeriod duration, ColumnPeriod instant,
			Set<ValidCombinationsFilter.PeriodCombination> excluded) {
		List<Member<?>> l = new ArrayList<Member<?>>();
		if (i >= dims.size())
			return l;
		boolean last = i == dims.size() - 1;
		for (Member<?> m : dims.get(i).getMembers()) {
			if (!m.isVisible())
				continue;
			ColumnPeriod d = duration;
			ColumnPeriod in = instant;
			if (m instanceof PeriodMember) {
				if (((PeriodMember) m).getMember().isInstant())
					in = ((PeriodMember) m).getMember();
				else
					d = ((PeriodMember) m).getMember();
			}
			if (last) {
				if (excluded != null && (d != null || in != null) && excluded.contains(new ValidCombinationsFilter.PeriodCombination(d, in)))
					continue;
				l.add(m instanceof AbstractMember ? ((AbstractMember<?>) m).copy() : m);
				continue;
			}
			if (!(m instanceof AbstractMember)) {
				l.add(m);
				continue;
			}
			List<Member<?>> below = level(dims, i + 1, d, in, excluded);
			if (below.isEmpty())
				continue;
			AbstractMember<?> c = ((AbstractMember<?>) m).copy();
			for (Member<?> b : below)
				c.addToDomain(b);
			l.add(c);
		}
		return l;
	}
}
