/* Stand-in for the processing library's instance explorer: the period of a view column. */
package com.elbeno.xbrl.dts;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.XBRLPeriod;

/**
 * The period of a column: two points in time. The end is exclusive, as in XBRL 2.1: an instant
 * or end date written as 2020-12-31 is the point 2021-01-01T00:00. An instant column has start
 * equal to end; a forever period gives a column that is neither instant nor duration. The
 * beginning-of-year source (the application, usually a HasBoySupport) is only kept.
 */
public class ColumnPeriod {

	/** Orders columns by their end point only, so columns with the same end compare equal. */
	public static final Comparator<ColumnPeriod> COLUMN_PERIOD_END_COMPARATOR = new Comparator<ColumnPeriod>() {
		@Override
		public int compare(ColumnPeriod a, ColumnPeriod b) {
			return Long.compare(millis(a.end), millis(b.end));
		}
	};

	/** Orders columns by end, instants before durations, then longer durations first. */
	public static final Comparator<ColumnPeriod> COLUMN_PERIOD_COMPARATOR = new Comparator<ColumnPeriod>() {
		@Override
		public int compare(ColumnPeriod a, ColumnPeriod b) {
			int c = Long.compare(millis(a.end), millis(b.end));
			if (c != 0)
				return c;
			if (a.isInstant() != b.isInstant())
				return a.isInstant() ? -1 : 1;
			return Long.compare(millis(a.start), millis(b.start));
		}
	};

	private final Object boySupport;
	private final GregorianCalendar start;
	private final GregorianCalendar end;

	/** The column of a period. */
	public ColumnPeriod(Object boySupport, XBRLPeriod period) {
		this.boySupport = boySupport;
		if (period == null || period.isForever()) {
			start = null;
			end = null;
		} else if (period.isInstant()) {
			start = period.getGregorianCalendarDate(XBRLPeriod.INSTANT);
			end = period.getGregorianCalendarDate(XBRLPeriod.INSTANT);
		} else {
			start = period.getGregorianCalendarDate(XBRLPeriod.START);
			end = period.getGregorianCalendarDate(XBRLPeriod.END);
		}
	}

	/** A duration column of one date step from start (see {@link InstanceExplorer#gcCloneAndAdd}). */
	public ColumnPeriod(Object boySupport, GregorianCalendar start, int dateStep) {
		this(boySupport, start, InstanceExplorer.gcCloneAndAdd(start, dateStep, true));
	}

	/** A column between two points; equal points make an instant column. */
	public ColumnPeriod(Object boySupport, GregorianCalendar start, GregorianCalendar end) {
		this.boySupport = boySupport;
		this.start = start == null ? null : (GregorianCalendar) start.clone();
		this.end = end == null ? null : (GregorianCalendar) end.clone();
	}

	/**
	 * The date step whose length fits best the time from start to end: YEAR, SEMESTER, QUARTER,
	 * MONTH, WEEK_OF_YEAR or DAY_OF_MONTH.
	 */
	public static int getBestFitDateStepOfTwoDates(GregorianCalendar start, GregorianCalendar end) {
		double days = (millis(end) - millis(start)) / 86400000.0;
		int[] steps = { Calendar.YEAR, HandleDateStep.SEMESTER, HandleDateStep.QUARTER, Calendar.MONTH,
				Calendar.WEEK_OF_YEAR, Calendar.DAY_OF_MONTH };
		double[] lengths = { 365.25, 182.6, 91.3, 30.4, 7, 1 };
		int best = Calendar.YEAR;
		double bestDiff = Double.MAX_VALUE;
		for (int i = 0; i < steps.length; i++) {
			double diff = Math.abs(Math.log(Math.max(days, 0.5) / lengths[i]));
			if (diff < bestDiff) {
				bestDiff = diff;
				best = steps[i];
			}
		}
		return best;
	}

	static long millis(GregorianCalendar gc) {
		return gc == null ? Long.MAX_VALUE : gc.getTimeInMillis();
	}

	public Object getBoySupport() {
		return boySupport;
	}

