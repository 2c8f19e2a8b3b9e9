package com.ixnodor.transform.util;

import static java.util.GregorianCalendar.AD;
import static java.util.GregorianCalendar.BC;
import static java.util.Calendar.DATE;
import static java.util.Calendar.ERA;
import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MILLISECOND;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.SECOND;
import static java.util.Calendar.YEAR;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Helper class to parse date, time and timestamp string values
 * in any given format.
 *
 * Supported format specifiers are:
 * %Y = year with an optional negative sign. Must have atleast 4 characters
 * %M = 2 digit month between 01 and 12
 * %D = 2 digit date within month [Based on month]
 * %h = 2 digit 24 hour value. 24 is allowed when end of day values are allowed.
 * %m = 2 digit minutes
 * %s = 2 digit seconds. Can be followed by a period followed by any number of digits.
 *      Also allows 60 seconds (for leap seconds) which get rounded to 0 of the next minute.
 * %z = Optional timezone suffix in the form of Z, or hh:mm preceeded by a + or - sign.
 *
 * Any other character in the format must appear as is in the value.
 */
public class CalendarParser {

	private final String format;
	private final String value;
	private final int flen;
	private final int vlen;
	/**
	 * fidx and vidx are read cursors into format and value. They only move forward, so one
	 * instance parses once.
	 */
	private int fidx;
	private int vidx;
	
	/**
	 * Parsed time parts are kept so setEndOfDayValue can test for exactly 24:00:00.000 after all
	 * fields are read.
	 */
	public int hour = 0;
	public int minute = 0;
	public int seconds = 0;
	public int milliSecond = 0;

	public CalendarParser(String format, String value) {
		super();
		this.format = format;
		this.value = value;
		this.flen = format.length();
		this.vlen = value.length();
	}

	/**
	 * A Gregorian change at the earliest Date makes the calendar purely Gregorian, with no switch
	 * to Julian dates for early years.
	 */
	private static final Date PURE_GREGORIAN_CHANGE=new Date(Long.MIN_VALUE);
	
	/**
	 * Cloned at class load, so later changes to the JVM default time zone do not affect parsing.
	 */
	public static final TimeZone DEFAULT_TIMEZONE = (TimeZone) TimeZone.getDefault().clone();
	
	public static TimeZone getDefaultTimezone() {
		return DEFAULT_TIMEZONE;
	}
	
	public static GregorianCalendar createGregorianCalendar() {
		GregorianCalendar gc=new GregorianCalendar(DEFAULT_TIMEZONE);
		// Clearing makes fields absent from the format default to 1970-01-01 00:00:00.000 instead
		// of the current time.
		gc.clear();
		gc.setGregorianChange(PURE_GREGORIAN_CHANGE);
		return gc;
	}
	
	public static Calendar parse(String format, String value) throws IllegalArgumentException {
		return new CalendarParser(format, value).parse(false);
	}

	public static Calendar parse(String format, String value, boolean allowEndOfDay) throws IllegalArgumentException {
		return new CalendarParser(format, value).parse(allowEndOfDay);
	}
	
	public static Date parseAsDate(String format, String value) throws IllegalArgumentException {
		return new CalendarParser(format, value).parse().getTime();
	}
	
	public Calendar parse() throws IllegalArgumentException {
		return parse(false);
	}

