/*
 * Picks one ServiceDirectoryProvider when the class is initialized and publishes it as
 * SERVICE_DIRECTORY_PROVIDER. A ServiceLoader implementation is used if present, otherwise
 * ResourceServiceDirectoryProvider. If either step throws, the error is logged,
 * serviceDirectoryFAILED is set and an inline provider takes over. That provider reports
 * unavailable and returns a new empty DataObjectCollectionImpl for any BDP key.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.DataObjectCollectionImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.swift.ServiceDirectoryProvider;
import com.ixnodor.transform.util.log.Log;

import java.util.Iterator;
import java.util.ServiceLoader;

public class ServiceDirectoryLoader {

	protected static Log log = LogFactory.getRuntimeLog("swift");
	
	private static boolean serviceDirectoryFAILED = false;
	
	private static ServiceDirectoryProvider loadServiceDirectoryProvider() {
		ServiceDirectoryProvider spiValidator;
		try {
			spiValidator = loadDefaultServiceDirectoryProvider();
			if (spiValidator == null) {
				log.debug("Using default Resource Service Director Provider");
				spiValidator = new ResourceServiceDirectoryProvider();
			}
		}
		catch (Exception e) {
			log.error("Error loading default BIC Provider", e);
			serviceDirectoryFAILED = true;
			spiValidator = new ServiceDirectoryProvider() {
				
				@Override
				public DataObjectSection getServiceDirectoryFromBDPKey(String bdpKey) {
					// A new collection is built on every call, so results are never shared between
					// callers.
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
	

	private static ServiceDirectoryProvider loadDefaultServiceDirectoryProvider() {
		 ServiceLoader<ServiceDirectoryProvider> bicValidatorLoader = ServiceLoader.load(ServiceDirectoryProvider.class);
		 Iterator<ServiceDirectoryProvider> it = bicValidatorLoader.iterator();
		// Only the first discovered implementation is used; others are ignored.
		if (it.hasNext()) {
			ServiceDirectoryProvider serviceDirectoryProvider = it.next();
			log.debug("Loaded ServiceDirectory Provider " + serviceDirectoryProvider.getClass().getName());
			return serviceDirectoryProvider;
		}
		else {
			return null;
		}
	}
	/**
	 * Must stay below log and serviceDirectoryFAILED, since static fields initialize in text order
	 * and the load uses both.
	 */
	public static final ServiceDirectoryProvider SERVICE_DIRECTORY_PROVIDER = loadServiceDirectoryProvider();
	
	
	/**
	 * Running main initializes the class, and so loads the provider, even though the printed lines
	 * do not use it.
	 */
	public static void main(String[] args) {
		System.out.println("***** Printing outputs *****");
		System.out.println("Based on national id");
	}
}
