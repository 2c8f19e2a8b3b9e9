/*
 * Picks one holiday-service provider when the class initializes and publishes it through
 * HOLIDAY_SERVICE_PROVIDER. The first provider found by ServiceLoader wins. If there is none,
 * ResourceHolidayServiceProvider.create() is tried. If that yields null or anything throws, a
 * no-op provider that reports itself unavailable is used, so the field is never null.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.swift.HolidayServiceProvider;
import com.ixnodor.transform.runtime.swift.SwiftFunctions;
import com.ixnodor.transform.util.log.Log;

import java.util.Date;
import java.util.Iterator;
import java.util.ServiceLoader;

public class HolidayServiceDirectoryLoader {
	protected static Log log = LogFactory.getRuntimeLog("swift");
	/**
	 * Any exception from discovery or from the resource provider is logged and sets the failure
	 * flag. The exception is not rethrown, so class initialization still finishes with a usable
	 * provider.
	 */
	private static HolidayServiceProvider loadHolidayServiceProvider() {
		HolidayServiceProvider spiValidator = null;
		try {
			spiValidator = loadDefaultHolidayServiceProvider();
			if (spiValidator == null) {
				log.debug("Using default Resource Currency Code Provider");
				spiValidator = ResourceHolidayServiceProvider.create();
			}
		} catch (Exception e) {
			log.error("Error loading HolidayServices Provider", e);
			holidayServiceFailed = true;
		}
		
		if (spiValidator == null) {
			spiValidator = createNoOpProvider();
		}
		return spiValidator;
	}

	/**
	 * Holiday checks answer -1, info lookups return null and isAvailable is false, so callers can
	 * tell missing data apart from a real holiday answer.
	 */
	private static HolidayServiceProvider createNoOpProvider() {
		HolidayServiceProvider spiValidator = new HolidayServiceProvider() {
			
			@Override
			public DataObject getHolidayServicesInfo(String serviceCode, Date dt) {
				return null;
			}
			
			@Override
			public int isServiceHoliday(String serviceCode,Date dt) {
				return -1;
				
			}

			@Override
			public boolean isAvailable() {
				return false;
			}
		};
		return spiValidator;
	}

	/**
	 * Only the first implementation the iterator yields is used; any further registered providers
	 * are ignored.
	 */
	private static HolidayServiceProvider loadDefaultHolidayServiceProvider() {
		ServiceLoader<HolidayServiceProvider> loader = ServiceLoader.load(HolidayServiceProvider.class);
		Iterator<HolidayServiceProvider> it = loader.iterator();
		if (it.hasNext()) {
			HolidayServiceProvider holidayServiceProvider = it.next();
			log.debug("Loaded HolidayService Provider " + holidayServiceProvider.getClass().getName());
			return (holidayServiceProvider);
		}
		return null;
	}
	
	/**
	 * This runs during static initialization in declaration order, so it must stay below the log
	 * field; placed above it, the logging calls inside the loader would meet a null log.
	 */
	public static final HolidayServiceProvider HOLIDAY_SERVICE_PROVIDER = loadHolidayServiceProvider();
	/**
	 * The loader assigns this before this declaration is reached; because it has no initializer,
	 * the value set during loading is kept.
	 */
	private static boolean holidayServiceFailed;
	
	/**
	 * Manual check that prints the answers for two EUR dates and one info lookup, with dates
	 * parsed in yyyyMMdd form.
	 */
	public static void cmtmain(String[] args) {
		System.out.println (
			"isServiceHoliday :" + HOLIDAY_SERVICE_PROVIDER.isServiceHoliday("EUR", SwiftFunctions.parseSwiftDate("20131005", "yyyyMMdd")));
		System.out.println (
			"isServiceHoliday :" + HOLIDAY_SERVICE_PROVIDER.isServiceHoliday("EUR", SwiftFunctions.parseSwiftDate("20131004", "yyyyMMdd")));
		System.out.println (
			"HolidayServicesInfo :" + HOLIDAY_SERVICE_PROVIDER.getHolidayServicesInfo("EUR", SwiftFunctions.parseSwiftDate("20140101", "yyyyMMdd")));
	}
	
	
}