	public Calendar parse(boolean allowEndOfDay)
			throws IllegalArgumentException {
		Calendar cal=createGregorianCalendar();
		// Non-lenient, so values such as month 13 or 31 February fail when the fields are
		// validated.
		cal.setLenient(false);
		while(fidx<flen) {
			char fch=format.charAt(fidx++);
			
			if(fch=='%') {
				switch(format.charAt(fidx++)) {
				//pattern characters
				case 'Y': //Year value
					setYear(cal, parseBigInteger(4));
					break;
				case 'M': //Month value
					cal.set(MONTH,parseInt(2,2,"Month")-1);
					break;
				case 'D': //Date value
					cal.set(DATE,parseInt(2,2,"Days"));
					break;
				case 'h': //Hour value
					hour = parseInt(2,2,"hours");
					// With allowEndOfDay, hour 24 is held back until setEndOfDayValue, because a
					// non-lenient calendar rejects it.
					if(!allowEndOfDay || hour != 24) {
						cal.set(HOUR_OF_DAY, hour);
					}
					break;
				case 'm':
					minute = parseInt(2,2,"minutes");
					cal.set(MINUTE,minute);
					break;
				case 's':
					seconds = parseInt(2,2,"seconds");
					if (seconds == 60) {
						//leap seconds, so following minute is 1 sec late.
						// example 10:02:60 is same as 10:03:00
						cal.setLenient(true);
					}
					cal.set(SECOND,seconds);
					if(peek()=='.') {
						setFractionalSecond(cal, parseBigDecimal());
					}
					break;
				case 'z':
					// %z is optional: without a sign or Z nothing is consumed and DEFAULT_TIMEZONE
					// stays in effect.
					char vch=peek();
					if(vch=='+' || vch=='-') {
						vidx++;
						int h=parseInt(2,2,"Timezone hours");
						skip(':');
						int m=parseInt(2,2,"Timezone minutes");
						// Offset in minutes, e.g. -05:30 gives -330.
						setTimezone(cal,(h*60+m)*(vch=='+'?1:-1));
					}
					else if(vch=='Z') {
						vidx++;
						setTimezone(cal, 0);
					}
					break;
				default:
					throw new IllegalArgumentException("Illegal date/time format "+format);
				}
			} else {
				skip(fch);
			}
		}
		// The whole format has been consumed, so any leftover input is an error.
		if(vidx!=vlen) {
			throwMismatch("Unexpected additional character in input");
		}
		//Validate if any given field stretches the maximum possible limits
		try {
			if (allowEndOfDay) {
				setEndOfDayValue(cal);
			}
			//forces the fields to be validated
			cal.get(Calendar.YEAR);
		}
		catch (IllegalArgumentException e) {
			// Calendar validation errors are rethrown with the input and format in the message.
			throwMismatch(e.getMessage());
		}
		// Returned non-lenient even if leniency was needed for second 60 or hour 24, so later set
		// calls are validated strictly.
		cal.setLenient(false);

		return cal;
	}
	
	/**
	 * Only exactly 24:00:00.000 is taken as end of day. Fields are first validated strictly, then
	 * the calendar turns lenient so hour 24 rolls over, e.g. 2007-03-27T24:00:00 becomes
	 * 2007-03-28 00:00. Any other 24:xx stays strict and fails validation.
	 */
	private void setEndOfDayValue(Calendar cal) {
		if (hour == 24) {
			// The OR is zero only when minute, seconds and milliSecond are all zero.
			int extra = minute | seconds | milliSecond;
			if (extra == 0) {
				try {
					//forces the fields to be validated before the calendar is made lenient
					cal.get(Calendar.YEAR);
				}
				catch (IllegalArgumentException e) {
					throwMismatch(e.getMessage());
				}
				cal.setLenient(true);
			}
		}
		cal.set(HOUR_OF_DAY, hour);
	}
	
	private void setTimezone(Calendar cal, int zoneOffset) {
		cal.setTimeZone(getTimeZone(zoneOffset));
	}

	
	private static final BigDecimal DECIMAL_ZERO=new BigDecimal("0");
	private static final BigDecimal DECIMAL_ONE=new BigDecimal("1");
	private static final BigDecimal DECIMAL_SIXTY=new BigDecimal("60");

	public void setFractionalSecond(Calendar cal, BigDecimal fractional) {
		if(fractional!=null) {
			// The fraction must lie in [0, 1].
			if(fractional.compareTo(DECIMAL_ZERO)<0 || fractional.compareTo(DECIMAL_ONE)>0) {
				throwMismatch("InvalidFractional " + fractional);
			}
			/*
			 * GregorianCal time fields are int and mill sec value is <1000, 
			 * so moving 3 digits to right.
			 */
			cal.set(MILLISECOND, fractional.movePointRight(3).intValue());
		}
	}

	public void setFractionalSecond(Calendar cal, double fractional) {
		if(fractional<0 || fractional>1) {
			throwMismatch("InvalidFractional " + fractional);
		}
		// Truncated to whole milliseconds, e.g. .4321 gives 432.
		milliSecond = (int)(fractional*1000);
		cal.set(MILLISECOND,milliSecond);
	}
	
	public void setYear(Calendar cal, int year) {
		// Year 0 leaves ERA and YEAR at their defaults, as if %Y were absent. A negative year maps
		// to BC, e.g. -5 becomes 5 BC.
		if(year==0) {
			cal.clear(ERA);
			cal.clear(YEAR);
		} else {
			cal.set(ERA, year<0?BC:AD);
			cal.set(YEAR, Math.abs(year));
		}
	}
	
