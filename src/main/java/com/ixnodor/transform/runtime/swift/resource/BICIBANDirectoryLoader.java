/*
 * Resolves two providers once, when the class is initialised, and publishes them as static
 * constants: one for BIC-plus-IBAN lookups and one for BIC validation and lookup. Each is the
 * first implementation registered with Java's ServiceLoader. When none is registered, a
 * resource-backed provider is built instead. Any exception during loading is logged and replaced
 * by a provider that returns empty results. The BIC fallback wraps the BIC-plus-IBAN provider, so
 * that constant is declared, and therefore initialised, first.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.NormalizedObjectCollection;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.swift.BICIBANAdapterBICProvider;
import com.ixnodor.transform.runtime.swift.BICPlusIBANProvider;
import com.ixnodor.transform.runtime.swift.BICProvider;
import com.ixnodor.transform.util.log.Log;

import java.util.Iterator;
import java.util.ServiceLoader;

public class BICIBANDirectoryLoader {

    protected static Log log = LogFactory.getRuntimeLog("swift");

    /**
     * Tries a ServiceLoader-registered provider first, then ResourceBICPlusIBANProvider. If either
     * step throws, the failure is logged, the failure flag is set, and the method returns a
     * provider whose lookups return null and which reports itself unavailable.
     */
    private static BICPlusIBANProvider loadBICPlusIBANProvider() {
        BICPlusIBANProvider spiValidator = null;
        try {
            spiValidator = loadDefaultBICPlusIBANProvider();
            if (spiValidator == null) {
                log.debug("Using default Resource BICPlusIBAN Provider");
                spiValidator = new ResourceBICPlusIBANProvider();
            }
        } catch (Exception e) {
            log.error("Error loading BIC Plus IBAN Provider", e);
            bicPlusIBANFailed = true;
            spiValidator = new BICPlusIBANProvider() {

                @Override
                public DataObject getBICPlusIBANFromNationalId(String countryCode, String uniqueNationalId) {
                    return null;
                }

                @Override
                public DataObject getBICPlusIBANFromBIC(String bicCode, String branchCode) {
                    return null;
                }

                public boolean isAvailable() {
                    return false;
                }
            };
        }
        return spiValidator;
    }

    /**
     * Chooses in three steps: a registered BICProvider; a ResourceBICProvider when its resource is
     * present; otherwise an adapter over BIC_PLUS_IBAN_PROVIDER. For example, with nothing
     * registered and no BIC resource, the result is the adapter.
     */
    private static BICProvider loadBICProvider() {
        BICProvider spiValidator;
        try {
            spiValidator = loadDefaultBICProvider();
            if (spiValidator != null) {
                return spiValidator;
            }
            log.debug("Using default Resource BIC Provider");
            if (ResourceBICProvider.isBICResourceAvailable()) {
                spiValidator = new ResourceBICProvider();
                return spiValidator;
            }
            // BIC_PLUS_IBAN_PROVIDER is already set here because its declaration comes first and
            // static fields initialise in textual order; swapping the two declarations would pass
            // null.
            return new BICIBANAdapterBICProvider(BIC_PLUS_IBAN_PROVIDER);
        } catch (Exception e) {
            log.error("Error loading default BIC Provider", e);
            // Returned on any exception: every BIC counts as valid, name, address and subtype are
            // empty strings, getBICInfo returns null and getBICInfos returns an empty collection.
            spiValidator = new BICProvider() {

                public boolean isValid(String bic) {
                    return true;
                }

                public String getName(String bic) {
                    return "";
                }

                public String getAddress(String bic) {
                    return "";
                }

                public String getBICSubType(String bic) {
                    return "";
                }

                public DataObject getBICInfo(String bic) {
                    return null;
                }

                public DataObjectSection getBICInfos(String category) {
                    return new NormalizedObjectCollection();
                }
            };
            return spiValidator;
        }
    }

    /**
     * Uses only the first registered implementation and ignores any others. Returning null tells
     * the caller to fall back to the resource providers.
     */
    private static BICProvider loadDefaultBICProvider() {
        ServiceLoader bicValidatorLoader = ServiceLoader.load(BICProvider.class);
        Iterator it = bicValidatorLoader.iterator();
        if (it.hasNext()) {
            BICProvider bicProvider = (BICProvider) it.next();
            log.debug("Loaded BIC Provider " + bicProvider.getClass().getName());
            return bicProvider;
        }
        return null;
    }

    /**
     * Follows the same first-match rule for BIC-plus-IBAN providers; the provider is instantiated
     * when next() is called.
     */
    private static BICPlusIBANProvider loadDefaultBICPlusIBANProvider() {
        ServiceLoader bicValidatorLoader = ServiceLoader.load(BICPlusIBANProvider.class);
        Iterator it = bicValidatorLoader.iterator();
        if (it.hasNext()) {
            BICPlusIBANProvider bicProvider = (BICPlusIBANProvider) it.next();
            log.debug("Loaded BICPlisIBAN Provider " + bicProvider.getClass().getName());
            return bicProvider;
        }
        return null;
    }

    /**
     * Must stay above BIC_PROVIDER, whose fallback adapter reads this constant.
     */
    public static final BICPlusIBANProvider BIC_PLUS_IBAN_PROVIDER = loadBICPlusIBANProvider();

    public static final BICProvider BIC_PROVIDER = loadBICProvider();


    /**
     * Has no initialiser, so a true value written while the providers above were loading is kept
     * rather than reset when initialisation reaches this declaration.
     */
    private static boolean bicPlusIBANFailed;


    /**
     * Prints the validity result for each code in a fixed set of sample codes of 8, 11 and 12
     * characters, using whichever BIC provider was resolved.
     */
    public static void cmtmain(String[] args) {
        System.out.println(BIC_PROVIDER.isValid("DEUTDEFFXXX"));
        System.out.println(BIC_PROVIDER.isValid("DEUTDEFFTAR"));
        System.out.println(BIC_PROVIDER.isValid("DEUTDEFF"));
        System.out.println(BIC_PROVIDER.isValid("DEUTDEFF1XXX"));
        System.out.println(BIC_PROVIDER.isValid("DEUTDEFF1XAX"));
        System.out.println(BIC_PROVIDER.isValid("ARTEBEBBLIE"));
        System.out.println(BIC_PROVIDER.isValid("ARTEBEBB1LIE"));
        System.out.println(BIC_PROVIDER.isValid("ARTEBEBB1XXX"));
    }

}
