package com.ixnodor.transform.runtime.swift;

import java.util.Date;

/**
 * Source of time zone differences, in minutes from UTC, of a country and region on a date.
 */
public interface TimeZoneProvider {
    public boolean isAvailable();
    public int getTimeZoneDifference(String countryCode, String regionCode, Date dt);
}