	/**
	 * Builds a custom GMT id from an offset in minutes: 330 gives GMT+0530, -120 gives GMT-02, 0
	 * gives GMT+00.
	 */
	public static TimeZone getTimeZone(int zoneoffset) {
		
		TimeZone result = null;
		
		char sign =  ((zoneoffset < 0) ? '-' : '+');
		if (sign == '-') {
			zoneoffset = -zoneoffset;
		}
		
		int hour = zoneoffset / 60;
		int minutes = zoneoffset - hour * 60;
		
		//build a custom id such as GMT+05 or GMT+0530
		StringBuffer customTimezoneId = new StringBuffer(8);
		customTimezoneId.append("GMT");
		customTimezoneId.append(sign);
		customTimezoneId.append(lpad(Integer.toString(hour), '0', 2));
		if (minutes != 0) {				
			customTimezoneId.append(lpad(Integer.toString(minutes), '0', 2));
		}
		result = TimeZone.getTimeZone(customTimezoneId.toString());

		return result;
	}

	
	/**
	 * A negative max_chars returns str unchanged. A longer str keeps only its first max_chars
	 * characters. Example: ("5", '0', 2) gives "05".
	 */
	public static String lpad(String str, char pad_char, int max_chars) {
		if (max_chars < 0)
			return str;
		
		if (max_chars < str.length()) 
			return str.substring(0, max_chars); //truncate from right
		
		if (max_chars == str.length()) 
			return str;
		
		char[] chars = new char[max_chars - str.length()];
		Arrays.fill(chars, pad_char);
		
		return new String(chars) + str;
	}

	
	private char peek() throws IllegalArgumentException {
		if(vidx==vlen) return (char)-1;
		return value.charAt(vidx);
	}
	
	private char read() throws IllegalArgumentException {
		if(vidx==vlen) throwMismatch();
		return value.charAt(vidx++);
	}
	
	private void skip(char ch) throws IllegalArgumentException {
		if(read()!=ch) {
			throwMismatch();
		}
	}
	
	/**
	 * Stops at the first non-digit or after maxDigits digits. Extra digits are left for the next
	 * step, e.g. "123" with maxDigits 2 reads 12. Fewer than minDigits throws.
	 */
	private int parseInt(int minDigits, int maxDigits, String name) throws IllegalArgumentException {
		int n=0;
		int vstart=vidx;
		char ch;
		
		while(isDigit(ch=peek())) {
			if(vidx-vstart>=maxDigits) {
				break;
			}
			vidx++;
			n=n*10+ch-'0';
		}
		
		if(vidx-vstart<minDigits) {
			throwMismatch("Truncated field " + name);
		}
		return n;
	}
	
	/**
	 * The number of digits is unbounded. A leading '-' counts toward minDigits, so "-123" passes
	 * with 4.
	 */
	private int parseBigInteger(int minDigits) throws IllegalArgumentException {
		int vstart=vidx;
		boolean neg=false;
		if(peek()=='-') {
			neg=true;
			vidx++;
		}
		int n=0;
		char ch;
		while(isDigit(ch=peek())) {
			vidx++;
			n=n*10+ch-'0';
		}
		if(vidx-vstart<minDigits) {
			throwMismatch();
		}
		if(neg) {
			n=-n;
		}
		return n;
	}
	
	/**
	 * Parses the fraction including its leading period, e.g. ".12" gives 0.12. A lone "." makes
	 * Double.parseDouble throw NumberFormatException, which is an IllegalArgumentException.
	 */
	private double parseBigDecimal() throws IllegalArgumentException {
		int vstart=vidx;
		if(peek()=='.') {
			vidx++;
		} else {
			throwMismatch();
		}
		while(isDigit(peek())) {
			vidx++;
		}
		return Double.parseDouble(value.substring(vstart, vidx));
	}
	
	private static boolean isDigit(char ch) {
		return '0'<=ch && ch<='9';
	}
	
	void throwMismatch() {
		throwMismatch(null);
	}
	
	void throwMismatch(String message) {
		String text="Error parsing " + value + " in format " + format + ".";
		if(message!=null) {
			text+=" " + message;
		}
		throw new IllegalArgumentException(text);
	}
	
	public static void cmtmain(String[] args) {
		System.out.println(parse("%Y-%M-%DT%h:%m:%s%z","2007-03-27T10:15:25.12"));
		System.out.println(parse("%Y-%M-%DT%h:%m:%s%z","2007-03-27T10:15:25.120"));
		System.out.println(parse("%Y-%M-%DT%h:%m:%s%z","2007-03-27T10:15:25.2"));
		System.out.println(parse("%Y-%M-%DT%h:%m:%s%z","2007-03-27T10:15:25.002"));
		System.out.println(parse("%Y-%M-%DT%h:%m:%s%z","2007-03-27T10:15:25.4321"));
	}
}
