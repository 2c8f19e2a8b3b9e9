/*
 * Chooses one SEPARoutingProvider when the class is initialized and exposes it as
 * SEPA_ROUTING_PROVIDER. A ServiceLoader implementation wins; otherwise the resource-backed
 * provider is used if its resource exists, else a no-op. Any exception is logged, sets
 * sepaRoutingFailed and also falls back to the no-op, so the constant is never null.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.swift.SEPARoutingProvider;
import com.ixnodor.transform.util.log.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

public class SEPARoutingDirectoryLoader {

	protected static Log log = LogFactory.getRuntimeLog("swift");
	
	private static boolean sepaRoutingFailed = false; 

	private static SEPARoutingProvider loadSEPARoutingProvider() {
		SEPARoutingProvider spiValidator;
		try {
			spiValidator = loadDefaultSEPARoutingProvider();
			if (spiValidator == null) {

			log.debug("Using default Resource SEPARoutingProvider Provider");
			if( ResourceSEPARoutingProvider.isResourceAvailable() ) {
				spiValidator = new ResourceSEPARoutingProvider();
			}
			else {
				spiValidator = createNoOp();
			}
		}
		}
		catch (Exception e) {
			log.error("Error loading SEPA routering provider", e);
			sepaRoutingFailed = true;
			spiValidator = createNoOp();
		}
		
		return spiValidator;
	}
	
	
    private static SEPARoutingProvider createNoOp() {
    	// The fallback reports itself unavailable and answers every BIC with the shared immutable
    	// empty list.
    	SEPARoutingProvider spiValidator = new SEPARoutingProvider() {
			
			@Override
			public List getSEPARoutingRecords(String bic) {
				return Collections.EMPTY_LIST;
			}
			@Override
			public int getVersion() {
				return 3;
			}

			@Override
			public boolean isAvailable() {
				return false;
			}
		};
		return spiValidator;
	}	

	private static SEPARoutingProvider loadDefaultSEPARoutingProvider() {
		 ServiceLoader<SEPARoutingProvider> bicValidatorLoader = ServiceLoader.load(SEPARoutingProvider.class);
		 Iterator<SEPARoutingProvider> it = bicValidatorLoader.iterator();
		// Only the first implementation found is used; any others on the classpath are ignored.
		if (it.hasNext()) {
			SEPARoutingProvider sepaRoutingProvider = it.next();
			log.debug("Loaded SEPA Routing Provider " + sepaRoutingProvider.getClass().getName());
			return sepaRoutingProvider;
		}
		else {
			return null;
		}
	}
	/**
	 * Static initializers run in text order, so this must stay below log and sepaRoutingFailed. If
	 * it were moved above them, the load would see a null log, and its failure flag would be reset
	 * to false afterward.
	 */
	public static final SEPARoutingProvider SEPA_ROUTING_PROVIDER = loadSEPARoutingProvider();
	
}
