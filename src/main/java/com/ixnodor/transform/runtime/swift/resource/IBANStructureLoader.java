/*
 * Picks the IBAN structure provider once when the class initializes and publishes it in
 * IBAN_STRUCTURE_PROVIDER. A ServiceLoader provider is preferred. Failing that, an
 * IBANStructureResourceProvider is constructed directly. If its data fails to load, it still gets
 * used, but reports unavailable and holds no structures. The no-op provider is used only when one
 * of these steps throws, so the field is never null.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.swift.IBANStructureProvider;
import com.ixnodor.transform.util.log.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

public class IBANStructureLoader {
	protected static Log log = LogFactory.getRuntimeLog("swift");
	private static IBANStructureProvider loadIBANStructureProvider() {
		IBANStructureProvider spiValidator = null;
		try {
			spiValidator = loadDefaultIBANStructureProvider();
			if (spiValidator == null) {
				log.debug("Using default Resource IBANStructure Provider");
				// Data load errors are caught inside that provider, so this normally returns an
				// instance rather than throwing.
				spiValidator = new IBANStructureResourceProvider();
			}
		} catch (Exception e) {
			log.error("Error loading IBANStructure provider", e);
			spiValidator = createNoOpProvider();
		}
		return spiValidator;
	}

	/**
	 * Answers null for every code and a new empty list for the full set.
	 */
	private static IBANStructureProvider createNoOpProvider() {
		IBANStructureProvider spiValidator = new IBANStructureProvider() {
			@Override
			public DataObject getIBANStructure(String code) {
				return null;
			}
			
			@Override
			public List getIBANStructures() {
				return new ArrayList();
			}
		};
		return spiValidator;
	}

	/**
	 * Only the first discovered implementation is returned.
	 */
	private static IBANStructureProvider loadDefaultIBANStructureProvider() {
		ServiceLoader<IBANStructureProvider> bicValidatorLoader = ServiceLoader.load(IBANStructureProvider.class);
		Iterator<IBANStructureProvider> it = bicValidatorLoader.iterator();
		if (it.hasNext()) {
			IBANStructureProvider sepaRoutingProvider = it.next();
			log.debug("Loaded IBANStructure Provider " + sepaRoutingProvider.getClass().getName());
			return (sepaRoutingProvider);
		}
		return null;
	}
	
	/**
	 * Also read by IBANCountryDirectoryLoader's adapter, which initializes this class on first
	 * use.
	 */
	public static final IBANStructureProvider IBAN_STRUCTURE_PROVIDER = loadIBANStructureProvider();
}