	/** The start point (a copy), or null for forever. */
	public GregorianCalendar getStart() {
		return start == null ? null : (GregorianCalendar) start.clone();
	}

	/** The end point, exclusive (a copy), or null for forever. */
	public GregorianCalendar getEnd() {
		return end == null ? null : (GregorianCalendar) end.clone();
	}

	public boolean isInstant() {
		return start != null && start.getTimeInMillis() == end.getTimeInMillis();
	}

	public boolean isDuration() {
		return start != null && start.getTimeInMillis() < end.getTimeInMillis();
	}

	/** True when the point lies in this column: the instant itself, or from start (excluded) to end (included). */
	public boolean containsDate(GregorianCalendar point) {
		if (point == null || start == null)
			return false;
		long p = point.getTimeInMillis();
		if (isInstant())
			return p == start.getTimeInMillis();
		return p > start.getTimeInMillis() && p <= end.getTimeInMillis();
	}

	/**
	 * True when the period lies within this column: an instant at this instant or inside this
	 * duration (start excluded), a duration inside this duration. Forever is in no column.
	 */
	public boolean containsExcl(XBRLPeriod period) {
		if (period == null || period.isForever() || start == null)
			return false;
		ColumnPeriod p = new ColumnPeriod(boySupport, period);
		if (p.isInstant())
			return containsDate(p.start);
		return !isInstant() && p.start.getTimeInMillis() >= start.getTimeInMillis()
				&& p.end.getTimeInMillis() <= end.getTimeInMillis();
	}

	/** The period of this column: the instant, the duration, or forever. */
	public XBRLPeriod toPeriod(DTSContainer dts) {
		if (start == null)
			return new XBRLPeriod(dts, true);
		if (isInstant())
			return new XBRLPeriod(dts, written(end), hasTime(end), hasTime(end));
		return new XBRLPeriod(dts, (GregorianCalendar) start.clone(), written(end), hasTime(end), hasTime(end));
	}

	/**
	 * The period of this column for a fact shown in the given mode: for a duration column BOP
	 * gives the instant at its start and EOP the instant at its end, ANY the duration itself.
	 */
	public XBRLPeriod toPeriod(DTSContainer dts, HandleDateStep.InstantMode mode) {
		if (isDuration() && mode == HandleDateStep.InstantMode.BOP)
			return new XBRLPeriod(dts, written(start), hasTime(start), hasTime(start));
		if (isDuration() && mode == HandleDateStep.InstantMode.EOP)
			return new XBRLPeriod(dts, written(end), hasTime(end), hasTime(end));
		return toPeriod(dts);
	}

	/** The date to write for an instant or end point: the previous day for a midnight. */
	private static GregorianCalendar written(GregorianCalendar point) {
		if (hasTime(point))
			return (GregorianCalendar) point.clone();
		return InstanceExplorer.gcCloneAndAdd(point, Calendar.DAY_OF_MONTH, false);
	}

	private static boolean hasTime(GregorianCalendar gc) {
		return gc.get(Calendar.HOUR_OF_DAY) != 0 || gc.get(Calendar.MINUTE) != 0 || gc.get(Calendar.SECOND) != 0;
	}

	private static String format(GregorianCalendar gc, boolean instantOrEnd) {
		GregorianCalendar d = instantOrEnd ? written(gc) : gc;
		SimpleDateFormat f = new SimpleDateFormat(hasTime(d) ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
		f.setTimeZone(d.getTimeZone());
		return f.format(d.getTime());
	}

	/** The text of the column header: the date of an instant, "start - end" for a duration. */
	public String getStringColumnPeriod() {
		if (start == null)
			return "forever";
		if (isInstant())
			return format(end, true);
		return format(start, false) + " - " + format(end, true);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ColumnPeriod))
			return false;
		ColumnPeriod c = (ColumnPeriod) o;
		return millis(start) == millis(c.start) && millis(end) == millis(c.end);
	}

	@Override
	public int hashCode() {
		return Long.hashCode(millis(start)) * 31 + Long.hashCode(millis(end));
	}

	@Override
	public String toString() {
		return getStringColumnPeriod();
	}
}
