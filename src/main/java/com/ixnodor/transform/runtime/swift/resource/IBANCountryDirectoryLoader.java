/*
 * Picks the IBAN country provider once when the class initializes and publishes it in
 * IBAN_COUNTRY_PROVIDER. The order is a ServiceLoader provider first, then the CSV-backed
 * IBANCountryResourceProvider. The latter's create() returns null when its data did not load.
 * Otherwise an adapter is built over IBANStructureLoader's structure provider, which derives
 * country entries and BBAN lengths from IBAN structure records. Reading that structure provider is
 * what initializes IBANStructureLoader, and this happens only when the adapter is needed.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.swift.IBANCountryCode;
import com.ixnodor.transform.runtime.swift.IBANCountryProvider;
import com.ixnodor.transform.runtime.swift.IBANStructureProvider;
import com.ixnodor.transform.runtime.swift.SwiftFunctionsShared;
import com.ixnodor.transform.util.log.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

public class IBANCountryDirectoryLoader {
	protected static Log log = LogFactory.getRuntimeLog("swift");
	/**
	 * An exception from either step is only logged; the null result then falls through to the
	 * structure-backed adapter.
	 */
	private static IBANCountryProvider loadIBANCountryProvider() {
		IBANCountryProvider spiValidator = null;
		try {
			spiValidator = loadDefaultIBANCountryProvider();
			if (spiValidator == null) {
				log.debug("Using default Resource IBANCountry Provider");
				spiValidator = IBANCountryResourceProvider
						.create();
			}
		} catch (Exception e) {
			log.error("Error loading IBANCountry provider", e);
		}
		
		if (spiValidator == null) {
			spiValidator = createStructureAdapterProvider();
		}
		return spiValidator;
	}

	private static IBANCountryProvider createStructureAdapterProvider() {
		final IBANStructureProvider structureProvider = IBANStructureLoader.IBAN_STRUCTURE_PROVIDER;
		IBANCountryProvider spiValidator = new IBANCountryProvider() {
			// Fixed once when the adapter is created. For an IBANStructureResourceProvider it
			// mirrors whether that provider loaded its data; any other structure provider
			// implementation counts as available.
			boolean available;
			{
				if(structureProvider instanceof IBANStructureResourceProvider){
					IBANStructureResourceProvider ibanStructureResourceProvider = (IBANStructureResourceProvider)structureProvider;
					available = ibanStructureResourceProvider.isAvailable();
				}else{
					available = true;
				}
				
			}
			public boolean isAvailable() {
				return this.available;
			}
			
			@Override
			public DataObject fromIBANCode(String code) {
				DataObject structure = structureProvider.getIBANStructure(code);
				if(structure != null){
					return toIBANCountry(structure);
				}
				return null;
			}
			
			@Override
			public boolean isValidIBANCountryCode(String ibanCode) {
				// With no structure data loaded, every code is accepted instead of rejected.
				if(!this.available){
					return true;
				}

				DataObject structure = structureProvider.getIBANStructure(ibanCode);
				return structure != null;
			}
			
			
			@Override
			public int getBBANLength(String countryCode) {
				DataObject structure = structureProvider.getIBANStructure(countryCode);
				if(structure != null){
					// An IBAN's total length includes the two-letter country code and two check
					// digits, so a total of 22 gives a BBAN length of 18.
					return SwiftFunctionsShared.getIntField(structure, "IBAN TOTAL LENGTH") - 4;
				}
				// 0 signals an unknown country and is treated as "no length rule" by
				// isValidBBANLength.
				return 0;
			}
			
			@Override
			public List getIBANCountryCodes() {
				List ibanStructures = structureProvider.getIBANStructures();
				List toRet = new ArrayList();
				for(int i = 0 ; i < ibanStructures.size() ; i++ ){
					DataObject structure = (DataObject) ibanStructures.get(i);
					toRet.add(toIBANCountry(structure));
				}
				return toRet;
			}
			
			@Override
			public boolean isValidBBANLength(String countryCode, int length) {
				if(!this.available){
					return true;
				}
				int bbanLength = getBBANLength(countryCode);
				// A non-positive BBAN length means unknown, so any length passes. For a structure
				// with total 22, length 18 returns true and 17 returns false.
				return bbanLength <= 0 ||  bbanLength == length;
			}
			// The structure's country code fills both ISOCountryCode and IBANCode, and CountryName
			// is left empty. Length holds the total IBAN length, not the BBAN length.
			private DataObject toIBANCountry(DataObject structure) {
				DataObject ibanCountryCode = new IBANCountryCode();
				ibanCountryCode.setField("ISOCountryCode", structure.getField("IBAN COUNTRY CODE"));
				ibanCountryCode.setField("CountryName", "");
				ibanCountryCode.setField("IBANCode", structure.getField("IBAN COUNTRY CODE"));
				ibanCountryCode.setField("Length", structure.getField("IBAN TOTAL LENGTH"));
				return ibanCountryCode;
			} 
			
		};
		return spiValidator;
	}

	/**
	 * Only the first discovered implementation is returned.
	 */
	private static IBANCountryProvider loadDefaultIBANCountryProvider() {
		ServiceLoader<IBANCountryProvider> bicValidatorLoader = ServiceLoader.load(IBANCountryProvider.class);
		Iterator<IBANCountryProvider> it = bicValidatorLoader.iterator();
		if (it.hasNext()) {
			IBANCountryProvider ibanCountryProvider = it.next();
			log.debug("Loaded IBANCountry Provider " + ibanCountryProvider.getClass().getName());
			return (ibanCountryProvider);
		}
		return null;
	}
	
	/**
	 * Initialized during static initialization, after log, which the loading code uses.
	 */
	public static final IBANCountryProvider IBAN_COUNTRY_PROVIDER = loadIBANCountryProvider();
	
	public static void cmtmain(String[] args) {
		System.out.println(IBAN_COUNTRY_PROVIDER.getIBANCountryCodes());
	}
	
	
}
