package me.welretor.util;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ISO 8601 date-time strings as the server writes them in "Updated" and "Created" fields and
 * reads them in "modifiedSince": yyyy-MM-ddTHH:mm:ss, optionally with a fraction of a second and a
 * zone (Z, +hh:mm, +hhmm or +hh). A value without a zone is taken as UTC, so a stored value
 * written back with fromDate names the same instant.
 */
public class ISO8601 {

	private static final Pattern ISO_DATE_TIME = Pattern.compile(
			"(\\d{4})-(\\d{2})-(\\d{2})[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?",
			Pattern.CASE_INSENSITIVE);

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	private ISO8601() {
	}

	/**
	 * The instant in UTC, e.g. 2014-05-01T14:30:00.000Z. The form holds no '+', so it can be put in
	 * a query string as it is.
	 */
	public static String fromDate(Date date) {
		Calendar calendar = new GregorianCalendar(UTC, Locale.US);
		calendar.setTime(date);
		return String.format(Locale.US, "%04d-%02d-%02dT%02d:%02d:%02d.%03dZ",
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND),
				calendar.get(Calendar.MILLISECOND));
	}

	/**
	 * Parses an ISO 8601 date-time.
	 *
	 * @throws ParseException when the value is null or not in that form.
	 */
	public static Date toDate(String iso8601String) throws ParseException {
		if (iso8601String == null) {
			throw new ParseException("No date", 0);
		}
		String value = iso8601String.trim();
		Matcher matcher = ISO_DATE_TIME.matcher(value);
		if (!matcher.matches()) {
			throw new ParseException("Not an ISO 8601 date: " + iso8601String, 0);
		}

		TimeZone zone = UTC;
		String zoneText = matcher.group(8);
		if (zoneText != null && !zoneText.equalsIgnoreCase("Z")) {
			String digits = zoneText.substring(1).replace(":", "");
			int hours = Integer.parseInt(digits.substring(0, 2));
			int minutes = digits.length() > 2 ? Integer.parseInt(digits.substring(2)) : 0;
			int offset = (hours * 60 + minutes) * 60 * 1000;
			if (zoneText.charAt(0) == '-') {
				offset = -offset;
			}
			zone = new SimpleTimeZone(offset, zoneText);
		}

		Calendar calendar = new GregorianCalendar(zone, Locale.US);
		calendar.setLenient(false);
		calendar.clear();
		calendar.set(Integer.parseInt(matcher.group(1)),
				Integer.parseInt(matcher.group(2)) - 1,
				Integer.parseInt(matcher.group(3)),
				Integer.parseInt(matcher.group(4)),
				Integer.parseInt(matcher.group(5)),
				matcher.group(6) != null ? Integer.parseInt(matcher.group(6)) : 0);
		String fraction = matcher.group(7);
		if (fraction != null) {
			// Only milliseconds are kept: "5" is 500 ms, "1234567" is 123 ms.
			String millis = (fraction + "00").substring(0, 3);
			calendar.set(Calendar.MILLISECOND, Integer.parseInt(millis));
		}
		try {
			return calendar.getTime();
		} catch (IllegalArgumentException e) {
			// An out of range field, e.g. month 13.
			throw new ParseException("Not a valid date: " + iso8601String, 0);
		}
	}
}
