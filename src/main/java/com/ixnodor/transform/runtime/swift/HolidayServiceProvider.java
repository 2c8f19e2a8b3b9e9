/*
 * Mirrors the country holiday source for payment services: an availability check, a record lookup
 * by service code and date, and a holiday test returning an int.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObject;

import java.util.Date;

/**
 * Source of service (payment system) holidays.
 */
public interface HolidayServiceProvider {
    public boolean isAvailable();
    public DataObject getHolidayServicesInfo(String serviceCode, Date dt);
    public int isServiceHoliday(String serviceCode, Date dt);
}
