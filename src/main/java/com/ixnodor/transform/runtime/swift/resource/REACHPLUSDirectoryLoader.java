/*
 * Picks the REACHPLUS provider once when the class initializes and publishes it in
 * REACH_PLUS_PROVIDER. The first ServiceLoader provider is preferred, then
 * ResourceREACHPLUSProvider. If either step throws, an inline provider is used that reports itself
 * unavailable and answers every key with an empty collection, so the field is never null.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.DataObjectCollectionImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.swift.REACHPLUSProvider;
import com.ixnodor.transform.util.log.Log;

import java.util.Iterator;
import java.util.ServiceLoader;

public class REACHPLUSDirectoryLoader {
	protected static Log log = LogFactory.getRuntimeLog("swift");
	
	private static REACHPLUSProvider loadREACHPLUSProvider() {
		REACHPLUSProvider spiValidator;
		try {
			spiValidator = loadDefaultReachPlusProvider();
			if (spiValidator == null) {
				log.debug("Using default Resource Service Directory Provider");
				spiValidator = new ResourceREACHPLUSProvider();
			}
		} catch (Exception e) {
			// The failure is logged and the flag set, and the class still initializes with a
			// fallback provider.
			log.error("Error loading default BIC Provider", e);
			REACHPLUSFAILED = true;
			spiValidator = new REACHPLUSProvider() {
				
				@Override
				public DataObjectSection getREACHPLUSFromBDPKey(String bdpKey) {
				// A new empty collection is returned on each call rather than null.
				return new DataObjectCollectionImpl();
				}

				@Override
				public boolean isAvailable() {
					return false;
				}
			};
		}
		
		return spiValidator;
	}

	/**
	 * Only the first discovered implementation is returned.
	 */
	private static REACHPLUSProvider loadDefaultReachPlusProvider() {
		ServiceLoader<REACHPLUSProvider> serviceValidatorLoader = ServiceLoader.load(REACHPLUSProvider.class);
		Iterator<REACHPLUSProvider> it = serviceValidatorLoader.iterator();
		if (it.hasNext()) {
			REACHPLUSProvider reachplusProvider = it.next();
			log.debug("Loaded REACHPLUS Provider " + reachplusProvider.getClass().getName());
			return (reachplusProvider);
		}
		return null;
	}

	/**
	 * Initialized during static initialization, after log, which the loading code uses.
	 */
	public static final REACHPLUSProvider REACH_PLUS_PROVIDER = loadREACHPLUSProvider();
	/**
	 * Assigned by the loader before this line is reached; having no initializer, it keeps that
	 * value.
	 */
	private static boolean REACHPLUSFAILED;

	/**
	 * Only prints a banner; it makes no provider calls.
	 */
	public static void main(String[] args) {
		System.out.println("***** Printing outputs *****");

	}
	
	
}
