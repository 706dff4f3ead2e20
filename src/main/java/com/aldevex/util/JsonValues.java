package com.aldevex.util;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Lenient converters for org.json values. JSONObject.NULL and null give a default instead of
 * throwing.
 */
public final class JsonValues {

	/**
	 * Convert a JSONObject value into a boolean
	 *
	 * @param booleanValue the JSONObject value to convert.  A Boolean is returned as is; a Number is
	 *                     compared to zero; any other type is parsed as an integer string and
	 *                     compared to zero.
	 * @return the boolean value of the value, or false if the value does not appear to be a boolean.
	 */
	public static boolean toBoolean(final Object booleanValue) {
		boolean ret = false;

		if (booleanValue != JSONObject.NULL && booleanValue != null) {
			if (booleanValue instanceof Number) {
				final Number number = (Number) booleanValue;
				// intValue truncates, so 0.5 becomes 0 and reads as false.
				ret = number.intValue() != 0;
			} else if (booleanValue instanceof Boolean) {
				ret = (Boolean) booleanValue;
			} else {
				// attempt to coerce a string to an int to a boolean
				try {
					// "1" gives true, but "true" and "false" are not integers, so both give false.
					final int intValue = Integer.parseInt(booleanValue.toString());
					ret = intValue != 0;
				} catch (final NumberFormatException e) {
					ret = false;
				}
			}
		}

		return ret;
	}

	/**
	 * Convert a JSONObject value into a Date
	 *
	 * @param dateValue the JSONObject value to convert.  Usually a String or a Date.
	 * @return the Date, or null if it couldn't be parsed
	 */
	static public Date toDate(final Object dateValue) {
		Date date = null;
		if (dateValue != null) {
			if (dateValue instanceof Date) {
				date = (Date)dateValue;
			} else {
				try {
					// A new formatter on each call means no SimpleDateFormat instance is shared
					// between threads. JSONObject.NULL prints as "null", fails to parse and gives
					// null. Text after the day, such as a time, is ignored.
					date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dateValue.toString());
				} catch (final ParseException ioException) {
					date = null;
				}
			}
		}
		return date;
	}

	public static double toDouble(final Object doubleValue) {
		double ret = 0;

		if (doubleValue != JSONObject.NULL && doubleValue != null) {
			if (doubleValue instanceof Number) {
				final Number number = (Number) doubleValue;
				ret = number.doubleValue();
			} else {
				// attempt to coerce a string to a double
				try {
					// Unparseable text gives 0, the same as a real zero.
					ret = Double.parseDouble(doubleValue.toString());
				} catch (final NumberFormatException e) {
					ret = 0;
				}
			}
		}

		return ret;
	}

	public static int toInt(final Object objectValue) {
		int ret = 0;

		if (objectValue != JSONObject.NULL && objectValue != null) {
			if (objectValue instanceof Number) {
				final Number number = (Number) objectValue;
				ret = number.intValue();
			} else if (objectValue instanceof String) {
				final String strValue = (String)objectValue;
				// Only Number and String are converted. Any other type gives 0.
				ret = parseLooseInt(strValue);
			}
		}

		return ret;
	}

	/**
	 * Convert a JSONObject value to a String if not NULL or empty.
	 *
	 * @param jsonValue the JSONObject value to convert.
	 * @return the String, or null if it couldn't be parsed
	 */
	public static String toStringOrNull(final Object jsonValue) {
		String ret = null;
		if (jsonValue != JSONObject.NULL && jsonValue != null) {
			ret = jsonValue.toString();

			// Only the exact empty string becomes null. Whitespace-only text is kept.
			if (ret.equals("")) {
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * int-loving version of <code>Integer.parseInt()</code> tolerant of other chars in the string; a
	 * leading minus sign is kept
	 * @param strValue a loosely formatted string
	 * @return the int value represented in the string
	 */
	public static int parseLooseInt(final String strValue) {
		int ret = 0;

		if (strValue != null && strValue.length() != 0) {
			// strip everything that isn't a digit
			final String strIntValue = strValue.replaceAll("[^0-9]+", "");
			try {
				if (strValue.contains(".")) {
					final double doubleValue = Double.parseDouble(strValue.replaceAll("[^0-9.]+", ""));
					ret = (int)doubleValue;
				} else {
					ret = Integer.parseInt(strIntValue);
				}
			} catch (final NumberFormatException e) {
				ret = 0;
			}
			if (strValue.trim().startsWith("-")) {
				ret = -ret;
			}
		}

		return ret;
	}

	public static String formatPrice(final int price) {
		// Grouping follows the default locale; in US English 1250000 becomes "$1,250,000".
		final NumberFormat fmt = NumberFormat.getIntegerInstance();
		return "$" + fmt.format(price);
	}
}
