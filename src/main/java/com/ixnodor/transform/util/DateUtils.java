package com.ixnodor.transform.util;

import com.ixnodor.transform.lang.Wrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Date formatting and parsing utilities supporting a subset of the
 * SimpleDateFormat pattern letters: y, M, d, H, m, s and S.
 *
 * Any character that is not a supported pattern letter is copied to the
 * output when formatting, and matched against the input when parsing.
 */

public class DateUtils {
	/**
	 * 24*60*60*1000 = 86,400,000 ms, which fits in an int.
	 */
	private static int milliSecInDays = 24*60*60*1000;
	
	static String ab_day_nm[], day_nm[], ab_month_nm[], month_nm[];
	
	/** Abbreviated and full day names (from Sunday to Saturday)
	 * and month names (from January to December).
	 */
	static
	{
		ab_day_nm = new String [7];
		ab_day_nm [0] = "Sun";
		ab_day_nm [1] = "Mon";
		ab_day_nm [2] = "Tue";
		ab_day_nm [3] = "Wed";
		ab_day_nm [4] = "Thu";
		ab_day_nm [5] = "Fri";
		ab_day_nm [6] = "Sat";
		
		day_nm = new String [7];
		day_nm [0] = "Sunday";
		day_nm [1] = "Monday";
		day_nm [2] = "Tuesday";
		day_nm [3] = "Wednesday";
		day_nm [4] = "Thursday";
		day_nm [5] = "Friday";
		day_nm [6] = "Saturday";

		ab_month_nm = new String[12];
		
		ab_month_nm[0] = "Jan";//  1ST
		ab_month_nm[1] = "Feb";//  2ND
		ab_month_nm[2] = "Mar";//  3RD,
		ab_month_nm[3] = "Apr";//  4TH,
		ab_month_nm[4] = "May";//  5TH,
		ab_month_nm[5] = "Jun";//  6TH,
		ab_month_nm[6] = "Jul";//  7TH,
		ab_month_nm[7] = "Aug";//  8TH,
		ab_month_nm[8] = "Sep";//  9TH,
		ab_month_nm[9] = "Oct";// 10TH,
		ab_month_nm[10] = "Nov";// 11TH,
		ab_month_nm[11] = "Dec";// 12TH
		
		month_nm = new String[12];
		
		month_nm[0] = "January"; //1ST Month of the year
		month_nm[1] = "February";
		month_nm[2] = "March";
		month_nm[3] = "April";
		month_nm[4] = "May";
		month_nm[5] = "June";
		month_nm[6] = "July";
		month_nm[7] = "August";
		month_nm[8] = "September";
		month_nm[9] = "October";
		month_nm[10] = "November";
		month_nm[11] = "December";	
	}
    
	/**
	 * Returns the 0-based month for a three-letter name, ignoring case, so "oct" gives 9. Returns
	 * -1 when nothing matches.
	 */
	static int getMonth3Char(String month3Str)
	{		
		for(int i=0; i<12; i++)
		{
			if (ab_month_nm[i].equalsIgnoreCase(month3Str))
			{
				return i;
			}
		}
		return -1;
	}


	/**
	 * Full names must match case-sensitively at the start of the remaining text. For example,
	 * "March 5" from start 0 gives 2.
	 */
	static int getMonthFull(String monthNStr, int start)
	{
		monthNStr = monthNStr.substring(start);
		for(int i=0; i<12; i++)
		{
			if (monthNStr.startsWith(month_nm[i])) 
					return i;
		}		
		return -1;
	}

	/** Append the int value to the string buffer. If the length is > the length
	 * of the value's string, 0s are padded to the left
	 * @param str
	 * @param length
	 * @param value
	 */
	static void appendPaddedInt(StringBuffer str, int length, int value) {
		// With length 4, a year above 2000 is appended as it is. Otherwise zeros pad to the left,
		// so 7 with length 2 gives "07". Longer values are never truncated, so 123 with length 2
		// gives "123".
		if (length == 4 && value > 2000) {
			str.append(value);
		} else {
			String s = Wrapper.toString(value);
			int actualStrLength = s.length();
			int toPad = length -  actualStrLength;
			if (toPad> 0) {
				for(; toPad>0; toPad--)				
				{
					str.append('0');
				}
			}
			str.append(s);
		}
	}

