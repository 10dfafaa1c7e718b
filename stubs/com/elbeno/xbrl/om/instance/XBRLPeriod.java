/* Stand-in for the processing library's instance model: the period of a context (instant, duration or forever). */
package com.elbeno.xbrl.om.instance;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.errors.XBRLValidationException;

/**
 * An xbrli:period. Dates are kept as written ("raw"); index 0 is the instant, 1 the start and 2
 * the end date. A date without time used as instant or end date means the end of that day, so
 * {@link #getGregorianCalendarDate(int)} gives the following midnight for them (XBRL 2.1 section
 * 4.7.2).
 */
public class XBRLPeriod {

	public static final int INSTANT = 0;
	public static final int START = 1;
	public static final int END = 2;

	/** Orders periods by end (or instant) date, then by start date; forever comes last. */
	public static final Comparator<XBRLPeriod> TimeSorterInstance = new Comparator<XBRLPeriod>() {
		@Override
		public int compare(XBRLPeriod a, XBRLPeriod b) {
			if (a.isForever() || b.isForever())
				return a.isForever() == b.isForever() ? 0 : (a.isForever() ? 1 : -1);
			int c = compareDates(a.getGregorianCalendarDate(a.isInstant() ? INSTANT : END), b.getGregorianCalendarDate(b.isInstant() ? INSTANT : END));
			if (c != 0)
				return c;
			if (a.isInstant() != b.isInstant())
				return a.isInstant() ? -1 : 1;
			if (a.isDuration())
				return -compareDates(a.getGregorianCalendarDate(START), b.getGregorianCalendarDate(START));
			return 0;
		}
	};

	private static DatatypeFactory datatypeFactory;

	private final DTSContainer container;
	private boolean forever;
	private boolean duration;
	private final String[] dates = new String[3];

	/** An instant period on the date (or dateTime) written as in an instance. */
	public XBRLPeriod(DTSContainer container, String instant) {
		this.container = container;
		dates[INSTANT] = instant.trim();
	}

	/** A forever period (true) or an instant without date yet (false). */
	public XBRLPeriod(DTSContainer container, boolean forever) {
		this.container = container;
		this.forever = forever;
	}

	/** A duration period between two dates written as in an instance. */
	public XBRLPeriod(DTSContainer container, String start, String end) {
		this.container = container;
		this.duration = true;
		dates[START] = start.trim();
		dates[END] = end.trim();
	}

	/**
	 * An instant period.
	 * @param hasTimeZone whether the date is written with its time zone
	 * @param hasDateAndTime whether the date is written as a dateTime (else as a date)
	 */
	public XBRLPeriod(DTSContainer container, GregorianCalendar instant, boolean hasTimeZone, boolean hasDateAndTime) {
		this.container = container;
		dates[INSTANT] = format(instant, hasTimeZone, hasDateAndTime);
	}

	/** A duration period; see {@link #XBRLPeriod(DTSContainer, GregorianCalendar, boolean, boolean)}. */
	public XBRLPeriod(DTSContainer container, GregorianCalendar start, GregorianCalendar end, boolean hasTimeZone, boolean hasDateAndTime) {
		this.container = container;
		this.duration = true;
		dates[START] = format(start, hasTimeZone, hasDateAndTime);
		dates[END] = format(end, hasTimeZone, hasDateAndTime);
	}

	public DTSContainer getContainer() {
		return container;
	}

	public boolean isInstant() {
		return !forever && !duration;
	}

	public boolean isDuration() {
		return duration;
	}

	public boolean isForever() {
		return forever;
	}

	public void setForever() {
		forever = true;
		duration = false;
		dates[0] = dates[1] = dates[2] = null;
	}

