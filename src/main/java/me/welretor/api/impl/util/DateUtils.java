/*
 * Converts server date strings into Date objects and shifts server times into the device's time
 * zone. Both string patterns are parsed by shared SimpleDateFormat instances. Each parse
 * synchronizes on its formatter because SimpleDateFormat keeps mutable state while parsing. Parse
 * failures are reported through CrashReportUtils, printed, and rethrown as SAXException carrying
 * only the message, so callers handle one checked type.
 */
package me.welretor.api.impl.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import me.welretor.util.CrashReportUtils;

import org.xml.sax.SAXException;

public class DateUtils
{

	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat DATE_FORMAT;
	
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat UTC_DATE_FORMAT;
	
	static
	{
		DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		UTC_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	}


	public static Date parseDate(String value) throws SAXException {
		try {
			Date date;
			synchronized (DATE_FORMAT) {
				// The zone is set again on every call inside the lock, so the pattern text is read
				// as Los Angeles wall time.
				DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
				date =  DATE_FORMAT.parse(value);
			}
			GregorianCalendar c = new GregorianCalendar (TimeZone.getTimeZone("America/Los_Angeles"));
			c.setTimeInMillis (date.getTime());
			return c.getTime();
	    } catch (ParseException e) {
	    	CrashReportUtils.reportException(e);
	        e.printStackTrace();
	        throw new SAXException(e.getMessage());
	    }
	}
	
	public static Date parseDateJSON(String value) throws SAXException {
			// Strips every slash, "Date(" and ")", so "/Date(1700000000123+0200)/" becomes
			// "1700000000123+0200".
			String s = value.replace("/", "").replace("Date(", "").replace(")", "");  
			try{
				// The first 13 characters are the millisecond count, truncated to whole seconds,
				// so 1700000000123 becomes 1700000000000. A shorter number makes substring throw,
				// which ends in SAXException.
				long unix = (Long.parseLong(s.substring(0,13))/1000)*1000;
				int ofset = 0;
				
				try{
					// Characters 13 to 18 hold a signed offset such as +0200, parsed as 200. When
					// no offset is present, substring throws, the empty catch swallows it and the
					// offset stays 0.
					ofset = Integer.parseInt(s.substring(13,18));
				}
				catch(Exception e){};
				
				Calendar c = new GregorianCalendar();
				c.setTimeInMillis (unix);
				// Dividing by 100 keeps only the hours, so +0200 moves the time forward two hours.
				c.add(Calendar.HOUR_OF_DAY, ofset/100);
				c.add(Calendar.MINUTE, 0);
				Date d = c.getTime();
				return d;
			}
			catch(Exception e)
			{
				CrashReportUtils.reportException(e); 
				e.printStackTrace();
		        throw new SAXException(e.getMessage());
			}
		}

	public static Date parseUTCDate(String value) throws SAXException {
		try {
			Date date;
			synchronized (UTC_DATE_FORMAT) {
				UTC_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
				date = UTC_DATE_FORMAT.parse(value);
			}
	    	// Only the calendar's zone changes, so the returned Date is the same instant that was
	    	// parsed as UTC.
	    	Calendar cal = Calendar.getInstance(TimeZone.getDefault());
	    	cal.setTimeInMillis(date.getTime());
			return cal.getTime();
		} catch (ParseException e) {
			CrashReportUtils.reportException(e);
			e.printStackTrace();
			throw new SAXException(e.getMessage());
		}
	}
	
	/**
	 * Shifts the server calendar's instant by the device offset at the current moment minus the
	 * Los Angeles offset at that instant, with both offsets in milliseconds from
	 * TimeZone.getOffset.
	 */
	public static Date convertToLocal(Calendar serverDate)
	{
		System.out.println("DateUtils.convertToLocal() Server date [" + serverDate + "]");
    	Date date = serverDate.getTime();
    	System.out.println("DateUtils.convertToLocal() Input in PST date [" + date + "]");
    	// Get the offset for the PST/PDT this would not be suitable for other time zones
    	long msFromEpochGmt = date.getTime();
    	int offsetPSTFromUTC = TimeZone.getTimeZone("America/Los_Angeles").getOffset(msFromEpochGmt);
    	// Get the offset of the device's local time zone
    	Calendar localCal = Calendar.getInstance(TimeZone.getDefault());
    	Date localDate = localCal.getTime();
    	long msLocalFromEpochGmt = localDate.getTime();
    	int offsetLocalFromUTC = TimeZone.getDefault().getOffset(msLocalFromEpochGmt);
    	System.out.println("DateUtils.convertToLocal() Offset Local is " + offsetLocalFromUTC);
    	
    	localCal.setTime(date);
    	// The LA offset is taken off and the local one added. For -7h and a local +2h, the net
    	// shift is +9h.
    	localCal.add(Calendar.MILLISECOND, -offsetPSTFromUTC);
    	localCal.add(Calendar.MILLISECOND, offsetLocalFromUTC);
    	System.out.println("DateUtils.convertToLocal() Created local cal with date [" + localCal.getTime() + "]");
    	return localCal.getTime();
	}
}