	public static final String INTERNATIONAL_SHORT_DATE_FORMAT =  "dd MMM yyyy";
    public static String formatInternational(Date time) {		
	    return formatDate(time, INTERNATIONAL_SHORT_DATE_FORMAT);
    }

    public static String formatDate(Date time, String formatStr)
    {
    	StringBuffer p = new StringBuffer(32);
		 
  		int fmtIndex = 0;	   
		int mcount, dcount, ycount, hcount, scount;
		 
	    // The trailing '\0' lets the loops that count repeated letters peek at format[fmtIndex]
	    // without running past the array.
	    char []format = toFormatChars(formatStr);

	    // Each thread has its own calendar, so concurrent calls share no calendar state. Fields
	    // come from the default time zone.
	    GregorianCalendar calendar = getPerThreadCalendar();
		calendar.setTime(time);
		int tm_year = calendar.get(Calendar.YEAR);
		int tm_mon = calendar.get(Calendar.MONTH);
		int tm_mday = calendar.get(Calendar.DATE);
		int tm_hour = calendar.get(Calendar.HOUR_OF_DAY);
		int tm_min = calendar.get(Calendar.MINUTE);
		int tm_sec = calendar.get(Calendar.SECOND);
		int tm_msec =calendar.get(Calendar.MILLISECOND);
	   
		int length = format.length;
		String r=null;
		char c;
		while(fmtIndex < length)
		{	
	   		c = format[fmtIndex++];

			switch(c)
			{
	   	  		case 'M' :
	   	  			// M and MM give a 2-digit month ("02"), MMM gives "Feb", and four or more give
	   	  			// "February". Month names are always English.
	   	  			mcount=1;
	   	  			while(format[fmtIndex]=='M')
	   	  			{
	   	  				++mcount;
	   		  			++fmtIndex;
	   	  			}
		  				
		  			if (mcount<=2)
		  			{
						/* pad to 2 digits
						 */
						 appendPaddedInt(p, 2, tm_mon+1);								
					}
					else if (mcount==3)
					{
						r = ab_month_nm[tm_mon];
						p.append(r);
					}
					else
					{
						r = month_nm[tm_mon]; 				
						p.append(r);
					}

					continue;
					/* NOT REACHED
					 */

				case 'd' :
					// A run of d's of any length prints a 2-digit day.
					dcount=1;
					while(format[fmtIndex]=='d')
					{
						++dcount;
						++fmtIndex;
					}
					
					/* pad to 2 digits
 					 */

					appendPaddedInt(p, 2, tm_mday);

					continue;
					/* NOT REACHED
					 */

				case 'y' :
					ycount=1;
					while(format[fmtIndex]=='y')
					{
						++ycount;
						++fmtIndex;
					}

					// Only exactly yyyy prints the full year. y, yy, yyy and five or more y's
					// print the last two digits, so 2007 gives "07".
					if (ycount==4)
						appendPaddedInt(p, tm_year<10000 && tm_year>=0? 4 : 5 , tm_year);
					else
						appendPaddedInt(p, 2, tm_year % 100 );
					continue;
					/* NOT REACHED
					 */

				case 'H' :
					// For H, m and s, the run length is ignored and two digits are printed.
					hcount=1;
					while(format[fmtIndex]=='H')
					{
						++hcount;
						++fmtIndex;
					}
					appendPaddedInt(p, 2, tm_hour);
					continue;
					/* NOT REACHED
					 */

				case 'm' :
					mcount=1;
					while(format[fmtIndex]=='m')
					{
						++mcount;
						++fmtIndex;
					}
					appendPaddedInt(p, 2, tm_min);
					continue;
					/* NOT REACHED
					 */

				case 's' :
					scount=1;
					while(format[fmtIndex]=='s')
					{
						++scount;
						++fmtIndex;
					}
					appendPaddedInt(p, 2, tm_sec);
					continue;
					/* NOT REACHED
					 */

				case 'S' :
					// Any run of S prints three digits, so 5 ms gives "005".
					scount=1;
					while(format[fmtIndex]=='S')
					{
						++scount;
						++fmtIndex;
					}
					appendPaddedInt(p, 3, tm_msec);
					continue;
					/* NOT REACHED
					 */

				case '\000':
					/* Cheap man's end of string
					 */

					continue;
					/* NOT REACHED
					 */

		 		default : 
					if (c!='\000')
					  p.append(c);// copy the char
					continue;
					/* NOT REACHED
					 */

			} // end switch

		} // end while
		
		return p.toString();
	}

