/* Stand-in for the processing library's dimension model: a period as member of a period dimension. */
package com.elbeno.xbrl.dts;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;

/** A column period as member of a period dimension. */
public class PeriodMember extends AbstractMember<ColumnPeriod> {

	private XBRLPeriod period;

	public PeriodMember(ColumnPeriod column, Dimension<?> dimension) {
		super(column, dimension);
	}

	public PeriodMember(XBRLPeriod period, Object boySupport, Dimension<?> dimension) {
		super(new ColumnPeriod(boySupport, period), dimension);
		this.period = period;
	}

	/** The period this member was made from, or the period of its column. */
	public XBRLPeriod getPeriod() {
		return period != null ? period : member.toPeriod(null);
	}

	/**
	 * The period of a fact of the given period type in this column: a duration column gives its
	 * duration to duration items, and to instant items the instant at its beginning (BOP) or end
	 * (EOP or ANY); an instant column gives its instant to instant items and nothing to duration
	 * items.
	 */
	public XBRLPeriod toPeriod(DTSContainer dts, XBRLItem.PeriodType type, HandleDateStep.InstantMode mode) {
		if (type == XBRLItem.PeriodType.INSTANT) {
			if (member.isInstant())
				return member.toPeriod(dts);
			if (member.isDuration())
				return member.toPeriod(dts, mode == HandleDateStep.InstantMode.BOP ? mode : HandleDateStep.InstantMode.EOP);
			return null;
		}
		if (member.isInstant())
			return null;
		return member.toPeriod(dts);
	}

	@Override
	public String toString() {
		return member.getStringColumnPeriod();
	}
}
