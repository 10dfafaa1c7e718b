/*
 * Stand-in for the processing library's date and time helpers.
 */
package com.elbeno.xbrl.util;

import java.text.DateFormat;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;

public class TimeUtils {

	/** The zone of dates written without a time zone: UTC, so clock fields are never shifted. */
	private static final TimeZone NO_TIME_ZONE = TimeZone.getTimeZone("UTC");

	private TimeUtils() {
	}

	/** The zone used for dates and times that carry no time zone (UTC). */
	public static TimeZone getNoTimeZoneTimeZone() {
		return (TimeZone) NO_TIME_ZONE.clone();
	}

	/**
	 * Moves the calendar into the no-time-zone zone keeping its instant, so a date picked in that
	 * zone reads back with the same clock fields. Returns the same calendar.
	 */
	public static GregorianCalendar normalizeTimeZone(GregorianCalendar calendar) {
		calendar.setTimeZone(getNoTimeZoneTimeZone());
		return calendar;
	}

	/**
	 * The duration from start to end in years, months, days, hours, minutes and seconds (calendar
	 * arithmetic in the start's zone); negative when end is before start.
	 */
	public static Duration calculateDuration(GregorianCalendar start, GregorianCalendar end) {
		boolean positive = !end.before(start);
		GregorianCalendar a = positive ? start : end;
		GregorianCalendar b = positive ? end : start;
		ZonedDateTime za = a.toZonedDateTime();
		LocalDateTime la = za.toLocalDateTime();
		LocalDateTime lb = b.toZonedDateTime().withZoneSameInstant(za.getZone()).toLocalDateTime();
		Period p = Period.between(la.toLocalDate(), lb.toLocalDate());
		java.time.Duration t = java.time.Duration.between(la.toLocalTime(), lb.toLocalTime());
		if (t.isNegative()) {
			p = Period.between(la.toLocalDate(), lb.toLocalDate().minusDays(1));
			t = t.plusDays(1);
		}
		try {
			long secs = t.getSeconds();
			return DatatypeFactory.newInstance().newDuration(positive, p.getYears(), p.getMonths(), p.getDays(),
					(int) (secs / 3600), (int) (secs / 60 % 60), (int) (secs % 60));
		} catch (DatatypeConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The date and time in the default locale's long format. */
	public static String formatDateDefaultLocaleLong(Date date) {
		return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.getDefault()).format(date);
	}

	/** An elapsed time in milliseconds as h:mm:ss.SSS. */
	public static String toTime(long millis) {
		String sign = millis < 0 ? "-" : "";
		long m = Math.abs(millis);
		return String.format("%s%d:%02d:%02d.%03d", sign, m / 3600000, m / 60000 % 60, m / 1000 % 60, m % 1000);
	}
}
