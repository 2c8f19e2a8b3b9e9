/*
 * Parses date strings against a small subset of SimpleDateFormat patterns by walking the pattern
 * and the input with separate cursors, and holds benchmark and comparison helpers that check it
 * against SimpleDateFormat. parseDate consumes fixed-width numeric fields, abbreviated or full
 * English month names through the lookup helpers, and literal characters that must match exactly.
 * Fields the pattern leaves out keep the defaults of 1 January 1970 at midnight. cmtmain runs the
 * array-copy benchmark, then the comparisons, then a timing run.
 */
package com.ixnodor.transform.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PrimitiveDateFormat {
	final static String[] ab_day_nm = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
	final static String[] day_nm = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
	/**
	 * Month tables are indexed 0 to 11, the same zero-based month numbering the Date constructor
	 * takes.
	 */
	final static String[] ab_month_nm = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov",
			"Dec" };
	final static String[] month_nm = { "January", "February", "March", "April", "May", "June", "July", "August",
			"September", "October", "November", "December" };

	/**
	 * Compares three characters at start, ignoring case, against each abbreviation and returns the
	 * first matching index or -1; "jAn" at offset 0 gives 0.
	 */
	static int getMonth3Char(String month3Str, int start) {
		for (int i = 0; i < 12; i++) {
			if (month3Str.regionMatches(true, start, ab_month_nm[i], 0, 3)) {
				return i;
			}
		}
		return -1;
	}

	static int getMonthFull(String monthNStr, int start) {
		for (int i = 0; i < 12; i++) {
			// The input must hold the whole month name from start, ignoring case; text after it is
			// left for the caller, which advances its cursor by the name's length.
			if (monthNStr.regionMatches(true, start, month_nm[i], 0, month_nm[i].length())) {
				return i;
			}
		}
		return -1;
	}

	static int toInt(String ptr, int start, int length) {
		// Reads exactly length characters; non-digits raise NumberFormatException and too-short
		// input raises StringIndexOutOfBoundsException, both unchecked rather than ParseException.
		return Integer.parseInt(ptr.substring(start, start + length));
	}

	public static Date parseDate(String dateStr, String format) throws ParseException {
		// Year is kept as an offset from 1900, as the Date constructor at the end takes it, so 70
		// means 1970.
		int year = 70, month = 0, date = 1, hrs = 0, mins = 0, secs = 0, millis = 0;

		// i walks the pattern and j walks the input; each letter case first counts the run of
		// repeated letters, then consumes a fixed number of input characters.
		for (int i = 0, j = 0; i < format.length();) {
			switch (format.charAt(i++)) {
			case 'y': {
				int count = 1;
				for (; i < format.length() && format.charAt(i) == 'y'; i++) {
					count++;
				}

				if (count < 2) {
					throw new ParseException("Illegal year pattern in '" + format + "'. At least 2 y's expected.", j);
				} else if (count == 3 || count > 4) {
					throw new ParseException("Illegal year pattern in '" + format
							+ "'. Only patterns 'yy' and 'yyyy' are supported.", j);
				} else if (count >= 4) {
					// Four digits such as "2003" give 2003 - 1900 = 103.
					year = toInt(dateStr, j, 4) - 1900;
					j += 4;
				} else {
					year = toInt(dateStr, j, 2);
					// Two-digit years pivot at 70: "05" becomes 2005 and then offset 105, while
					// "70" becomes 1970 and offset 70.
					year += (year < 70) ? 2000 : 1900;
					year -= 1900;
					j += 2;
				}
				break;
			}
			case 'M': {
				int count = 1;
				for (; i < format.length() && format.charAt(i) == 'M'; i++) {
					count++;
				}
				int month_index = -1;
				if (count < 2) {
					throw new ParseException("Illegal month pattern in '" + format + "'. At least 2 M's expected.", j);
				} else if (count == 2) {
					// Numeric months are one-based in the input, so "01" becomes index 0.
					month = toInt(dateStr, j, 2) - 1;
					j += 2;
				} else if (count == 3) { // JAN
					month_index = getMonth3Char(dateStr, j);
					if (month_index == -1) {
						throw new ParseException("Error parsing month part of date string, expected pattern " + format
								+ " found " + dateStr, j);
					}
					month = month_index;
					j += 3;
				} else { // > 3 - JANUARY
					month_index = getMonthFull(dateStr, j);
					if (month_index == -1) {
						throw new ParseException("Error parsing month part of date string, expected pattern " + format
								+ " found " + dateStr, j);
					}
					month = month_index;
					j += month_nm[month_index].length();
				}
				break;
			}

			case 'd': {
				int count = 1;
				for (; i < format.length() && format.charAt(i) == 'd'; i++) {
					count++;
				}
				if (count != 2) {
					throw new ParseException("Illegal date pattern in '" + format + "'. Only pattern 'dd' is supported.",
							j);
				}
				date = toInt(dateStr, j, 2);
				j += 2;
				break;
			}

			case 'H': {
				int count = 1;
				for (; i < format.length() && format.charAt(i) == 'H'; i++) {
					count++;
				}
				if (count != 2) {
					throw new ParseException("Illegal hour pattern in '" + format + "'. Only pattern 'HH' is supported.", j);
				}
				hrs = toInt(dateStr, j, 2);
				j += 2;
				break;
			}

			case 'm': {
				int count = 1;
				for (; i < format.length() && format.charAt(i) == 'm'; i++) {
					count++;
				}
				if (count != 2) {
					throw new ParseException("Illegal minute pattern in '" + format
							+ "'. Only pattern 'mm' is supported.", j);
				}
				mins = toInt(dateStr, j, 2);
				j += 2;
				break;
			}

			case 's': {
				int count = 1;
				for (; i < format.length() && format.charAt(i) == 's'; i++) {
					count++;
				}
				if (count != 2) {
					throw new ParseException("Illegal seconds pattern in '" + format
							+ "'. Only pattern 'ss' is supported.", j);
				}
				secs = toInt(dateStr, j, 2);
				j += 2;
				break;
			}

			case 'S': {
				int count = 1;
				for (; i < format.length() && format.charAt(i) == 'S'; i++) {
					count++;
				}
				if (count > 3) {
					throw new ParseException("Illegal milli-seconds pattern in '" + format
							+ "'. Only pattern 'SSS' is supported.", j);
				}
				// Any run of one to three S letters reads three digits: "045" gives 45 millis.
				millis = toInt(dateStr, j, 3);
				j += 3;
				break;
			}

			default:
				// Any other pattern character is a literal and must equal the current input
				// character; in "yyyyMMdd-:-HH:mm:ss" the characters "-:-" are checked one by one.
				if (format.charAt(i - 1) == dateStr.charAt(j)) {
					j++;
				}
				else
					throw new ParseException("Error parsing date string, expected pattern " + format + " found "
							+ dateStr, j);
			}
		}
		// The six-field Date constructor works in the default time zone and is lenient, so
		// out-of-range values roll over instead of failing.
		Date t = new Date(year, month, date, hrs, mins, secs);
		// Millis are added afterwards because this constructor has no millisecond field.
		if (millis > 0) {
			t.setTime(t.getTime() + millis);
		}
		return t;
	}

	/**
	 * Times one million calls of each copy variant on size-char arrays and prints calls per
	 * second, count * 1000 divided by elapsed milliseconds, plus their ratio.
	 */
	static void copyTest(int size) {
		char[] src = new char[size];
		char[] dest = new char[size];
		int count = 1000000;
		long s1 = System.currentTimeMillis();
		for (int i = 0; i < count; i++) {
			copy1(src, dest);
		}
		long e1 = System.currentTimeMillis();

		long s2 = System.currentTimeMillis();
		for (int i = 0; i < count; i++) {
			copy2(src, dest);
		}
		long e2 = System.currentTimeMillis();

		System.out.println("SIZE = " + size + "**********************");
		double v1 = (double) (count * 1000) / (e1 - s1);
		System.out.println("SysARRAY = " + v1);

		double v2 = (double) (count * 1000) / (e2 - s2);
		System.out.println("Manual = " + v2);

		System.out.println("Diff = " + (v2 / v1));
	}

	static void copy1(char[] src, char[] dest) {
		System.arraycopy(src, 0, dest, 0, src.length);
	}

	static void copy2(char[] src, char[] dest) {
		// src.length - 1 + 1 equals src.length, so both variants copy the same number of chars.
		System.arraycopy(src, 0, dest, 0, src.length - 1 + 1);
	}

	public static void cmtmain(String args[]) throws ParseException {
		copyTest(10);
		copyTest(10);
		copyTest(20);
		copyTest(30);
		copyTest(40);
		copyTest(50);
		copyTest(60);
		copyTest(70);

		assertEquals("19031010", "yyyyMMdd");
		assertEquals("20031212", "yyyyMMdd");
		assertEquals("20030101", "yyyyMMdd");
		assertEquals("20030101-:-12:20:24", "yyyyMMdd-:-HH:mm:ss");
		timing("20030101-:-12:20:24", "yyyyMMdd-:-HH:mm:ss");
	}

	static void assertEquals(String dateStr, String pattern) throws ParseException {
		Date date1 = parseDate(dateStr, pattern);
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		Date date2 = df.parse(dateStr);
		// A mismatch is printed rather than thrown, so every case still runs.
		if (!date1.equals(date2)) {
			System.out.println("Parse error " + dateStr + "=" + date1 + ", " + date2);
		}
	}

	static void timing(String dateStr, String pattern) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat(pattern);

		int count = 100000;

		long s2 = System.currentTimeMillis();
		for (int i = 0; i < count; i++) {
			df.parse(dateStr);
		}
		long e2 = System.currentTimeMillis();

		// Requests a collection between the two loops, so garbage left by the SimpleDateFormat
		// loop is less likely to be collected while parseDate is timed.
		System.gc();
		long s1 = System.currentTimeMillis();
		for (int i = 0; i < count; i++) {
			parseDate(dateStr, pattern);
		}
		long e1 = System.currentTimeMillis();

		System.out.println("V_TIME = " + (double) (count * 1000) / (e1 - s1));
		System.out.println("D_TIME = " + (double) (count * 1000) / (e2 - s2));
	}

}
