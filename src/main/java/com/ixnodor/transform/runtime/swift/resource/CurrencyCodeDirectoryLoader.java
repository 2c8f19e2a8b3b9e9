/*
 * Resolves the currency-code provider once, at class initialisation, and publishes it as
 * CURRENCY_CODE_PROVIDER. The first ServiceLoader-registered implementation is preferred, then
 * ResourceCurrencyCodeProvider.create(). If loading throws or returns null, a no-op provider is
 * used instead, so the constant is never null.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.swift.CurrencyCodeProvider;
import com.ixnodor.transform.util.log.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

public class CurrencyCodeDirectoryLoader {

    protected static Log log = LogFactory.getRuntimeLog("swift");

    /**
     * Both a thrown exception and a null result from create() end in the no-op provider.
     */
    private static CurrencyCodeProvider loadCurrencyCodeProvider() {
        CurrencyCodeProvider spiValidator = null;
        try {
            spiValidator = loadDefaultCurrencyCodeProvider();
            if (spiValidator == null) {
                log.debug("Using default Resource Currency Code Provider");
                spiValidator = ResourceCurrencyCodeProvider.create();
            }
        } catch (Exception e) {
            log.error("Error loading Currency Code Provider", e);
            currencyCodeFailed = true;
        }

        if (spiValidator == null) {
            spiValidator = createNoOpProvider();
        }
        return spiValidator;
    }

    private static CurrencyCodeProvider createNoOpProvider() {
        CurrencyCodeProvider spiValidator = new CurrencyCodeProvider() {
            public boolean isAvailable() {
                return false;
            }

            // Treats every code as a valid ISO currency code while no data is loaded.
            public boolean isISOCurrencyCode(String code) {
                return true;
            }

            public String getCurrencyCode(String currencyName) {
                return "";
            }

            public String getCurrencyName(String code) {
                return "";
            }

            // Returns -1 rather than a count, so the result is not a usable number of decimal
            // places.
            public int getCurrencyDecimals(String code) {
                return -1;
            }

            // Returns the shared empty immutable list.
            public List getCurrencyCodes() {
                return Collections.EMPTY_LIST;
            }
        };
        return spiValidator;
    }

    /**
     * Takes the first registered implementation and ignores any others.
     */
    private static CurrencyCodeProvider loadDefaultCurrencyCodeProvider() {
        ServiceLoader loader = ServiceLoader.load(CurrencyCodeProvider.class);
        Iterator it = loader.iterator();
        if (it.hasNext()) {
            CurrencyCodeProvider currencyCodeProvider = (CurrencyCodeProvider) it.next();
            log.debug("Loaded Currency Code Provider " + currencyCodeProvider.getClass().getName());
            return currencyCodeProvider;
        }
        return null;
    }


    /**
     * log is declared above this constant, so it is initialised before the loader logs.
     */
    public static final CurrencyCodeProvider CURRENCY_CODE_PROVIDER = loadCurrencyCodeProvider();


    /**
     * Has no initialiser, so a true value set during loading is not overwritten afterwards.
     */
    private static boolean currencyCodeFailed;

}