	/**
	 * Sets a date as written; setting the instant makes the period an instant, start or end a duration.
	 * @throws XBRLValidationException the date is not an xs:date or xs:dateTime
	 */
	public void setDate(int index, String date) throws XBRLValidationException {
		if (!isValidDate(date == null ? null : date.trim()))
			throw new XBRLValidationException(441, "\"" + date + "\" is not a valid date or dateTime");
		forever = false;
		if (index == INSTANT) {
			duration = false;
			dates[START] = dates[END] = null;
		} else {
			duration = true;
			dates[INSTANT] = null;
		}
		dates[index] = date == null ? null : date.trim();
	}

	/** The date as written, or null. */
	public String getRawDate(int index) {
		return dates[index];
	}

	/** The date as written, as a calendar (midnight for a date without time). */
	public GregorianCalendar getRawGregorianCalendarDate(int index) {
		String d = dates[index];
		if (d == null || d.isEmpty())
			return null;
		return parse(d);
	}

	public Date getRawDateUtil(int index) {
		GregorianCalendar gc = getRawGregorianCalendarDate(index);
		return gc == null ? null : gc.getTime();
	}

	/** The point in time the date stands for: a date without time as instant or end date is the next midnight. */
	public GregorianCalendar getGregorianCalendarDate(int index) {
		GregorianCalendar gc = getRawGregorianCalendarDate(index);
		if (gc == null)
			return null;
		if (index != START && !hasTime(dates[index]))
			gc.add(Calendar.DAY_OF_MONTH, 1);
		return gc;
	}

	public boolean isHasDateAndTime() {
		String d = dates[isDuration() ? END : INSTANT];
		return d != null && hasTime(d);
	}

	public boolean isHasTimeZone() {
		String d = dates[isDuration() ? END : INSTANT];
		if (d == null)
			return false;
		XMLGregorianCalendar x = xml(d);
		return x != null && x.getTimezone() != DatatypeConstants.FIELD_UNDEFINED;
	}

	/**
	 * A short text for the period. The use is how a fact of the period is shown: 0 at the end of
	 * the period, 1 at its beginning, 2 the whole period.
	 */
	public String getFriendlyName(int use) {
		if (forever)
			return "forever";
		if (isInstant()) {
			if (use == 1)
				return "beginning of period: " + dateForDisplay(INSTANT);
			return dateForDisplay(INSTANT);
		}
		return dateForDisplay(START) + " - " + dateForDisplay(END);
	}

	private String dateForDisplay(int index) {
		return dates[index] == null ? "" : dates[index];
	}

	/** A date at midnight moved to the end of the previous day's span (true: one day later), else unchanged. */
	public static GregorianCalendar adjust24h(GregorianCalendar gc, boolean toNextMidnight) {
		GregorianCalendar r = (GregorianCalendar) gc.clone();
		if (toNextMidnight && r.get(Calendar.HOUR_OF_DAY) == 0 && r.get(Calendar.MINUTE) == 0 && r.get(Calendar.SECOND) == 0)
			r.add(Calendar.DAY_OF_MONTH, 1);
		return r;
	}

	/** A copy (same container). */
	@Override
	public XBRLPeriod clone() {
		return clone(container);
	}

	/** A copy for another container. */
	public XBRLPeriod clone(DTSContainer dts) {
		XBRLPeriod p = new XBRLPeriod(dts, forever);
		p.duration = duration;
		System.arraycopy(dates, 0, p.dates, 0, 3);
		return p;
	}

	/** Writes the xbrli:period element. */
	void write(XMLStreamWriter w) throws XMLStreamException {
		w.writeStartElement(XBRLInstance.XBRLI_PREFIX, "period", XBRLInstance.XBRLI);
		if (forever) {
			w.writeEmptyElement(XBRLInstance.XBRLI_PREFIX, "forever", XBRLInstance.XBRLI);
		} else if (duration) {
			writeDate(w, "startDate", dates[START]);
			writeDate(w, "endDate", dates[END]);
		} else {
			writeDate(w, "instant", dates[INSTANT]);
		}
		w.writeEndElement();
	}

	private static void writeDate(XMLStreamWriter w, String name, String d) throws XMLStreamException {
		w.writeStartElement(XBRLInstance.XBRLI_PREFIX, name, XBRLInstance.XBRLI);
		w.writeCharacters(d == null ? "" : d);
		w.writeEndElement();
	}

