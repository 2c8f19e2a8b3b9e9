package com.ixnodor.transform.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Writes dates and times in the formats that CalendarParser reads:
 * %Y = year, at least 4 digits, negative before the common era
 * %M = 2 digit month
 * %D = 2 digit day of the month
 * %h = 2 digit hour of the day (0-23)
 * %m = 2 digit minutes
 * %s = 2 digit seconds, followed by a period and the milliseconds when these are not zero
 * %z = the time zone: Z for UTC, else the offset as +hh:mm or -hh:mm
 * Any other character is written as it is.
 */
public class CalendarFormatter {

    public static String format(String format, Calendar cal) {
        StringBuilder buf = new StringBuilder(format.length() + 10);
        int len = format.length();
        for (int i = 0; i < len; i++) {
            char fch = format.charAt(i);
            if (fch != '%' || i + 1 == len) {
                buf.append(fch);
                continue;
            }
            switch (format.charAt(++i)) {
            case 'Y':
                int year = cal.get(Calendar.YEAR);
                if (cal.get(Calendar.ERA) == GregorianCalendar.BC) {
                    buf.append('-');
                }
                pad(buf, year, 4);
                break;
            case 'M':
                pad(buf, cal.get(Calendar.MONTH) + 1, 2);
                break;
            case 'D':
                pad(buf, cal.get(Calendar.DAY_OF_MONTH), 2);
                break;
            case 'h':
                pad(buf, cal.get(Calendar.HOUR_OF_DAY), 2);
                break;
            case 'm':
                pad(buf, cal.get(Calendar.MINUTE), 2);
                break;
            case 's':
                pad(buf, cal.get(Calendar.SECOND), 2);
                int millis = cal.get(Calendar.MILLISECOND);
                if (millis != 0) {
                    StringBuilder fraction = new StringBuilder();
                    pad(fraction, millis, 3);
                    while (fraction.charAt(fraction.length() - 1) == '0') {
                        fraction.setLength(fraction.length() - 1);
                    }
                    buf.append('.').append(fraction);
                }
                break;
            case 'z':
                int offset = (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 60000;
                if (offset == 0) {
                    buf.append('Z');
                } else {
                    buf.append(offset < 0 ? '-' : '+');
                    offset = Math.abs(offset);
                    pad(buf, offset / 60, 2);
                    buf.append(':');
                    pad(buf, offset % 60, 2);
                }
                break;
            default:
                throw new IllegalArgumentException("Illegal date/time format " + format);
            }
        }
        return buf.toString();
    }

    /**
     * Formats the date in the default time zone of CalendarParser.
     */
    public static String format(String format, Date date) {
        Calendar cal = CalendarParser.createGregorianCalendar();
        cal.setTime(date);
        return format(format, cal);
    }

    private static void pad(StringBuilder buf, int value, int digits) {
        String s = Integer.toString(value);
        for (int i = s.length(); i < digits; i++) {
            buf.append('0');
        }
        buf.append(s);
    }
}
