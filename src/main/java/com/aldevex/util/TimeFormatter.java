/*
 * Picks one of three patterns by comparing the message's calendar year and day of year with those
 * of now. It then formats the date in the device's default locale and time zone.
 */
package com.aldevex.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps of chat messages: the time alone for a message of today, the day and time within the year,
 * and the full date and time before that.
 */
public class TimeFormatter {

	public static String format(Date date) {
		return format(date, null);
	}

	/**
	 * Formats date as seen from now; a null now is the current time. A null date gives "".
	 */
	public static String format(Date date, Date now) {
		if (date == null)
			return "";

		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar today = Calendar.getInstance();
		if (now != null)
			today.setTime(now);

		String pattern;
		// Any other year, earlier or later, shows the year too. Within the same year, a different
		// day of year adds the month and day, and only the same calendar day shows the time alone.
		// For example, 14:05 today shows as "2:05 PM" in an English locale. A message from 23:59
		// yesterday keeps its date even one minute later.
		if (then.get(Calendar.YEAR) != today.get(Calendar.YEAR))
			pattern = "MMM d, yyyy, h:mm a";
		else if (then.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR))
			pattern = "MMM d, h:mm a";
		else
			pattern = "h:mm a";
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
