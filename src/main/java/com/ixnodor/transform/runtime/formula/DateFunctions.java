/*
 * Provides the date and time functions that transform formulas call: reading fields, building
 * dates and calendars from parts, shifting by days, months, years, hours, minutes or seconds,
 * measuring differences and comparing values, over java.util Date and Calendar. The Date field
 * getters and Date arithmetic methods borrow one GregorianCalendar per thread. They load the
 * instant with setTime, read a field or apply add, and return only an int or a new Date, so no
 * result holds on to that calendar. Construction goes through a cleared, non-lenient calendar, so
 * out-of-range fields are rejected rather than rolled over, except an ISO hour of 24.
 */
package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.util.CalendarParser;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class DateFunctions {
    /**
     * Milliseconds in a 24-hour day, 86,400,000, which still fits in an int; daysBetween divides a
     * local-millisecond difference by it.
     */
    private static int milliSecInDays = 24 * 60 * 60 * 1000;
    private static int milliSecInMins = 60 * 1000;
    
    /**
     * A fixed zero-offset zone with no daylight rules, used as the UTC side of toUTCTime and
     * toLocalTime.
     */
    public static final TimeZone UTC_TIME_ZONE = new SimpleTimeZone(0, "GMT");

    // Optimize using ThreadLocal 
    private static Calendar staticCal = null;
    /**
     * One GregorianCalendar per thread, in the default zone and locale, created on that thread's
     * first get. Callers must load it with setTime or clear it before use, because the previous
     * call on the same thread leaves its fields behind. It must never be returned, since the next
     * call on that thread would overwrite it.
     */
    private static ThreadLocal perThreadCalendar = new ThreadLocal() {
        protected synchronized Object initialValue() {
            return new GregorianCalendar();
        }
    };
 
    static {
        staticCal = new GregorianCalendar();
    }

    /**
     * Returns a new default-zone calendar on every call, so the caller may keep or change it;
     * monthsBetween and yearsBetween for Date build their inputs from here.
     */
    private static Calendar getGregorianCalendar() {
        return Calendar.getInstance();
    }
    
    private static Calendar getPerThreadCalendar() {
        return (Calendar)perThreadCalendar.get();
    }

    /**
     * setTime recomputes every field from the instant, so whatever an earlier call left in the
     * fields doesn't matter; the lenient flag does carry over, and newDate leaves it false.
     */
    private static Calendar getPerThreadCalendar(Date date) {
        Calendar cal = getPerThreadCalendar();
        cal.setTime(date);
        return cal;
    }
    
    public static int day(Date date) {
        Calendar cal = getPerThreadCalendar(date);
        return cal.get(Calendar.DAY_OF_MONTH);
    }
    
    public static int month(Date date) {
        Calendar cal = getPerThreadCalendar(date);
        // Calendar.MONTH is zero-based, so adding one gives 1 for January through 12 for December,
        // the same numbering newDate takes.
        return cal.get(Calendar.MONTH) + 1;
    }
    
    public static int year(Date date) {
        Calendar cal = getPerThreadCalendar(date);
        return cal.get(Calendar.YEAR);
    }
    
    public static int hour(Date date) {
        Calendar cal = getPerThreadCalendar(date);
        // HOUR_OF_DAY runs 0 to 23, unlike the 12-hour HOUR field.
        return cal.get(Calendar.HOUR_OF_DAY);
    }
    
    public static int minute(Date date) {
        Calendar cal = getPerThreadCalendar(date);
        return cal.get(Calendar.MINUTE);
    }
    
    public static int second(Date date) {
        Calendar cal = getPerThreadCalendar(date);
        return cal.get(Calendar.SECOND);
    }
    
    public static int millis(Date date) {
        Calendar cal = getPerThreadCalendar(date);
        return cal.get(Calendar.MILLISECOND);
    }

    /**
     * These overloads read straight from the caller's calendar in that calendar's own zone, so for
     * a calendar outside the default zone they can differ from the Date overloads for the same
     * instant.
     */
    public static int day(Calendar cal) {
        return cal.get(Calendar.DAY_OF_MONTH);
    }
    
    public static int month(Calendar cal) {
        return cal.get(Calendar.MONTH) + 1;
    }
    
    public static int year(Calendar cal) {
        return cal.get(Calendar.YEAR);
    }
    
    public static int hour(Calendar cal) {
        return cal.get(Calendar.HOUR_OF_DAY);
    }
    
    public static int minute(Calendar cal) {
        return cal.get(Calendar.MINUTE);
    }
    
    public static int second(Calendar cal) {
        return cal.get(Calendar.SECOND);
    }
    
    public static int millis(Calendar cal) {
        return cal.get(Calendar.MILLISECOND);
    }

    /**
     * Works on a clone, so the argument keeps its original millisecond value and the caller gets
     * an independent calendar.
     */
    public static Calendar millis(Calendar cal, int units) {
        Calendar calToReturn = (Calendar)cal.clone();
        calToReturn.set(Calendar.MILLISECOND, units);
        return calToReturn;
    }

    /**
     * Milliseconds since 1970-01-01T00:00:00Z; fromTimestamp reverses it.
     */
    public static long toTimestamp(Date date) {
        return date.getTime();
    }

    public static Date fromTimestamp(long timestamp) {
        return new Date(timestamp);
    }

    public static Date toUTC(Date date) {
        return date;
    }

    public static int weekDay(Date date) {
        Calendar cal = getPerThreadCalendar(date);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    public static String weekDayName(Date date) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes this
        // array: a Wednesday gives 4 and dayName[3].
        String[] dayName = { "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY" };
        int day = weekDay(date);
        return dayName[day - 1];
    }

    /**
     * Midnight at the start of the current day in the default zone.
     */
    public static Date today() {
        return datePart(new Date());
    }
    
    public static Date datePart(Date dt) {
        // Clear all time fields and set them to zero
        Calendar cal = getPerThreadCalendar(dt);
        cal = datePart0(cal);
        return cal.getTime();
    }

    public static Calendar datePart(Calendar dt) {
        // Clone the Calendar. Date Part can not be calculated on perThreadCalendar since
        // perThreadCalendar is used by other methods.
        Calendar cal = (Calendar)dt.clone();
        cal = datePart0(cal);
        return cal;
    }

    /**
     * Year, month and day are read before clear wipes them, and then only those three are set
     * back, so hour, minute, second and millisecond default to zero: 14 March 2011 15:20:05
     * becomes 14 March 2011 00:00:00.000. clear keeps the calendar's time zone, so the midnight is
     * that zone's.
     */
    private static Calendar datePart0(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int date = cal.get(Calendar.DATE);

        // Clear all fields and set date part.
        cal.clear();
        cal.set(year, month, date);
        return cal;
    }

    /**
     * Works on the per-thread calendar; only the Date from getTime leaves the method.
     */
    public static Date timePart(Date dt) {
        // Clear all date fields and set them to default
        Calendar cal = getPerThreadCalendar(dt);
        timePart0(cal);
        return cal.getTime();
    }

    public static Calendar timePart(Calendar dt) {
        // Clone the Calendar. Time Part can not be calculated on perThreadCalendar since
        // perThreadCalendar is used by other methods.
        Calendar cal = (Calendar)dt.clone();
        timePart0(cal);
        return cal;
    }

    /**
     * Keeps hour, minute, second and millisecond and clears the rest, so the date fields fall back
     * to 1 January 1970: 14 March 2011 15:20:05.250 becomes 1 January 1970 15:20:05.250 in the
     * calendar's zone.
     */
    private static void timePart0(Calendar cal) {
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        int milli = cal.get(Calendar.MILLISECOND);

        // Clear all fields and set time part.
        cal.clear();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, sec);
        cal.set(Calendar.MILLISECOND, milli);
    }

    /**
     * Takes a one-based month and subtracts one. Because the calendar is non-lenient, getTime
     * throws for fields such as month 13 or 30 February, and handleCalendarException turns that
     * into the formatted runtime error. The per-thread calendar stays non-lenient afterwards.
     */
    public static Date newDate(int year, int month, int date) {
        Calendar dt = getPerThreadCalendar();
        try {
            dt.clear();
            dt.setLenient(false);
            dt.set(year, month-1, date);
            // Strict mode validates the fields here
            return dt.getTime();
        }
        catch(Exception e) {
            handleCalendarException(dt, e);
            return null;
        }
    }

    /**
     * Validation runs in getTime, after the date fields are cleared: hour must be 0 to 23, and
     * minute, second and millisecond must be in their normal ranges. The cleared date fields
     * resolve to their defaults, so newTime(13, 45, 10, 5) gives 1 January 1970 13:45:10.005 in
     * the default zone.
     */
    public static Date newTime(int hour, int min, int sec, int milli) {
        Calendar dt = getPerThreadCalendar();
        try {
            dt.clear();
            dt.setLenient(false);
            
            // A concrete date is set together with the time so that all six fields go in as one
            // consistent set before the date part is cleared again.
            dt.set(1970, Calendar.JANUARY, 1, hour, min, sec);
            dt.set(Calendar.MILLISECOND, milli);
            
            // Clear Date, Month and Year.
            dt.clear(Calendar.YEAR);
            dt.clear(Calendar.MONTH); 
            dt.clear(Calendar.DATE);
            return dt.getTime();
        }
        catch(Exception e) {
            handleCalendarException(dt, e);
            return null;
        }
    }
    
    /**
     * Delegates with a millisecond of zero; the Date result comes from a new calendar in the zone
     * that matches the offset.
     */
    public static Date newDateTimeTZ(int timeZoneOffset, int year, int month, int date, int hour, int min, int sec) {
        return newDateTimeTZ(timeZoneOffset, year, month, date, hour, min, sec, 0);
    }

    public static Date newDateTimeTZ(int timeZoneOffset, int year, int month, int date, int hour, int min, int sec, int milli) {
        return newDateTimeWithTZ(timeZoneOffset, year, month, date, hour, min, sec, milli);
    }    

    /**
     * Delegates with a millisecond of zero; the returned Calendar is new and belongs to the
     * caller.
     */
    public static Calendar newISODateTimeTZ(int timeZoneOffset, int year, int month, int date, int hour, int min, int sec) {
        return newISODateTimeTZ(timeZoneOffset, year, month, date, hour, min, sec, 0);
    }

    public static Calendar newISODateTimeTZ(int timeZoneOffset, int year, int month, int date, int hour, int min, int sec, int milli) {
        return newISODateTimeWithTZ(timeZoneOffset, year, month, date, hour, min, sec, milli);        
    }
    
    public static Date newTime(int hour, int min, int sec) {
        return newTime(hour, min, sec, 0);
    }

    public static Date newDateTime(int year, int month, int date, int hour, int min, int sec) {
        return newDateTime(year, month, date, hour, min, sec, 0);
    }

    public static Calendar newISODateTime(int year, int month, int date, int hour, int min, int sec) {
    	return newISODateTime(year, month, date, hour, min, sec, 0);
    }
    
    /**
     * A null offset lets newDateTimeWithTZ use the per-thread calendar in the default zone.
     */
    public static Date newDateTime(int year, int month, int date, int hour, int min, int sec, int milli) {
        return newDateTimeWithTZ(null, year, month, date, hour, min, sec, milli);        
    }

    public static Date newDateTimeWithTZ(Integer timeZoneOffset, int year, int month, int date, int hour, int min, int sec, int milli) {
        // Without an offset the per-thread calendar can serve here because only the Date from
        // getTime() leaves the method; an offset would change its zone, so a new instance is used.
        // The Calendar-returning path below needs a new instance, since its caller keeps
        // the calendar.
        Calendar cal = (timeZoneOffset == null) ? getPerThreadCalendar() : new GregorianCalendar();
        return newISODateTimeWithTZ(timeZoneOffset, year, month, date, hour, min, sec, milli, cal).getTime(); 
    }

    public static Calendar newISODateTime(int year, int month, int date, int hour, int min, int sec, int milliSec) {
    	return newISODateTimeWithTZ(null, year, month, date, hour, min, sec, milliSec);
    }
    
    /**
     * Always passes a new GregorianCalendar, because the Calendar itself is returned and must
     * never be the per-thread one.
     */
    private static Calendar newISODateTimeWithTZ(Integer timeZoneOffset, int year, int month, int date, int hour, int min, int sec, int milli) {
    	return newISODateTimeWithTZ(timeZoneOffset, year, month, date, hour, min, sec, milli, new GregorianCalendar());
    }
    
    /**
     * The calendar is cleared and made non-lenient before anything else. With an offset, the zone
     * CalendarParser maps it to is applied before any field is set, so the fields are read as wall
     * time in that zone. Without one, the calendar keeps the zone it already had.
     */
    private static Calendar newISODateTimeWithTZ(Integer timeZoneOffset, int year, int month, int date, int hour, int min, int sec, int milli, Calendar dt) {
        try {
            // clear already-existing date and time
            dt.clear();
            dt.setLenient(false);
            
            if (timeZoneOffset != null) {
            	dt.setTimeZone(CalendarParser.getTimeZone(timeZoneOffset.intValue()));
            }
            
            dt.set(year, month-1, date);
            
            // In ISO format an hour of 24 (with zero minutes, seconds and millis) means the
            // start of the next day. The date is validated strictly first, then the calendar
            // is made lenient so that hour 24 rolls over, and afterwards strict mode is restored.
            if(hour == 24 && (min | sec | milli) == 0) {
            	// Reading a field here makes the calendar compute the date while it is still
            	// non-lenient, so a bad date such as 31 April throws before leniency is turned on
            	// for the hour.
            	dt.get(Calendar.YEAR);
            	dt.setLenient(true);
            }
            // With leniency on, hour 24 carries into the next day: 2011-12-31 with hour 24
            // resolves to 2012-01-01 00:00:00.000.
            dt.set(Calendar.HOUR_OF_DAY, hour);
            dt.set(Calendar.MINUTE, min);
            dt.set(Calendar.SECOND, sec);
            dt.set(Calendar.MILLISECOND, milli);
            // Only the hour-24 branch turns leniency on. For every other input no field is read
            // inside the try, so the non-lenient range check runs when the returned calendar is
            // first computed.
            if(dt.isLenient()) {
            	//calling get() here, set the new value to dt instance.
            	dt.get(Calendar.YEAR);
            	dt.setLenient(false);
            }
        }
        catch(Exception e) {
            handleCalendarException(dt, e);
            return null;
        }
        return dt;
	}

	/**
	 * Always throws the formatted exception with key SRT595, so the return null after each call is
	 * never reached.
	 */
	private static void handleCalendarException(Calendar dt, Exception e) {
		throw TransformRuntimeException.createFormatted("SRT595");
	}

	/**
	 * A new default-zone calendar holding the same instant, so its field getters give default-zone
	 * wall time.
	 */
	public static Calendar toISODate(Date dt) {
    	Calendar cal = getGregorianCalendar();
    	cal.setTime(dt);
    	return cal;
    }

    /**
     * The same instant in the zone CalendarParser gives for the offset, so day(), hour() and the
     * other Calendar getters read that zone's wall time.
     */
    public static Calendar toISODate(Date dt, int zoneoffset) {
    	TimeZone tz = CalendarParser.getTimeZone(zoneoffset);
    	GregorianCalendar cal = new GregorianCalendar(tz);
    	cal.setTime(dt);
    	return cal;
    }

    /**
     * Returns a Calendar in the default time zone holding the same instant as the given one.
     * @param calIn
     * @return Calendar instance in the default time zone
     */
	public static Calendar clearTimezone(Calendar calIn) {
		// getTime and setTime pass only the instant, so the input's zone and settings are dropped
		// and the fields are recomputed in DEFAULT_TIMEZONE.
		GregorianCalendar cal = new GregorianCalendar(CalendarParser.DEFAULT_TIMEZONE);
		cal.setTime(calIn.getTime());
		return cal;
	}

	public static Date toDate(Calendar cal) {
    	return cal.getTime();
    }
    
    public static int getTimeZoneOffset() {
        // Raw offset in minutes, positive east of UTC, with daylight saving left out, so a zone at
        // UTC+1 gives 60 in both summer and winter.
        return TimeZone.getDefault().getRawOffset() / (60*1000);
    }
    
    /**
     * Reads the UTC wall-clock fields and sets them as default-zone wall time, which moves the
     * instant back by the local offset: with the default zone at UTC+2, 10:00 UTC becomes 10:00
     * local, which is 08:00 UTC.
     */
    public static Date toUTCTime(Date dateTime) {
        return convert(dateTime, new GregorianCalendar(UTC_TIME_ZONE), new GregorianCalendar(TimeZone.getDefault()));
    }
    
    /**
     * The reverse of toUTCTime: with the default zone at UTC+2, 10:00 UTC reads as 12:00 local and
     * becomes 12:00 UTC, two hours later.
     */
    public static Date toLocalTime(Date dateTime) {
        return convert(dateTime, new GregorianCalendar(TimeZone.getDefault()), new GregorianCalendar(UTC_TIME_ZONE));
    }
    
    /**
     * Copies the wall-clock fields of dateTime, as seen in cal1's zone, into cal2's zone. clear
     * comes first so that no field from cal2's creation time survives. The milliseconds are set
     * separately because the six-argument set has no millisecond parameter.
     */
    private static Date convert(Date dateTime, Calendar cal1, Calendar cal2) {
        cal1.setTime(dateTime);
        cal2.clear();
        cal2.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DAY_OF_MONTH),
                 cal1.get(Calendar.HOUR_OF_DAY), cal1.get(Calendar.MINUTE), cal1.get(Calendar.SECOND));
        cal2.set(Calendar.MILLISECOND, cal1.get(Calendar.MILLISECOND));
        return cal2.getTime();
    }
    
    /**
     * Writes each field to standard output; the month is printed zero-based.
     */
    static void dumpCal(Calendar cal) {
        System.out.println("Year  = " + cal.get(Calendar.YEAR));
        System.out.println("Month = " + cal.get(Calendar.MONTH));
        System.out.println("Date  = " + cal.get(Calendar.DATE));
        System.out.println("Hour  = " + cal.get(Calendar.HOUR_OF_DAY));
        System.out.println("Mins  = " + cal.get(Calendar.MINUTE));
        System.out.println("Secs  = " + cal.get(Calendar.SECOND));
        System.out.println("Mill  = " + cal.get(Calendar.MILLISECOND));
    }

    public static Date now() {
        return new Date();
    }

    /**
     * add on DATE carries into month and year, so 31 December plus one is 1 January of the next
     * year, and the local time of day stays the same across a daylight-saving change.
     */
    public static Date nextDay(Date date) {
        Calendar cal = getPerThreadCalendar(date);
        cal = addDays(cal, 1);
        return cal.getTime();
    }

    public static Date previousDay(Date date) {
        Calendar cal = getPerThreadCalendar(date);
        cal = addDays(cal, -1);
        return cal.getTime();
    }

    public static Date addDays(Date date, int days) {
        Calendar cal = getPerThreadCalendar(date);
        cal = addDays(cal, days);
        return cal.getTime();
    }
    
    /**
     * Changes and returns the calendar it is given, which here is always the per-thread one; the
     * public callers pass on only its getTime.
     */
    private static Calendar addDays(Calendar cal, int days) {
        cal.add(Calendar.DATE, days);
        return cal;
    }

    /**
     * add keeps the day within the target month, so 31 January plus one month gives the last day
     * of February instead of rolling into March.
     */
    public static Date addMonths(Date date, int months) {
        Calendar cal = getPerThreadCalendar(date);
        cal.add(Calendar.MONTH, months);
        return cal.getTime();
    }

    /**
     * 29 February 2012 plus one year gives 28 February 2013, since add keeps the day inside the
     * target month.
     */
    public static Date addYears(Date date, int years) {
        Calendar cal = getPerThreadCalendar(date);
        cal.add(Calendar.YEAR, years);
        return cal.getTime();
    }

    public static Date addHours(Date date, int hours) {
        Calendar cal = getPerThreadCalendar(date);
        cal = addHours(cal, hours);
        return cal.getTime();
    }
    
    /**
     * Hours, minutes and seconds are added as fixed elapsed time, so across a daylight-saving
     * change the wall clock can move by a different amount than was added.
     */
    private static Calendar addHours(Calendar cal, int hours) {
        cal.add(Calendar.HOUR_OF_DAY, hours);
        return cal;
    }
    
    public static Date addMinutes(Date date, int minutes) {
        Calendar cal = getPerThreadCalendar(date);
        cal = addMinutes(cal, minutes);
        return cal.getTime();
    }
    
    private static Calendar addMinutes(Calendar cal, int minutes) {
        cal.add(Calendar.MINUTE, minutes);
        return cal;
    }

    public static Date addSeconds(Date date, int seconds) {
        Calendar cal = getPerThreadCalendar(date);
        cal = addSeconds(cal, seconds);
        return cal.getTime();
    }
    
    private static Calendar addSeconds(Calendar cal, int seconds) {
        cal.add(Calendar.SECOND, seconds);
        return cal;
    }

    public static int getDayOfYear(Date date) {
        Calendar cal = getPerThreadCalendar(date);
        return cal.get(Calendar.DAY_OF_YEAR);
    }

    public static int getDayOfYear(Calendar cal) {
        return cal.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Both instants are shifted into local wall-clock milliseconds, each with its own daylight
     * offset, so a 23- or 25-hour day still counts as one. The difference is divided by a 24-hour
     * day and truncated toward zero, and the sign follows date1 minus date2: 1 March 18:00 minus
     * 28 February 20:00 is 22 hours, which gives 0.
     */
    public static int daysBetween(Date date1, Date date2) {
        if (date1.compareTo(date2) == 0) {
            return 0;
        }
        
        return (int)((getTimeLocal(date1) - getTimeLocal(date2))/milliSecInDays);                
    }

    /**
     * Adds the zone offset and the daylight offset in force at that instant in the default zone,
     * so the result counts wall time rather than UTC.
     */
    private static long getTimeLocal(Date date){
        Calendar gregorianCalendar = getPerThreadCalendar(date);
        int daylightSavings = gregorianCalendar.get(Calendar.DST_OFFSET);
        int timeZoneOffset = gregorianCalendar.get(Calendar.ZONE_OFFSET);
        int offset = timeZoneOffset + daylightSavings; 

        long c =  date.getTime() + offset;
        return c;
    }
    
    private static Date toWallTime(Date dateTime, boolean keepDateAsIs) {
        TimeZone tz = TimeZone.getDefault();
        Date dateAsIs = dateTime;
        if (tz.useDaylightTime()) {
            GregorianCalendar utcCal = new GregorianCalendar();
            
            utcCal.setTime(dateAsIs);
            GregorianCalendar calAsIs = new GregorianCalendar(new SimpleTimeZone(0, tz.getID()));
            
            if (keepDateAsIs) {
                calAsIs.set(utcCal.get(Calendar.YEAR),
                            utcCal.get(Calendar.MONTH),
                            utcCal.get(Calendar.DAY_OF_MONTH),
                            utcCal.get(Calendar.HOUR_OF_DAY),
                            utcCal.get(Calendar.MINUTE),
                            utcCal.get(Calendar.SECOND));
                calAsIs.set(Calendar.MILLISECOND, utcCal.get(Calendar.MILLISECOND));
            }
            else {
                calAsIs.set(utcCal.get(Calendar.YEAR),
                            utcCal.get(Calendar.MONTH),
                            utcCal.get(Calendar.DAY_OF_MONTH));                            
            }
            dateAsIs = calAsIs.getTime();
        }
        return dateAsIs;        
    }

    
    /**
     * Both calendars are new and in the default zone, so the month and day fields compared below
     * are local values.
     */
    public static int monthsBetween(Date date1, Date date2) {

        Calendar cal1 = getGregorianCalendar();
        cal1.setTime(date1);

        Calendar cal2 =  getGregorianCalendar();
        cal2.setTime(date2);

        if (date1.compareTo(date2) == 0) {
            return 0;
        }
        return monthsBetween(cal1, cal2);
    }


    /**
     * The result is 12 times the whole years from yearsBetween plus a remainder of months chosen
     * by comparing month and day of month; time of day only affects which of before or after is
     * true. It is positive when cal1 is later and 0 for the same instant.
     */
    public static int monthsBetween(Calendar cal1, Calendar cal2) {

        int noOfYears  = yearsBetween(cal1, cal2);
 
        int month1 = cal1.get(Calendar.MONTH);
        int date1  = cal1.get(Calendar.DAY_OF_MONTH);
        
        int month2 = cal2.get(Calendar.MONTH);
        int date2  = cal2.get(Calendar.DAY_OF_MONTH);
   
        int firstDateMonth = month1;
        int firstDate      = date1;
        int secondDateMonth = month2;
        int secondDate      = date2;
        int diff = 0;
        int YEAR_OFFSET = 12; 

        if (cal1.after(cal2)){            
            int changeMonth =  0;

            // Example: cal1 15 March 2012, cal2 20 January 2010. yearsBetween gives 2, and because
            // 15 is less than 20 the remainder is 2 - 0 - 1 = 1, so the result is 25.
            if (firstDateMonth > secondDateMonth){
                
                if (firstDate >= secondDate)
                    changeMonth = (firstDateMonth - secondDateMonth); 
                else
                    changeMonth = (firstDateMonth - secondDateMonth)-1; 
            }    
            else if (firstDateMonth < secondDateMonth){
                
                if (firstDate >= secondDate)
                    changeMonth = (firstDateMonth + (12 - secondDateMonth)); 
                else
                    changeMonth = (firstDateMonth + (12 - secondDateMonth))-1;
            }
            else if( firstDateMonth == secondDateMonth){
                
                // With the same month but an earlier day, yearsBetween has already left out the
                // unfinished year, so 11 months are added back: 10 March 2012 against 20 March
                // 2010 gives 11 + 12 = 23.
                if (firstDate >= secondDate)
                    changeMonth = 0;
                else
                    changeMonth = 11;
            }
            diff = changeMonth;  
        }
        
        if (cal1.before(cal2)){
            
            int changeMonth =  0;

            // Example: cal1 20 January 2010, cal2 15 March 2012. yearsBetween gives -2, and
            // because 20 is greater than 15 the remainder is 0 - 2 + 1 = -1, so the result is -25.
            if (firstDateMonth > secondDateMonth){
                
                if (firstDate > secondDate)
                    changeMonth = (firstDateMonth - secondDateMonth)-11;  
                else
                    changeMonth = (firstDateMonth - secondDateMonth)-12;     
            }    
            else if (firstDateMonth < secondDateMonth){
                
                if (firstDate > secondDate)
                    changeMonth = (firstDateMonth - secondDateMonth+1); 
                else
                    changeMonth = (firstDateMonth - secondDateMonth);                    
            }
            else if( firstDateMonth == secondDateMonth){
                
                if (firstDate > secondDate)
                    changeMonth = -11;
                else
                    changeMonth = 0;
            }
            diff = changeMonth;  
        }
        if(noOfYears != 0)
            diff = diff+(YEAR_OFFSET*noOfYears);
        return diff; 
    }

     
    /**
     * Equal instants return 0 before any calendar is built; otherwise both dates go into new
     * default-zone calendars.
     */
    public static int yearsBetween(Date date1, Date date2) {

        if (date1.compareTo(date2) == 0) {
            return 0;
        }
        Calendar cal1 = getGregorianCalendar();
        cal1.setTime(date1);

        Calendar cal2 = getGregorianCalendar();
        cal2.setTime(date2);

        return yearsBetween(cal1, cal2);        
    }
    
    /**
     * Counts whole years by comparing year, then month, then day of month, ignoring time of day.
     * The result is positive when cal1 is later, negative when it is earlier, and 0 when after and
     * before are both false.
     */
    public static int yearsBetween(Calendar cal1, Calendar cal2) {
        // prefer to use Calendar#after and before
        int noOfYears = 0;
        if (cal1.after(cal2)) {
            noOfYears = getPostiveNumberOfYears(cal1,cal2);           
        } else if (cal1.before(cal2)) {
            noOfYears = getNegativeNumberOfYears(cal1,cal2);           
        }         
        return noOfYears;
    }

    /**
     * Two nulls count as equal and a single null as unequal; otherwise Date.equals compares the
     * millisecond instants.
     */
    public static boolean equal(Date date1, Date date2) {
        if (date1 != null && date2 != null) {
            return date1.equals(date2);
        }
        else {
            return (date1 == date2) ? true : false;
        }
    }

    /**
     * Calendar.equals also compares the time zone, the lenient flag and the week settings, so two
     * calendars for the same instant in different zones are not equal, although compare gives 0
     * for them.
     */
    public static boolean equal(Calendar date1, Calendar date2) {
        if (date1 != null && date2 != null) {
            return date1.equals(date2);
        }
        else {
            return (date1 == date2) ? true : false;
        }
    }
    
    public static boolean notEqual(Date date1, Date date2) {
        return !equal(date1, date2);
    }

    public static boolean notEqual(Calendar date1, Calendar date2) {
        return !equal(date1, date2);
    }

    private static int getPostiveNumberOfYears(Calendar cal1, Calendar cal2) {
        int firstYear = cal1.get(Calendar.YEAR);
        int secondYear = cal2.get(Calendar.YEAR);       
        
        if (firstYear == secondYear)
            return 0;
        
        int month1 = cal1.get(Calendar.MONTH);
        int month2 = cal2.get(Calendar.MONTH);
 
         // Example: cal1 10 March 2012, cal2 20 March 2010. The months are equal and 10 is less
         // than 20, so the result is 2012 - 2010 - 1 = 1.
         if (month1 > month2)
             return firstYear - secondYear;
         
         if (month1 < month2)
             return firstYear - secondYear - 1; 
         
         if (month1 == month2){
             int day1 = cal1.get(Calendar.DAY_OF_MONTH);
             int day2 = cal2.get(Calendar.DAY_OF_MONTH);        
             if (day1 >= day2)   
                 return firstYear - secondYear;
             if (day1 < day2)   
                 return firstYear - secondYear - 1;
         }            
         return 0;
    }
    /**
     * The mirror of getPostiveNumberOfYears for an earlier cal1: 20 March 2010 against 10 March
     * 2012 has equal months and day 20 greater than 10, so it gives 2010 - 2012 + 1 = -1.
     */
    private static int getNegativeNumberOfYears(Calendar cal1, Calendar cal2) {
        int firstYear = cal1.get(Calendar.YEAR);
        int secondYear = cal2.get(Calendar.YEAR);       
        
        if (firstYear == secondYear)
            return 0;

        int month1 = cal1.get(Calendar.MONTH);
        int month2 = cal2.get(Calendar.MONTH);
 
        if (month1 > month2)
            return firstYear - secondYear + 1;
        
        if (month1 < month2)
            return firstYear - secondYear; 
        
        if (month1 == month2){
            int day1 = cal1.get(Calendar.DAY_OF_MONTH);
            int day2 = cal2.get(Calendar.DAY_OF_MONTH);        
            if (day1 > day2)   
                return firstYear - secondYear + 1;
            if (day1 <= day2)   
                return firstYear - secondYear;
        }            
        return 0;
    }
    
    /**
     * Only the sign of compare is used. Null arguments reach compareTo or getTimeInMillis and
     * throw NullPointerException, unlike equal.
     */
    public static boolean less(Date date1, Date date2) {
        return (compare(date1, date2) < 0 ? true : false);
    }

    public static boolean less(Calendar date1, Calendar date2) {
        return (compare(date1, date2) < 0 ? true : false);
    }

    public static boolean greater(Date date1, Date date2) {
        return (compare(date1, date2) > 0 ? true : false);
    }

    public static boolean greater(Calendar date1, Calendar date2) {
        return (compare(date1, date2) > 0 ? true : false);
    }

    public static boolean lessEqual(Date date1, Date date2) {
        return (compare(date1, date2) <= 0 ? true : false);
    }

    public static boolean lessEqual(Calendar date1, Calendar date2) {
        return (compare(date1, date2) <= 0 ? true : false);
    }

    public static boolean greaterEqual(Date date1, Date date2) {
        return (compare(date1, date2) >= 0 ? true : false);
    }

    public static boolean greaterEqual(Calendar date1, Calendar date2) {
        return (compare(date1, date2) >= 0 ? true : false);
    }

    public static int compare(Date date1, Date date2) {
        return date1.compareTo(date2);
    }

    /**
     * The difference in milliseconds, kept as a long so its sign stays correct for gaps longer
     * than about 24 days; zones and settings play no part.
     */
    public static long compare(Calendar date1, Calendar date2) {
        return date1.getTimeInMillis() - date2.getTimeInMillis();
    }

    /**
     * Parses two ISO strings with FormatFunctions.parseISODate and prints the calendars, their
     * epoch milliseconds, their difference as a long and as an int, and the greaterEqual result.
     */
    public static void cmtmain(String[] args) {
        Calendar d1 = FormatFunctions.parseISODate("2010-07-31T00:00:00", "%Y-%M-%DT%h:%m:%s%z");
        Calendar d2 = FormatFunctions.parseISODate("2010-07-02T00:00:00", "%Y-%M-%DT%h:%m:%s%z");
        System.out.println(d1);
        System.out.println(d1.getTime().getTime());
        System.out.println(d1.getTimeInMillis());
        System.out.println(d2);
        System.out.println(d2.getTime().getTime());
        System.out.println(d2.getTimeInMillis());
        System.out.println(d1.getTimeInMillis() - d2.getTimeInMillis());
        System.out.println((int)(d1.getTimeInMillis() - d2.getTimeInMillis()));
        System.out.println(greaterEqual(d1, d2));
    }

    public static void pain(String[] args) {
    }
}