    // Converts the format string to a char array terminated by '\0'
	private static char[] toFormatChars(String format)
	{
		// One extra slot holds the '\0' terminator.
		char[] formatChars = new char[format.length() + 1 ];
		format.getChars(0, format.length(), formatChars, 0);
		formatChars[format.length()] = 0;
		return formatChars;
	}    


	/**
	 * Is the char an ASCII digit?
	 */
	boolean ischardigit(char c)
	{
		return c >= '0' && c <= '9';
	}
	   	
	/** Parse an integer of the given length starting at startIndex.
	 * If fewer than length characters remain, throw an exception
	 * @param ptr
	 * @param startIndex
	 * @param length
	 * @return int
	 */
	static int toInt(String ptr, int startIndex, int length) throws ParseException
	{
		String eptr;
		
		try
		{			
			// This length check comes first, so short input raises ParseException instead of
			// StringIndexOutOfBoundsException. Integer.parseInt accepts a sign, so "-1" in a
			// two-digit field parses as -1.
			if ((ptr.length() - startIndex) < length)
			{								
				throw new ParseException("Date parsing error",startIndex);
			}
			
			eptr = ptr.substring(startIndex, startIndex + length);
			return Integer.parseInt(eptr);
		}
		catch (NumberFormatException e)
		{
			throw new ParseException("Error parsing date", startIndex);			
		}

	}
	
	
	/** Parse a date/time string using the format pattern given.
	 * @param dateStr
	 * @param format
	 * @return Date
	 */
	public static Date parseDate(String dateStr, String format) throws ParseException
	{
		// Lenient by default.
		return parseDate(dateStr, format, true);
	}
	
