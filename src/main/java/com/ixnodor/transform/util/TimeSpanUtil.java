/*
 * Turns a past date into a relative English phrase such as "3  minutes back", "Yesterday" or "2
 * months and 5 days back". It picks the largest unit that the elapsed time reaches, treating a
 * month as 30 days and a year as 360 days.
 */
package com.ixnodor.transform.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeSpanUtil {
	static final long ONE_SECOND = 1000;
	static final long ONE_MINUTE = ONE_SECOND * 60;
	static final long ONE_HOUR = ONE_MINUTE * 60;
	static final long ONE_DAY = ONE_HOUR * 24;
	static final long ONE_MONTH = ONE_DAY * 30;
	static final long ONE_YEAR = ONE_MONTH * 12;

	public static String getRelativeDateString(
		Date date,
		String dateFormatter) {
		long val;
		Date now = new Date();
		// A date at or after the current moment is formatted as an absolute date, using the given
		// pattern or, without one, the default format.
		if (now.after(date) == false) {
			return (dateFormatter != null
				? new SimpleDateFormat(dateFormatter).format(date)
				: DateFormat.getInstance().format(date));
		}
		long diff = now.getTime() - date.getTime();
		if (diff < ONE_MINUTE) {
			return ((val = diff / ONE_SECOND) + "  "
				+ plural("second", val)
				+ " back");
		}
		if (diff < ONE_HOUR) {
			return ((val = diff / ONE_MINUTE) + "  "
				+ plural("minute", val)
				+ " back");
		}
		if (diff < ONE_DAY) {
			return ((val = diff / ONE_HOUR) + "  "
				+ plural("hour", val)
				+ " back");
		}
		if (diff < ONE_MONTH) {
			// Counts day boundaries crossed rather than whole 24-hour spans. For example, 23:00 on
			// one day to 00:00 two days later is 25 hours but gives 2, so the result is "2  days
			// back".
			val = (now.getTime() / ONE_DAY) - (date.getTime() / ONE_DAY);
			return (val == 1 ? "Yesterday"
				: val + "  " + plural("day", val) + " back");
		}
		if (diff < ONE_YEAR) {
			long day = (diff % ONE_MONTH) / ONE_DAY;
			return ((val = diff / ONE_MONTH) + "  "
				+ plural("month", val)
				+ " "
				+
				(day > 0 ? "and " + day + " " + plural("day", day) + " " : "")

				+ "back");
		}
		long month = (diff % ONE_YEAR) / ONE_MONTH;
		return ((val = diff / ONE_YEAR) + "  "
			+ plural("year", val)
			+ " "
			+
			(month > 0 ? "and " + month + " " + plural("month", month) + " "
			: "")
			+ "back");
	}

	/**
	 * Any value above 1 takes an "s"; 0 and 1 stay singular.
	 */
	static String plural(String name, long val) {
		return val > 1L ? name + "s" : name;
	}
}
