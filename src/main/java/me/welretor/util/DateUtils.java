package me.welretor.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.SAXException;

/**
 * Date helpers for the screens: periods of sessions and events, and times relative to now.
 * Parsing of the server's date strings stays in api.impl.util.DateUtils.
 */
public class DateUtils {

	private static final long MINUTE_IN_MILLIS = android.text.format.DateUtils.MINUTE_IN_MILLIS;
	private static final long DAY_IN_MILLIS = android.text.format.DateUtils.DAY_IN_MILLIS;
	private static final long WEEK_IN_MILLIS = android.text.format.DateUtils.WEEK_IN_MILLIS;

	private DateUtils() {
	}

	/**
	 * Parses the server's "/Date(ms+hhmm)/" form; see api.impl.util.DateUtils.parseDateJSON.
	 */
	public static Date parseDateJSON(String value) throws SAXException {
		return me.welretor.api.impl.util.DateUtils.parseDateJSON(value);
	}

	/**
	 * True when the date is before now. A missing date counts as past, so nothing is scheduled or
	 * shown as upcoming for it.
	 */
	public static boolean isInPast(Date date) {
		return date == null || date.getTime() < System.currentTimeMillis();
	}

	/**
	 * True when the date is more than 24 hours before now. A missing date is not.
	 */
	public static boolean isMoreThanADay(Date date) {
		return date != null && System.currentTimeMillis() - date.getTime() > DAY_IN_MILLIS;
	}

	/**
	 * The period of a session in the device's time zone; see getPeriod(Date, Date, String).
	 */
	public static String getPeriod(Date start, Date end) {
		return getPeriod(start, end, null);
	}

	/**
	 * The period of a session, e.g. "Mon, Jun 3 9:00 AM - 10:30 AM", or with the end's day as well
	 * when it ends on another day ("Mon, Jun 3 9:00 AM - Tue, Jun 4 5:00 PM"). Times are shown in
	 * the event's time zone (an id such as "America/New_York") when one is given, else in the
	 * device's. A missing end gives only the start.
	 */
	public static String getPeriod(Date start, Date end, String timeZoneId) {
		if (start == null) {
			return "";
		}
		TimeZone zone = StringUtils.isEmpty(timeZoneId) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZoneId);
		SimpleDateFormat dayAndTime = new SimpleDateFormat("EEE, MMM d h:mm a", Locale.getDefault());
		dayAndTime.setTimeZone(zone);
		if (end == null) {
			return dayAndTime.format(start);
		}
		SimpleDateFormat timeOnly = new SimpleDateFormat("h:mm a", Locale.getDefault());
		timeOnly.setTimeZone(zone);
		String endText = isSameDay(start, end, zone) ? timeOnly.format(end) : dayAndTime.format(end);
		return dayAndTime.format(start) + " - " + endText;
	}

	/**
	 * The dates of an event, e.g. "Jun 3 - 5, 2014", "Jun 30 - Jul 2, 2014",
	 * "Dec 30, 2014 - Jan 2, 2015", or "Jun 3, 2014" for a one-day event.
	 */
	public static String getEventPeriod(Date start, Date end) {
		TimeZone zone = TimeZone.getDefault();
		Calendar startCal = Calendar.getInstance(zone);
		startCal.setTime(start);
		Calendar endCal = Calendar.getInstance(zone);
		endCal.setTime(end);
		Locale locale = Locale.getDefault();

		SimpleDateFormat full = new SimpleDateFormat("MMM d, yyyy", locale);
		if (startCal.get(Calendar.YEAR) != endCal.get(Calendar.YEAR)) {
			return full.format(start) + " - " + full.format(end);
		}
		if (isSameDay(start, end, zone)) {
			return full.format(start);
		}
		SimpleDateFormat monthDay = new SimpleDateFormat("MMM d", locale);
		if (startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH)) {
			return monthDay.format(start) + " - " + endCal.get(Calendar.DAY_OF_MONTH) + ", " + endCal.get(Calendar.YEAR);
		}
		return monthDay.format(start) + " - " + full.format(end);
	}

	/**
	 * The date relative to now in words, e.g. "2 hours ago", "yesterday" or "in 3 days".
	 */
	public static String getFriendlyTime(Date date) {
		if (date == null) {
			return "";
		}
		return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(),
				System.currentTimeMillis(), MINUTE_IN_MILLIS).toString();
	}

	/**
	 * The age of a feed entry: short and relative within a week ("5 min. ago"), else the date
	 * ("Jun 3", with the year when it is not this year).
	 */
	public static String getDisplayTimeForActivityFeed(Date date) {
		if (date == null) {
			return "";
		}
		long now = System.currentTimeMillis();
		if (Math.abs(now - date.getTime()) < WEEK_IN_MILLIS) {
			return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), now,
					MINUTE_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE).toString();
		}
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar today = Calendar.getInstance();
		String pattern = then.get(Calendar.YEAR) == today.get(Calendar.YEAR) ? "MMM d" : "MMM d, yyyy";
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * For a date whose clock time was written in UTC but read as the device's local time: returns
	 * the real instant, i.e. the same clock time in UTC.
	 */
	public static Date fixDateTimezone(Date date) {
		if (date == null) {
			return null;
		}
		long time = date.getTime();
		return new Date(time + TimeZone.getDefault().getOffset(time));
	}

	private static boolean isSameDay(Date first, Date second, TimeZone zone) {
		Calendar a = Calendar.getInstance(zone);
		a.setTime(first);
		Calendar b = Calendar.getInstance(zone);
		b.setTime(second);
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
