/*
 * Lets callers check that holiday data is loaded, fetch a country's holiday record for a date, and
 * test that date.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObject;

import java.util.Date;

/**
 * Source of country holidays.
 */
public interface HolidayProvider {
    public boolean isAvailable();
    public DataObject getHolidayInfo(String countryCode, Date dt);
    public int isCountryHoliday(String countryCode, Date dt);
}
