/*
 * Resolves the holiday provider once, at class initialisation, and publishes it as
 * HOLIDAY_PROVIDER. The first ServiceLoader-registered implementation is used, then
 * ResourceHolidayProvider.create(). If loading throws or returns null, a no-op provider is used
 * instead, so the constant is never null. cmtmain prints sample queries against the resolved
 * provider.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.swift.HolidayProvider;
import com.ixnodor.transform.runtime.swift.SwiftFunctions;
import com.ixnodor.transform.util.log.Log;

import java.util.Date;
import java.util.Iterator;
import java.util.ServiceLoader;

public class HolidayDirectoryLoader {

    protected static Log log = LogFactory.getRuntimeLog("swift");

    /**
     * The null check after the try handles both a thrown exception and create() returning null.
     */
    private static HolidayProvider loadHolidayProvider() {
        HolidayProvider spiValidator = null;
        try {
            spiValidator = loadDefaultHolidayProvider();
            if (spiValidator == null) {
                log.debug("Using default Resource Holiday Provider");
                spiValidator = ResourceHolidayProvider.create();
            }
        } catch (Exception e) {
            log.error("Error loading Holiday Provider", e);
            holidayFailed = true;
        }

        if(spiValidator == null) {
            spiValidator = createNoOpProvider();
        }
        return spiValidator;
    }

    /**
     * The no-op provider reports itself unavailable, returns -1 from isCountryHoliday for every
     * country and date, and returns null from getHolidayInfo.
     */
    private static HolidayProvider createNoOpProvider() {
        HolidayProvider spiValidator = new HolidayProvider() {
            public boolean isAvailable() {
                return false;
            }

            public DataObject getHolidayInfo(String countryCode, java.util.Date dt) {
                return null;
            }

            public int isCountryHoliday(String countryCode, Date dt) {
                return -1;
            }
        };
        return spiValidator;
    }

    /**
     * Takes the first registered implementation only; null sends the caller to the resource
     * provider.
     */
    private static HolidayProvider loadDefaultHolidayProvider() {
        ServiceLoader loader = ServiceLoader.load(HolidayProvider.class);
        Iterator it = loader.iterator();
        if (it.hasNext()) {
            HolidayProvider holidayProvider = (HolidayProvider) it.next();
            log.debug("Loaded Holiday Provider " + holidayProvider.getClass().getName());
            return holidayProvider;
        }
        return null;
    }


    /**
     * Declared after log, so the logger is set when this initialiser runs.
     */
    public static final HolidayProvider HOLIDAY_PROVIDER = loadHolidayProvider();


    /**
     * Set true when loading throws; with no initialiser, it keeps that value once initialisation
     * reaches it.
     */
    private static boolean holidayFailed;


    /**
     * Prints the holiday check for two country-and-date pairs and the holiday info for a third,
     * parsing each yyyyMMdd string with SwiftFunctions.parseSwiftDate.
     */
    public static void cmtmain(String[] args) {
        System.out.println("isCountryHoliday :"+HOLIDAY_PROVIDER.isCountryHoliday("AD", SwiftFunctions.parseSwiftDate("20131014","yyyyMMdd")));
        System.out.println("isCountryHoliday :"+HOLIDAY_PROVIDER.isCountryHoliday("US", SwiftFunctions.parseSwiftDate("20131005","yyyyMMdd")));
        System.out.println("HolidayInfo :"+HOLIDAY_PROVIDER.getHolidayInfo("US", SwiftFunctions.parseSwiftDate("20140102","yyyyMMdd")));
    }


}
