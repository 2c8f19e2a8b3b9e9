/*
 * Resolves the country-code provider once, when the class is initialised, and publishes it as
 * COUNTRY_CODE_PROVIDER. The first ServiceLoader-registered implementation is used; without one,
 * ResourceCountryCodeProvider.create() supplies it. If loading throws or produces null, a no-op
 * provider is used instead, so the constant is never null.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.swift.CountryCodeProvider;
import com.ixnodor.transform.util.log.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

public class CountryCodeDirectoryLoader {

    protected static Log log = LogFactory.getRuntimeLog("swift");

    /**
     * The null check after the try covers both a thrown exception and create() returning null.
     */
    private static CountryCodeProvider loadCountryCodeProvider() {
        CountryCodeProvider spiValidator = null;
        try {
            spiValidator = loadDefaultCountryCodeProvider();
            if (spiValidator == null) {
                log.debug("Using default Resource Country Code Provider");
                spiValidator = ResourceCountryCodeProvider.create();
            }
        } catch (Exception e) {
            log.error("Error loading Country Code Provider", e);
            countryCodeFailed = true;
        }

        if(spiValidator == null) {
          spiValidator = createNoOpProvider();
        }
        return spiValidator;
    }

    /**
     * The no-op provider reports itself unavailable but treats every code as a valid ISO country
     * code. It returns empty strings for names and codes, and an empty immutable list of codes.
     */
    private static CountryCodeProvider createNoOpProvider() {
        CountryCodeProvider spiValidator = new CountryCodeProvider() {
            public boolean isAvailable() {
                return false;
            }

            public boolean isISOCountryCode(String code) {
                return true;
            }

            public String getCountryCode(String countryName) {
                return "";
            }

            public String getCountryName(String code) {
                return "";
            }

            public List getCountryCodes() {
                return Collections.EMPTY_LIST;
            }
        };
        return spiValidator;
    }

    /**
     * Uses the first registered implementation only; null sends the caller to the resource
     * provider.
     */
    private static CountryCodeProvider loadDefaultCountryCodeProvider() {
        ServiceLoader bicValidatorLoader = ServiceLoader.load(CountryCodeProvider.class);
        Iterator it = bicValidatorLoader.iterator();
        if (it.hasNext()) {
            CountryCodeProvider countryCodeProvider = (CountryCodeProvider) it.next();
            log.debug("Loaded Country Code Provider " + countryCodeProvider.getClass().getName());
            return countryCodeProvider;
        }
        return null;
    }


    /**
     * log is declared above, so it is already set when this initialiser logs.
     */
    public static final CountryCodeProvider COUNTRY_CODE_PROVIDER = loadCountryCodeProvider();


    /**
     * Set true when loading throws; with no initialiser, it keeps that value once initialisation
     * reaches this declaration.
     */
    private static boolean countryCodeFailed;

}
