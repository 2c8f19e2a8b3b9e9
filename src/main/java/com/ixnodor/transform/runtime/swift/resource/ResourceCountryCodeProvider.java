/*
 * Loads country code entries once at construction and looks them up by code or by name. loadInfo
 * prefers the tab-separated resource; otherwise it parses the CSV row by row into CountryCode
 * objects in countryCodes. populateMaps then indexes that list in a sorted code map and a
 * case-insensitive name map. Lookups read only the maps and the list, and create returns null
 * rather than a provider whose loading did not succeed.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.swift.CountryCode;
import com.ixnodor.transform.runtime.swift.CountryCodeProvider;
import com.ixnodor.transform.util.csv.CSVException;
import com.ixnodor.transform.util.csv.CSVParser;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * ResourceCountryCodeProvider reads the Country Codes from a resource
 * bundle.
 */
public class ResourceCountryCodeProvider extends ResourceProvider implements CountryCodeProvider {

    protected static Log log = LogFactory.getLog(ResourceCountryCodeProvider.class);

    /**
     * Both paths are absolute classpath resources; loadInfo uses the text one when present and the
     * CSV one otherwise.
     */
    private static final String SWIFT_COUNTRY_CODES_CSV = "/swift-country-codes.csv";

    private static final String SWIFT_COUNTRY_CODES_TXT = "/swift-country-codes.txt";

    /**
     * ResourceCountryCodeProvider uses internal country code resource.
     */
    ResourceCountryCodeProvider() {
        this(SWIFT_COUNTRY_CODES_CSV);
    }