	/**
	 * @param dateStr
	 * @param formatStr
	 * @param lenient
	 * @return Date
	 */
	public static Date parseDate(String dateStr, String formatStr, boolean lenient) throws ParseException
	{ 
		char[] format = toFormatChars(formatStr);
		// Counts the '\0' terminator, so the terminator is visited like a format character.
		int length = formatStr.length() + 1;

		int tm_year = 0, tm_mon = 0, tm_mday = 0, tm_hour = 0, tm_min = 0, tm_sec=0, tm_msec = 0; 
		int mcount, dcount, ycount, hcount,  scount;
		int fmtIndex = 0, inputIndex = 0;
		String r=null;
		char c;
		// Parsing stops once the input runs out, even if format letters remain. Fields not reached
		// stay 0. With the default lenient calendar, day 0 rolls back, so "2007" with "yyyy" gives
		// 31 December 2006.
		while(fmtIndex < length && inputIndex < dateStr.length())
		{	
	   		c = format[fmtIndex++];

			switch(c)
			{
	  	  			case 'M' :
	  	  			mcount=1;
	  	  			while(format[fmtIndex]=='M')
	  	  			{
	  	  				++mcount;
	  		  			++fmtIndex;
	  	  			}
		  				
		  			// MM reads exactly two digits. M alone is rejected. MMM reads a three-letter
		  			// name, and four or more M's read a full name.
		  			if (mcount==2) {
						/* get a 2-digit month
						 */
						tm_mon = toInt(dateStr, inputIndex, 2) - 1;
						inputIndex += 2;	
					}
					else if (mcount<2) {
						throw new ParseException("Illegal month pattern in '" + formatStr + "'. At least 2 M's expected.", inputIndex);
					}
					else if (mcount==3)
					{
						// If fewer than three characters remain, substring throws
						// StringIndexOutOfBoundsException rather than ParseException.
						int month_index = getMonth3Char(dateStr.substring(inputIndex, inputIndex+3));
						if (month_index==-1)
							throw new ParseException("Error parsing month part of date string, expected pattern " + formatStr + " found " + dateStr, inputIndex);
						else {
							tm_mon = month_index;
							inputIndex += 3;							
						}						
					} else {
						int month_index = getMonthFull(dateStr, inputIndex);
						if (month_index==-1)
							throw new ParseException("Error parsing month part of date string, expected pattern " + formatStr + " found " + dateStr, inputIndex);
						else {
							tm_mon = month_index;
							inputIndex += month_nm[month_index].length();
						}							
					}
					continue;
					/* NOT REACHED
					 */

					case 'd' :
					dcount=1;
					while(format[fmtIndex]=='d')
					{
						++dcount;
						++fmtIndex;
					}
					
					/* get a 2-digit day */
					if (dcount == 2) {
						tm_mday = toInt(dateStr, inputIndex, 2);					
						inputIndex += 2;
					} else  {
						throw new ParseException("Illegal date pattern in '" + formatStr + "'. Only pattern 'dd' is supported.", inputIndex);
					}

					continue;
					/* NOT REACHED
					 */

				case 'y' :
					ycount=1;
					while(format[fmtIndex]=='y')
					{
						++ycount;
						++fmtIndex;
					}
					
					// yyyy reads exactly four digits.
					if (ycount >= 4) {
						/* get a 4-digit year (2002) */
						tm_year = toInt(dateStr, inputIndex, 4);
						inputIndex += 4;
					} else if (ycount < 2) {
						throw new ParseException("Illegal year pattern in '" + formatStr + "'. At least 2 y's expected.", inputIndex);
					} else if (ycount == 3 || ycount > 4) {
						throw new ParseException("Illegal year pattern in '" + formatStr + "'. Only patterns 'yy' and 'yyyy' are supported.", inputIndex);
					} else {
						/* get a 2-digit year: 00-69 map to 20xx, 70-99 map to 19xx */
						int year = toInt(dateStr, inputIndex, 2);
						// Two-digit years pivot at 70: "07" gives 2007 and "85" gives 1985.
						if (year < 70)
							year += 2000;
						else
							year += 1900;
						tm_year = year;
						inputIndex += 2;		
					}
					continue;
					/* NOT REACHED
					 */

				case 'H' :
					hcount=1;
					while(format[fmtIndex]=='H')
					{
						++hcount;
						++fmtIndex;
					}

					if (hcount==2) {
						tm_hour = toInt(dateStr, inputIndex, 2);
						inputIndex += 2;
					} else {
						throw new ParseException("Illegal hour pattern in '" + formatStr + "'. Only pattern 'HH' is supported.", inputIndex);				
					}
					continue;
					/* NOT REACHED
					 */

				case 'm' :
					mcount=1;
					while(format[fmtIndex]=='m')
					{
						++mcount;
						++fmtIndex;
					}
					
					if (mcount==2) {
						tm_min = toInt(dateStr, inputIndex, 2);
						inputIndex += 2;
					} else {
						throw new ParseException("Illegal minute pattern in '" + formatStr + "'. Only pattern 'mm' is supported.", inputIndex);				
					}
					continue;
					/* NOT REACHED
					 */

				case 's' :
					scount=1;
					while(format[fmtIndex]=='s')
					{
						++scount;
						++fmtIndex;
					}
										
					if (scount==2) {
						tm_sec = toInt(dateStr, inputIndex, 2);
						inputIndex += 2;
					} else {
					     // This throws IllegalArgumentException, not ParseException, so callers
					     // catching only ParseException will not catch it.
					     throw new IllegalArgumentException("Illegal seconds pattern in '" + formatStr + "'. Only pattern 'ss' is supported.");
					}
					continue;
					/* NOT REACHED
					 */

				case 'S' :
					scount=1;
					while(format[fmtIndex]=='S')
					{
						++scount;
						++fmtIndex;
					}
										
					// S, SS and SSS all read three digits, so "043" gives 43 ms.
					if (scount<=3) {
						tm_msec = toInt(dateStr, inputIndex, 3);
						inputIndex += 3;
					} else {
					     throw new ParseException("Illegal milli-seconds pattern in '" + formatStr + "'. Only pattern 'SSS' is supported.", inputIndex);
					}
					continue;
					/* NOT REACHED
					 */


				case '\000': //pad
					/* Cheap man's end of string
					 */

					continue;
					/* NOT REACHED
					 */

		 		default : 
					if (c!='\000')  
					{					
						// In lenient mode an unmatched literal is skipped without consuming input.
						// So "20071004" parses with "yyyy-MM-dd", but "2007/10/04" fails when MM
						// reads "/1".
						if (c==dateStr.charAt(inputIndex))
							inputIndex++; //skip this char					
						else if (!lenient)
							throw new ParseException("Error parsing date string, expected pattern '" + formatStr + "' found '" + dateStr + "'", inputIndex);
					}
					continue;
					/* NOT REACHED
					 */

			} // end switch

		} // end while
		
		// Strict mode rejects trailing characters. Lenient mode ignores them.
		if (inputIndex != dateStr.length()) {
			if (!lenient)
				throw new ParseException("Additional characters at the end of date string, expected pattern '" + formatStr + "' found '" + dateStr + "'", inputIndex);
			/* ignore the additional characters in the lenient mode
			 */
		}

		/* Create a Date object using the broken down data
		 */
		GregorianCalendar calendar = getPerThreadCalendar();
		// The calendar is reused per thread. This six-field set keeps the millisecond from its
		// last use, so milliseconds are set explicitly next. The month is 0-based.
		calendar.set(tm_year, tm_mon, tm_mday, tm_hour, tm_min, tm_sec);
		
		/* Lets dont lose the millisecs
		 */
		calendar.set(Calendar.MILLISECOND, tm_msec);
		// The lenient calendar rolls over out-of-range values, so month "13" becomes January of
		// the following year.
		return calendar.getTime();
	}
	
	
	 public static void cmtmain(String args[]) throws ParseException, InterruptedException
	 {
	 	
	 	// The deprecated constructor counts years from 1900 and months from 0, so this is 10
	 	// February 2005, 07:30:45.
	 	Date date = new Date(105, 1, 10, 7, 30, 45);
	 	
	 	
	    String str =  formatDate(new Date(), "yyyyMMdd HH:mm:ss.SSS") ;
	    System.out.println(str);
	    System.out.println(formatDate(new Date(), "yyyy-MMM-dd HH:mm:ss.SSS"));

	    // The trailing 'A' is never checked because the input runs out first.
	    Date ret  = parseDate(str, "yyyyMMdd HH:mm:ss.SSSA", true) ;
	    System.out.println(ret);

	    ret  = parseDate("Oct 11 2007", "MMM dd yyyy") ;
	    System.out.println(ret);
	    
		prefTestSDF("2007-10-04 12:32:43.100", "yyyy-MM-dd HH:mm:ss.SSS");
		prefTest("2007-10-04 12:32:43.100", "yyyy-MM-dd HH:mm:ss.SSS");
		Date now = new Date();
		prefTestFormatSDF(now, "yyyy-MM-dd HH:mm:ss.SSS");
		prefFormatTest(now, "yyyy-MM-dd HH:mm:ss.SSS");
	    
		Thread.sleep(500);	
		System.out.println("PREF TESTING ------------");
		System.gc();
		prefTestSDF("2007-10-04 12:32:43.100", "yyyy-MM-dd HH:mm:ss.SSS");
		Thread.sleep(500);
		prefTestFormatSDF(now, "yyyy-MM-dd HH:mm:ss.SSS");
		System.gc();
		prefTest("2007-10-04 12:32:43.100", "yyyy-MM-dd HH:mm:ss.SSS");
	   	Thread.sleep(500);
		prefFormatTest(now, "yyyy-MM-dd HH:mm:ss.SSS");
	   	Thread.sleep(500);
	}

	 
	 /**
	  * Manual timing loops that compare SimpleDateFormat with formatDate and parseDate.
	  */
	 public static final int LOOP_COUNT = 200000;
	 
