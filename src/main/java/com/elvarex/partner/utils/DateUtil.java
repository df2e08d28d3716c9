/*
 * Both public methods go through add. add parses the date with a fresh format, shifts a Calendar
 * by the field and amount, and formats the result back with the same pattern. Calendar.add carries
 * over month and year boundaries and clamps the day when the target month is shorter.
 */
package com.elvarex.partner.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date sums on yyyy-MM-dd strings, e.g. getNextDay("2015-01-30", "3") gives "2015-02-02" and
 * getNextMoth("2015-01-31", 1) gives "2015-02-28". A date that does not parse gives "".
 */
public class DateUtil {

	private static final String PATTERN = "yyyy-MM-dd";

	/** The date plus that many days. */
	public static String getNextDay(String date, String days) {
		// days must be a decimal integer string; otherwise parseInt throws NumberFormatException,
		// which is not caught here. A negative count moves backwards.
		return add(date, Calendar.DAY_OF_MONTH, Integer.parseInt(days));
	}

	/** The date plus that many months. */
	public static String getNextMoth(String date, int months) {
		return add(date, Calendar.MONTH, months);
	}

	private static String add(String date, int field, int amount) {
		// A new format is made on every call, because SimpleDateFormat is not safe to share
		// between threads.
		SimpleDateFormat format = new SimpleDateFormat(PATTERN);
		try {
			Calendar c = Calendar.getInstance();
			// parse is lenient by default, so a day past the month's end rolls into the next month
			// instead of failing.
			c.setTime(format.parse(date));
			c.add(field, amount);
			return format.format(c.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}
}