    /**
     * ResourceCountryCodeProvider constructor.
     * @param resourceName The name of the resource bundle to use.
     */
    ResourceCountryCodeProvider(String resourceName) {
        // populateMaps runs after loadInfo and indexes whatever countryCodes holds by then.
        super();
        loadInfo(resourceName);
        populateMaps();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isCodesAvailable() {
        return codesAvailable;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isISOCountryCode(String code) {
        // True only when the exact code is a key in the code map, which compares case-sensitively.
        return valueOf(code)!= null;
    }

    /**
     * {@inheritDoc}
     */
    public String getCountryCode(String countryName) {
        // The name map ignores case, so 'france' finds an entry stored as 'France'; an unknown
        // name gives an empty string.
        DataObject countryCode = getCountryCodeImpl(countryName);
        if (countryCode !=null){
            return (String)countryCode.getField("COUNTRY CODE");
        }

        return "";
    }


    /**
     * {@inheritDoc}
     */
    public String getCountryName(String code) {
        // An unknown code gives an empty string rather than null.
        DataObject countryCode = valueOf(code);
        if (countryCode !=null){
            return (String)countryCode.getField("COUNTRY NAME");
        }

        return "";
    }


    /**
     * {@inheritDoc}
     */
    public List getCountryCodes() {
        // Returns the internal list itself, in load order, so changes made through it reach this
        // provider.
        return getCountryCodesImpl();
    }

    /**
     * Get a CountryCode for the given String.
     * @param code
     *            A country code
     * @return A CountryCode, or null if the code is unknown.
     */
    public DataObject valueOf(String code) {
        // The code map uses natural ordering, so a null code throws NullPointerException instead
        // of returning null.
        return (DataObject)codeVscountryCodeMap.get(code);
    }

    public DataObject getCountryCodeImpl(String country) {
        return (DataObject)countryVscountryCodeMap.get(country);
    }

    /**
     * Get all available country codes in the order they were loaded.
     * @return A list of CountryCodes.
     */

    public List getCountryCodesImpl() {
        return countryCodes;
    }

    /**
     * Values come back ordered by code, unlike getCountryCodes, which keeps load order.
     */
    public Collection getCountryCodesSortByCode() {
        return codeVscountryCodeMap.values();
    }

    /**
     * Get a sorted array of all available Country Codes
     * @return A sorted array of CountryCodes.
     */
    public String[] getCountryCodeNames() {
        // Keys come back in the code map's sorted order.
        return (String[])codeVscountryCodeMap.keySet().toArray(new String[codeVscountryCodeMap.size()]);
    }

    /**
     * A duplicate code or name keeps the entry put last. A FieldNotFoundException is logged and
     * ends the loop, so rows after the failing one are left out of both maps.
     */
    private void populateMaps() {

        try {
            for (int i = 0; i < countryCodes.size(); i++) {
               DataObject countryCode = (DataObject)countryCodes.get(i);
                codeVscountryCodeMap.put(countryCode.getField("COUNTRY CODE"), countryCode);
                // This map is ordered with String.CASE_INSENSITIVE_ORDER, so names differing only
                // in case share one key.
                countryVscountryCodeMap.put(countryCode.getField("COUNTRY NAME"), countryCode);
            }
        } catch (FieldNotFoundException e) {
            log.error(e.getMessage(), e);
        }
    }

    private void loadInfo(String resourceName) {
        try {
            // The text resource takes priority, and resourceName matters only when it is absent.
            URL resource = getClass().getResource(SWIFT_COUNTRY_CODES_TXT);
            if (resource != null) {
                countryCodes = loadTabSeparatedResource(SWIFT_COUNTRY_CODES_TXT, "Country Code", CountryCode.class, null);
                codesAvailable = true;
            } else {
                loadCSVInfo(resourceName);
            }
        } catch (Exception e) {
            codesAvailable = false;
        }
    }

    @SuppressWarnings("unchecked")
    private void loadCSVInfo(String resourceName) {
        try {
            // The lookup uses the fixed CSV path; resourceName appears only in the log messages.
            URL resource = getClass().getResource(SWIFT_COUNTRY_CODES_CSV);
            // A missing CSV returns quietly with codesAvailable still false, which makes create
            // return null.
            if (resource == null) {
                log.debug("Missing Country Code resource file " + resourceName
                    + ". Country code validation disabled.");
                return;
            }

            InputStream inputStream = resource.openStream();
            InputStreamReader reader = new InputStreamReader(inputStream, "iso-8859-1");

            // Each parsed row is a String array, decoded from ISO-8859-1 bytes.
            @SuppressWarnings("rawtypes")
            List countryCodeList = CSVParser.parse(reader, ",");
            String[] countryData;
            CountryCode countryCode;

            // populate
            for (int i = 0; i < countryCodeList.size(); i++) {
                countryData = (String[])countryCodeList.get(i);
                if (countryData.length == 0)
                    continue;
                // Rows need a name in column 0 and a code in column 1; single-column rows are
                // logged and skipped, and blank rows are skipped silently.
                if (countryData.length < 2) {
                    log.error("Invalid line in Country Code resource file " + resourceName + ". "
                        + Arrays.asList(countryData));
                    continue;
                }
                countryCode = new CountryCode();
                countryCode.setCOUNTRY_CODE(countryData[1]);
                countryCode.setCOUNTRY_NAME(countryData[0]);

                countryCodes.add(countryCode);
            }
            // Set only after every row is read. A CSVException or IOException is logged and leaves
            // it false, and other exceptions reach the catch in loadInfo.
            codesAvailable = true;
        } catch (CSVException e) {
            log.error("Corrupt Country Code resource file " + resourceName
                + ". Country code validation disabled.", e);
        } catch (IOException e) {
            log.error("Corrupt Country Code resource file " + resourceName
                + ". Country code validation disabled.", e);
        }
    }

    /**
     * Create a new provider from the default resource.
     * @return null, if the Country Code resource file is not available.
     */
    public static ResourceCountryCodeProvider create() {
        // Construction does not throw on a missing or bad resource, so availability is checked
        // here instead.
        ResourceCountryCodeProvider codeProvider = new ResourceCountryCodeProvider();
            // get the flag for resource files
        if (!codeProvider.isCodesAvailable())
            return null;
        return codeProvider;
    }

    List countryCodes = new ArrayList();  //CountryCode

    Map codeVscountryCodeMap = new TreeMap();  //CountryCode

    //the id is the country name
    Map countryVscountryCodeMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);  //CountryCode

    private boolean codesAvailable;

    /**
     * Main program, that tests.
     * @param args ignored
     */
    static public void cmtmain(String[] args) {
        // Prints the loaded list in load order.
        ResourceCountryCodeProvider resourceCountryCodeProvider = new ResourceCountryCodeProvider();

        System.out.println(resourceCountryCodeProvider.getCountryCodesImpl());

    }
}
