/*
 * Round-trips date strings through CalendarParser and CalendarFormatter using one shared pattern
 * whose % directives mark the date, time and zone fields.
 */
package com.ixnodor.transform.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class CalendarFormatterTest {

    /**
     * What CalendarParser reads in a format, CalendarFormatter writes back in the same format:
     * milliseconds, a time zone offset and UTC as Z.
     */
    @Test
    public void formatWritesBackWhatTheParserRead() {
        String format = "%Y-%M-%DT%h:%m:%s%z";
        for (String value : new String[] { "2007-03-27T09:05:01.25+05:30", "1999-12-31T23:59:59Z" }) {
            Calendar cal = CalendarParser.parse(format, value);
            assertEquals(value, CalendarFormatter.format(format, cal));
        }
        // Literal text around a directive is copied as is. Only the day field of the parsed date
        // is written, giving 07 from 2001-02-07.
        assertEquals("---07", CalendarFormatter.format("---%D", CalendarParser.parse("%Y-%M-%D", "2001-02-07")));
    }
}
