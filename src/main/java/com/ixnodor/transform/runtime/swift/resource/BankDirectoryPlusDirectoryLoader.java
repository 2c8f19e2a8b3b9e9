/*
 * Resolves a Bank Directory Plus provider and a BIC provider when the class is initialised and
 * publishes them as static constants. Each comes from the first ServiceLoader-registered
 * implementation; without one, it comes from classpath resource providers. An exception during
 * loading is logged and replaced by a provider that returns null or neutral results. The BIC
 * provider usually wraps the bank directory provider in an adapter, so
 * BANK_DIRECTORY_PLUS_PROVIDER is declared, and initialised, before BIC_PROVIDER. main prints
 * sample lookups through both providers.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.NormalizedObjectCollection;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.swift.BICProvider;
import com.ixnodor.transform.runtime.swift.BankDirectoryPlusAdapterBICProvider;
import com.ixnodor.transform.runtime.swift.BankDirectoryPlusProvider;
import com.ixnodor.transform.util.log.Log;

import java.util.Iterator;
import java.util.ServiceLoader;

public class BankDirectoryPlusDirectoryLoader {

    protected static Log log = LogFactory.getRuntimeLog("swift");

    /**
     * Falls back to ResourceBankDirectoryPlusProvider when nothing is registered. If that step or
     * the service lookup throws, it sets the failure flag and returns a provider whose every
     * lookup returns null, so callers get null rather than an empty section, and which reports
     * itself unavailable.
     */
    private static BankDirectoryPlusProvider loadBankDirectoryPlusProvider() {
        BankDirectoryPlusProvider spiValidator = null;
        try {
            spiValidator = loadDefaultBankDirectoryPlusProvider();
            if (spiValidator == null) {
                log.debug("Using default Resource BIC Provider");
                spiValidator = new ResourceBankDirectoryPlusProvider();
            }
        } catch (Exception e) {
            log.error("Error loading default BIC Provider", e);
            bankDirectoryPlusFAILED = true;
            spiValidator = new BankDirectoryPlusProvider() {

                @Override
                public DataObject getBankDirectoryPlusFromBIC(String bicCode) {
                    return null;
                }

                @Override
                public DataObject getBankDirectoryPlusFromNationalId(String countryCode, String uniqueNationalId) {
                    return null;
                }

                @Override
                public DataObjectSection getBankDirectoryPlusEntriesFromNationalId(String countryCode, String uniqueNationalId) {
                    return null;
                }

                @Override
                public DataObject getBankDirectoryPlusFromChipsId(String chipsId) {
                    return null;
                }

                public DataObjectSection getBankDirectoryPlusFromNationalId2(String countryCode, String uniqueNationalId) {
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
     * After checking for a registered provider, the resource checks decide the result. If the bank
     * directory resource is present, it returns an adapter over BANK_DIRECTORY_PLUS_PROVIDER. If
     * only the BIC resource is present, it returns a ResourceBICProvider. If neither is present,
     * it returns the adapter again. For example, a classpath that holds just the BIC resource is
     * the only case that yields ResourceBICProvider.
     */
    private static BICProvider loadBICProvider() {
        BICProvider spiValidator;
        try {
            spiValidator = loadDefaultBICProvider();
            if (spiValidator != null) {
                return spiValidator;
            }
            log.debug("Using default Resource BIC Provider");
            if (ResourceBankDirectoryPlusProvider.isResourceAvailable()) {
                return new BankDirectoryPlusAdapterBICProvider(BANK_DIRECTORY_PLUS_PROVIDER);
            } else if (ResourceBICProvider.isBICResourceAvailable()) {
                spiValidator = new ResourceBICProvider();
                return spiValidator;
            } else {
                // Reached when neither resource is available. The adapter then wraps whichever
                // bank directory provider was resolved, including the null-returning one built
                // after a failure.
                return new BankDirectoryPlusAdapterBICProvider(BANK_DIRECTORY_PLUS_PROVIDER);
            }
        } catch (Exception e) {
            log.error("Error loading default BIC Provider", e);
            // Returned on any exception: every BIC counts as valid, text lookups give empty
            // strings, getBICInfo gives null and getBICInfos gives an empty collection.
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
     * Takes only the first registered implementation; null means none is registered.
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
     * Follows the same first-match rule; the provider is instantiated when next() is called.
     */
    private static BankDirectoryPlusProvider loadDefaultBankDirectoryPlusProvider() {
        ServiceLoader bicValidatorLoader = ServiceLoader.load(BankDirectoryPlusProvider.class);
        Iterator it = bicValidatorLoader.iterator();
        if (it.hasNext()) {
            BankDirectoryPlusProvider bankDirectoryPlusProvider = (BankDirectoryPlusProvider) it.next();
            log.debug("Loaded BankDirectoryPlus Provider " + bankDirectoryPlusProvider.getClass().getName());
            return bankDirectoryPlusProvider;
        }
        return null;
    }

    /**
     * Must stay above BIC_PROVIDER, because static fields initialise in textual order and
     * loadBICProvider reads this constant.
     */
    public static final BankDirectoryPlusProvider BANK_DIRECTORY_PLUS_PROVIDER = loadBankDirectoryPlusProvider();

    public static final BICProvider BIC_PROVIDER = loadBICProvider();


    /**
     * Has no initialiser, so the true value set during loadBankDirectoryPlusProvider survives when
     * initialisation reaches this line.
     */
    private static boolean bankDirectoryPlusFAILED;


    /**
     * Prints lookups by national id and by BIC, then validity, address, name, subtype and info for
     * sample BICs, and finally the BIC infos for category "all". The output depends on which
     * providers were resolved.
     */
    public static void main(String[] args) {
        System.out.println("***** Printing outputs *****");
        System.out.println("Based on national id");
        System.out.println(BANK_DIRECTORY_PLUS_PROVIDER.getBankDirectoryPlusFromNationalId("US", "111308277"));
        System.out.println(BANK_DIRECTORY_PLUS_PROVIDER.getBankDirectoryPlusFromNationalId("DE", "55190000"));
        System.out.println("Based on BIC");
        System.out.println(BANK_DIRECTORY_PLUS_PROVIDER.getBankDirectoryPlusFromBIC("AAACKWKWXXX"));
        System.out.println("Is valid bic:" + BIC_PROVIDER.isValid("AAACKWAAXXX"));
        System.out.println("Is valid bic:" + BIC_PROVIDER.isValid("RLBBAT2E033"));
        System.out.println("Is valid bic:" + BIC_PROVIDER.isValid("AAACKWKW015"));
        System.out.println("Address:" + BIC_PROVIDER.getAddress("AAACKWKWXXX"));
        System.out.println("Name:" + BIC_PROVIDER.getName("AAACKWKWXXX"));
        System.out.println("SubType:" + BIC_PROVIDER.getBICSubType("AAACKWKWXXX"));
        System.out.println(BIC_PROVIDER.getBICInfo("AAACKWKWXXX"));
        System.out.println(BIC_PROVIDER.getBICInfos("all"));
    }

}