	/** Same period: same kind and the same points in time (XBRL 2.1 period s-equality). */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof XBRLPeriod))
			return false;
		XBRLPeriod p = (XBRLPeriod) o;
		if (forever || p.forever)
			return forever == p.forever;
		if (duration != p.duration)
			return false;
		if (duration)
			return sameTime(getGregorianCalendarDate(START), p.getGregorianCalendarDate(START))
					&& sameTime(getGregorianCalendarDate(END), p.getGregorianCalendarDate(END));
		return sameTime(getGregorianCalendarDate(INSTANT), p.getGregorianCalendarDate(INSTANT));
	}

	@Override
	public int hashCode() {
		if (forever)
			return 1;
		GregorianCalendar e = getGregorianCalendarDate(duration ? END : INSTANT);
		return Objects.hash(duration, e == null ? 0 : e.getTimeInMillis());
	}

	@Override
	public String toString() {
		return getFriendlyName(2);
	}

	private static boolean sameTime(GregorianCalendar a, GregorianCalendar b) {
		if (a == null || b == null)
			return a == b;
		return a.getTimeInMillis() == b.getTimeInMillis();
	}

	static int compareDates(GregorianCalendar a, GregorianCalendar b) {
		if (a == null || b == null)
			return a == b ? 0 : (a == null ? -1 : 1);
		return Long.compare(a.getTimeInMillis(), b.getTimeInMillis());
	}

	private static boolean hasTime(String d) {
		return d.indexOf('T') > 0;
	}

	private static XMLGregorianCalendar xml(String d) {
		try {
			if (datatypeFactory == null)
				datatypeFactory = DatatypeFactory.newInstance();
			return datatypeFactory.newXMLGregorianCalendar(d);
		} catch (DatatypeConfigurationException | IllegalArgumentException e) {
			return null;
		}
	}

	/** A date or dateTime as a calendar; without time zone it is read in UTC; null if invalid. */
	static GregorianCalendar parse(String d) {
		XMLGregorianCalendar x = xml(d);
		if (x == null)
			return null;
		boolean endOfDay = x.getHour() == 24;
		if (endOfDay)
			x.setHour(0);
		GregorianCalendar gc = x.toGregorianCalendar(TimeZone.getTimeZone("UTC"), null, null);
		if (x.getTimezone() == DatatypeConstants.FIELD_UNDEFINED) {
			// keep the written fields, in UTC
			gc.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		if (endOfDay)
			gc.add(Calendar.DAY_OF_MONTH, 1);
		return gc;
	}

	/** Whether a written date is a valid xs:date or xs:dateTime. */
	static boolean isValidDate(String d) {
		if (d == null)
			return false;
		XMLGregorianCalendar x = xml(d);
		if (x == null)
			return false;
		javax.xml.namespace.QName t = x.getXMLSchemaType();
		return t.equals(DatatypeConstants.DATE) || t.equals(DatatypeConstants.DATETIME);
	}

	private static String format(GregorianCalendar gc, boolean hasTimeZone, boolean hasDateAndTime) {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%04d-%02d-%02d", gc.get(Calendar.YEAR), gc.get(Calendar.MONTH) + 1, gc.get(Calendar.DAY_OF_MONTH)));
		if (hasDateAndTime)
			sb.append(String.format("T%02d:%02d:%02d", gc.get(Calendar.HOUR_OF_DAY), gc.get(Calendar.MINUTE), gc.get(Calendar.SECOND)));
		if (hasTimeZone) {
			int off = gc.get(Calendar.ZONE_OFFSET) + gc.get(Calendar.DST_OFFSET);
			if (off == 0)
				sb.append('Z');
			else {
				int m = Math.abs(off) / 60000;
				sb.append(off < 0 ? '-' : '+').append(String.format("%02d:%02d", m / 60, m % 60));
			}
		}
		return sb.toString();
	}
}
