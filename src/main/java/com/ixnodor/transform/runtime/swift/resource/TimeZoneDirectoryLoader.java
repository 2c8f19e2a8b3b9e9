/*
 * Resolves one TimeZoneProvider when the class is initialized and exposes it as
 * TIME_ZONE_PROVIDER. A ServiceLoader implementation comes first, then
 * ResourceTimeZoneProvider.create(). The null check after the try covers both create() returning
 * null for an unloadable resource and an exception, which also logs and sets timeZoneFailed.
 * Either way a no-op provider is put in its place, so the constant is never null.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.formula.DateFunctions;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.swift.SwiftFunctions;
import com.ixnodor.transform.runtime.swift.TimeZoneProvider;
import com.ixnodor.transform.util.log.Log;

import java.util.Date;
import java.util.Iterator;
import java.util.ServiceLoader;

public class TimeZoneDirectoryLoader {

	protected static Log log = LogFactory.getRuntimeLog("swift");
	
	private static boolean timeZoneFailed = false;
	
	private static TimeZoneProvider loadTimeZoneProvider() {
		TimeZoneProvider spiValidator = null;
		try {
			spiValidator = loadDefaultTimeZoneProvider();
			if (spiValidator == null) {

				log.debug("Using default Resource Currency Code Provider");
				spiValidator = ResourceTimeZoneProvider.create();
			}
		}
		catch (Exception e) {
			log.error("Error loading Holidays Provider", e);
			timeZoneFailed = true;
		}
		
		if (spiValidator == null) {
			spiValidator = createNoOpProvider();
		}
		return spiValidator;
	}
	
	
    private static TimeZoneProvider createNoOpProvider() {
    	TimeZoneProvider spiValidator = new TimeZoneProvider() {
			
			@Override
			public int getTimeZoneDifference(String countryCode, String regionCode, Date dt) {
				return 24*60;
			}


			@Override
			public boolean isAvailable() {
				return false;
			}
		};
		return spiValidator;
	}
	

	private static TimeZoneProvider loadDefaultTimeZoneProvider() {
		 ServiceLoader<TimeZoneProvider> loader = ServiceLoader.load(TimeZoneProvider.class);
		 Iterator<TimeZoneProvider> it = loader.iterator();
		if (it.hasNext()) {
			TimeZoneProvider timeZoneProvider = it.next();
			log.debug("Loaded TimeZone Provider " + timeZoneProvider.getClass().getName());
			return timeZoneProvider;
		}
		else {
			return null;
		}
	}
	/**
	 * Declared after log and timeZoneFailed because static fields initialize in text order and the
	 * load writes to both.
	 */
	public static final TimeZoneProvider TIME_ZONE_PROVIDER = loadTimeZoneProvider();

	
	/**
	 * Runs sample lookups for several country and region codes. A result of 24*60 = 1440 means no
	 * record matched or no provider could be loaded.
	 */
	public static void main(String[] args) {
		System.out.println("TimeZoneDifference :"+TIME_ZONE_PROVIDER.getTimeZoneDifference("AU","2",
				SwiftFunctions.parseSwiftDate("20130201", "yyyyMMdd")));
		
		System.out.println("TimeZoneDifference :"+TIME_ZONE_PROVIDER.getTimeZoneDifference("AF","*",
				SwiftFunctions.parseSwiftDate("20131130", "yyyyMMdd")));
		System.out.println("TimeZoneDifference :"+TIME_ZONE_PROVIDER.getTimeZoneDifference("AG","*",
				SwiftFunctions.parseSwiftDate("20140102", "yyyyMMdd")));
		System.out.println("TimeZoneDifference :"+TIME_ZONE_PROVIDER.getTimeZoneDifference("US","3",DateFunctions.today()));
	}
}
