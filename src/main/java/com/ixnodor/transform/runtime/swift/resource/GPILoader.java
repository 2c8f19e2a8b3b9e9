/*
 * Holds the GPI provider, resolved once when the class is initialised and exposed as GPI_PROVIDER;
 * the private constructor keeps the class from being instantiated. The first
 * ServiceLoader-registered provider is used; otherwise a ResourceGPIProvider is built. An
 * exception yields a provider that reports itself unavailable.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.DataObjectCollectionImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.swift.GPIProvider;
import com.ixnodor.transform.util.log.Log;

import java.util.Iterator;
import java.util.ServiceLoader;

public class GPILoader {
    protected static final Log log = LogFactory.getRuntimeLog("swift");
    /**
     * Declared after log because static fields initialise in textual order; this way the logging
     * inside the loader sees a logger that is already set.
     */
    public static final GPIProvider GPI_PROVIDER = loadServiceDirectoryProvider();

    private GPILoader() {

    }

    private static GPIProvider loadServiceDirectoryProvider() {
        GPIProvider spiValidator;
        try {
            spiValidator = loadDefaultGPIProvider();
            if (spiValidator == null) {
                log.debug("Using default Resource GPI Provider");
                spiValidator = new ResourceGPIProvider();
            }
        } catch (Exception e) {
            log.error("Error loading default GPI Provider", e);
            spiValidator = new GPIProvider() {
                // Lookups by record key return an empty collection, while lookups by participant
                // id return null, so callers see two different empty results.
                public DataObjectSection getGPIFromBDPRecordKey(String bdpRecordKey) {
                    return new DataObjectCollectionImpl();
                }

                public boolean isAvailable() {
                    return false;
                }

                @Override
                public DataObjectSection getGPIFromParticipantID(String participantId) {
                    return null;
                }
            };
        }
        return spiValidator;
    }


    private static GPIProvider loadDefaultGPIProvider() {
        final ServiceLoader<GPIProvider> providers = ServiceLoader.load(GPIProvider.class);
        // The loop returns on its first pass, so only the first registered provider is used, and
        // null is returned when none is registered.
        for (Iterator<GPIProvider> iterator = providers.iterator(); iterator.hasNext(); ) {
            GPIProvider gpiProvider = iterator.next();
            log.debug("Loaded GPI Provider " + gpiProvider.getClass().getName());
            return gpiProvider;

        }
        return null;
    }


}