	 static void prefTestSDF(String date, String format) throws ParseException
	{
		SimpleDateFormat sdf = new SimpleDateFormat(format);

		long start = System.currentTimeMillis();
		for (int i = 0; i < LOOP_COUNT; i++) {
			sdf.parse(date);
		}
		long end = System.currentTimeMillis();
		System.out.println("Time SDF= " + (end - start) + "ms");			
	}
	
	static void prefTest(String date, String format) throws ParseException
	{
		long start = System.currentTimeMillis();
		for (int i = 0; i < LOOP_COUNT; i++) {
			parseDate(date, format);
		}
		long end = System.currentTimeMillis();
		System.out.println("Time Volante= " + (end - start) + "ms");			
	}	

	static void prefTestFormatSDF(Date date, String format) throws ParseException
	{
		SimpleDateFormat sdf = new SimpleDateFormat(format);

		long start = System.currentTimeMillis();
		for (int i = 0; i < LOOP_COUNT; i++) {
			sdf.format(date);
		}
		long end = System.currentTimeMillis();
		System.out.println("Time SDF Format= " + (end - start) + "ms");			
	}
	
	static void prefFormatTest(Date date, String format) throws ParseException
	{
		long start = System.currentTimeMillis();
		for (int i = 0; i < LOOP_COUNT; i++) {
			formatDate(date, format);
		}
		long end = System.currentTimeMillis();
		System.out.println("Time Volante Format= " + (end - start) + "ms");			
	}

