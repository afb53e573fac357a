package com.quanora.util.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Short date-time texts for lists and headers. Each is written in the time zone of the Calendar
 * it is given, which callers set to the deployment's zone.
 */
public final class DateUtilities {

	/** Pattern of {@link #shortDate(Calendar)}: month/day/two-digit year and 24-hour time. */
	private static final String SHORT_DATE_PATTERN = "MM/dd/yy HH:mm:ss";

	private DateUtilities() {
	}

	/**
	 * The instant as "MM/dd/yy HH:mm:ss", e.g. "03/05/25 14:05:09", in the Calendar's time zone.
	 *
	 * @param cal the instant and the zone to show it in
	 * @return the text, or "" for a null Calendar
	 */
	public static String shortDate(Calendar cal) {
		if (cal == null) {
			return "";
		}
		// SimpleDateFormat is not thread-safe, so each call makes its own.
		SimpleDateFormat format = new SimpleDateFormat(SHORT_DATE_PATTERN, Locale.US);
		format.setTimeZone(cal.getTimeZone());
		return format.format(cal.getTime());
	}

	/**
	 * The {@link #shortDate(Calendar) short date} followed by the abbreviation of the Calendar's
	 * time zone as it stands at that instant (daylight or standard), e.g.
	 * "03/05/25 14:05:09 EST". The latest-conditions header uses it, where the zone tells the
	 * reader which clock the time is on.
	 *
	 * @param cal the instant and the zone to show it in
	 * @return the text, or "" for a null Calendar
	 */
	public static String shortDateAbbr(Calendar cal) {
		if (cal == null) {
			return "";
		}
		TimeZone zone = cal.getTimeZone();
		String abbreviation = zone.getDisplayName(zone.inDaylightTime(cal.getTime()), TimeZone.SHORT, Locale.US);
		return shortDate(cal) + " " + abbreviation;
	}
}
