/*
 * Holds an item's start and end times, each kept both as a Date and as text, and works out the
 * effective time from them. getStartTime and getEndTime prefer the text. They collapse its
 * whitespace with removeDuplicateWhitespace and parse it with one formatter shared by all
 * instances, set up once in the static block. When the text is null or does not parse, the stored
 * Date is returned, so the Date fields act as fallbacks.
 */
package me.welretor.api.model;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public class ItemTiming implements Serializable {

	private static final long serialVersionUID = -1542654364064386939L;
	/**
	 * Shared by every instance. The pattern expects a short month name, day, four-digit year,
	 * 12-hour hour, minutes and an AM/PM marker written straight after the minutes.
	 */
	private static final SimpleDateFormat FMT = new SimpleDateFormat("MMM d yyyy h:mma");
	private Date startUTCDate;
	private Date endUTCDate;
	private String startUTCString;
	private String endUTCString;

	static {
		// Lenient parsing rolls out-of-range fields over instead of failing; for example, a day of
		// 32 moves into the next month.
		ItemTiming.FMT.setLenient(true);
		ItemTiming.FMT.setTimeZone(TimeZone.getTimeZone("UTC"));
		// English symbols make month names and AM/PM parse the same whatever the device locale is.
		final DateFormatSymbols symb = new DateFormatSymbols(Locale.ENGLISH);
		FMT.setDateFormatSymbols(symb);
	}

	/**
	 * Turns each run of whitespace, tabs and newlines included, into one space, so "A  B\tC"
	 * becomes "A B C" and matches the single spaces in FMT's pattern. Leading or trailing runs are
	 * kept as one space, not trimmed. The getters only pass it non-null text.
	 */
	public static String removeDuplicateWhitespace(final String inputStr) {
		final String patternStr = "\\s+";
		final String replaceStr = " ";
		final Pattern pattern = Pattern.compile(patternStr);
		final Matcher matcher = pattern.matcher(inputStr);
		return matcher.replaceAll(replaceStr);
	}

	public Date getStartUTCDate() {
		return startUTCDate;
	}

	public void setStartUTCDate(Date startUTCDate) {
		this.startUTCDate = startUTCDate;
	}

	public Date getEndUTCDate() {
		return endUTCDate;
	}

	public void setEndUTCDate(Date endUTCDate) {
		this.endUTCDate = endUTCDate;
	}

	/**
	 * A non-null string wins and the Date is ignored. A ParseException, or a null string, returns
	 * startUTCDate, which may itself be null.
	 */
	public Date getStartTime() {
		Date date;
		try {
			date = startUTCString == null ? startUTCDate
					: ItemTiming.FMT.parse(removeDuplicateWhitespace(startUTCString));
		} catch (ParseException e) {
			date = startUTCDate;
		}
		return date;
	}

	public Date getEndTime() {
		Date date;
		try {
			date = endUTCString == null ? endUTCDate
					: ItemTiming.FMT.parse(removeDuplicateWhitespace(endUTCString));
		} catch (ParseException e) {
			date = endUTCDate;
		}
		return date;
	}

	/**
	 * Compares the Dates and the strings separately, so two timings that resolve to the same start
	 * but store it in different fields are not equal.
	 */
	public boolean equals(final Object obj) {
		boolean result = false;
		if (obj == this) {
			result = true;
		} else if (obj instanceof ItemTiming) {
			final ItemTiming itemTiming = (ItemTiming) obj;
			result = ObjectUtils.isEqual(startUTCDate, itemTiming.startUTCDate)
					&& ObjectUtils.isEqual(endUTCDate, itemTiming.endUTCDate)
					&& ObjectUtils.isEqual(startUTCString, itemTiming.startUTCString)
					&& ObjectUtils.isEqual(endUTCString, itemTiming.endUTCString);
		}
		return result;
	}

	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("ItemTiming [");
		builder.append(" startUTCDate='").append(startUTCDate).append("'");
		builder.append(" endUTCDate='").append(endUTCDate).append("'");
		builder.append(" startUTCString='").append(startUTCString).append("'");
		builder.append(" endUTCString='").append(endUTCString).append("'");
		builder.append(" ]");
		return builder.toString();
	}
}