	private static GregorianCalendar getPerThreadCalendar() {
		return (GregorianCalendar)perThreadCalendar.get();
	}

	/**
	 * One GregorianCalendar per thread, because a Calendar instance must not be shared between
	 * threads while it is being mutated.
	 */
	private static ThreadLocal perThreadCalendar = new ThreadLocal() {
		protected synchronized Object initialValue() {
			return new GregorianCalendar();
		}
	};
	
	/**
	 * This function returns date in dd MMM yyyy format for yyyyMMdd
	 * if parsing fails yyyymmdd is returned as it is.
	 * @param date
	 * @return
	 */
	
	public static String yyyymmddToShortDisplayDate(String date)
	{
		// SimpleDateFormat is lenient by default and uses the default locale for month names,
		// unlike formatInternational. Unparseable input such as "abc" is returned unchanged.
		try {
			SimpleDateFormat yyyymmddFormat = new SimpleDateFormat("yyyyMMdd");
			Date yyyymmddDate = yyyymmddFormat.parse(date);
			SimpleDateFormat shotForm = new SimpleDateFormat("dd MMM yyyy");
			return shotForm.format(yyyymmddDate);
		} catch (ParseException e)
		{
			return date;
		}
	}

	/* Returns the date with the time of day cleared, for date comparison
	 */
	public static Date getDatePart(Date dateObj)
	{
	Calendar cal = new GregorianCalendar();
	cal.setTime(dateObj);
	int yr = cal.get(Calendar.YEAR);
	int month = cal.get(Calendar.MONTH);
	int day = cal.get(Calendar.DATE);

	// clear() resets the time fields to zero, so the result is local midnight of the same day.
	cal.clear();
	cal.set(yr, month, day);
	return  cal.getTime();
   }
/**
 * <p> This is a method used to get the number of days 
 * between two dates or two time stamps of a same day.</p>
 * Calculated as difference in millisecond and then 
 * dividing it by no of millisecond per day
 * @param date1
 * @param date2
 * @return
 */
public static int daysBetween(Date date1, Date date2)
{
	// The result is positive when date1 is later. Division truncates toward zero, so 36 hours
	// gives 1, -36 hours gives -1, and a 23-hour day gives 0.
	if (date1.compareTo(date2) == 0)
	 return 0;
	int diffInDays = (int)((date1.getTime() - date2.getTime())/milliSecInDays);
	return diffInDays;
}
}
