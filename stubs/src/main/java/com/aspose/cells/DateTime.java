/*
 * Stand-in for com.aspose.cells.DateTime of Aspose.Cells, a commercial library that no package registry
 * serves. Only the members that runtime.excel calls; the workbook is read and written through Apache POI.
 */
package com.aspose.cells;

import java.util.Calendar;
import java.util.Date;

/** A date and time value of a cell. */
public class DateTime {
    private final Date date;

    DateTime(Date date) {
        this.date = date;
    }

    public Calendar toCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
