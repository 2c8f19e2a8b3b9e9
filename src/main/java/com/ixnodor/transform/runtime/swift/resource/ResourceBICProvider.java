/*
 * Loads a table of BIC entries once at construction and answers lookups on it. The constructor
 * reads the named CSV resource through loadCSVInfo into allBICs, or reads the default
 * tab-separated resource when that CSV is missing. prepareMap then keys each entry by BIC plus
 * branch code in a sorted map. Every lookup first passes the caller's code through normalizeBIC,
 * so 8- and 12-character forms meet the 11-character keys. When loading fails, codesAvailable
 * stays false and isValid accepts every code, while the string getters return empty strings for
 * codes not in the map.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.NormalizedObjectCollection;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.swift.BICInfo;
import com.ixnodor.transform.runtime.swift.BICProvider;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.csv.CSVException;
import com.ixnodor.transform.util.csv.CSVParser;
import com.ixnodor.transform.util.log.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * ResourceBICProvider reads the BIC codes from a resource bundle.
 */
public class ResourceBICProvider extends ResourceProvider implements BICProvider {

    protected static Log log = LogFactory.getRuntimeLog("swift");

    /**
     * The CSV resource is tried first, and the tab-separated one is the fallback used by
     * fillBICCodes and checked by isBICResourceAvailable.
     */
    private static final String DEFAULT_RESOURCE_NAME_CSV = "/swift-bic-codes.csv";
    private static final String DEFAULT_RESOURCE_NAME_TXT = "/swift-bic-codes.txt";

    public ResourceBICProvider() {
        this(DEFAULT_RESOURCE_NAME_CSV);
    }

    /**
     * Loading must finish before prepareMap, since prepareMap only copies what fillBICCodes left
     * in allBICs; a failed load leaves the map empty or partial rather than throwing.
     */
    public ResourceBICProvider(String resourceName) {
        super();
        fillBICCodes(resourceName);
        prepareMap();
    }

    public boolean isCodesAvailable() {
        return codesAvailable;
    }

    /**
     * With no codes loaded, every input counts as valid and is not normalized, so even null
     * returns true. With codes loaded, 'ABCDEFGH' and 'ABCDEFGH1XXX' both look up the key
     * 'ABCDEFGHXXX'.
     */
    public boolean isValid(String bic) {
        if (isAvailable()) {
            String normalizedBIC = normalizeBIC(bic);
            return bicCodes.containsKey(normalizedBIC);
        }
        return true;
    }

    /**
     * Returns the entry's INSTITUTION NAME, or an empty string when the code is unknown or the
     * field holds null; the lookup ignores codesAvailable.
     */
    public String getName(String bic) {
        DataObject info = getBICInfoImpl(bic);
        return getValueOfEmptyString(info, "INSTITUTION NAME");
    }

    public String getAddress(String bic) {
        DataObject info = getBICInfoImpl(bic);

        return getValueOfEmptyString(info, "PHYSICAL ADDRESS 1");
    }

    @Override
    public String getBICSubType(String bic) {
        DataObject info = getBICInfoImpl(bic);

        return getValueOfEmptyString(info, "SUBTYPE INDICATION");
    }

    /**
     * Returns null for an unknown code, unlike the string getters, which return empty strings.
     */
    public DataObject getBICInfo(String bic) {
        DataObject info = getBICInfoImpl(bic);
        return info;
    }

    private DataObject getBICInfoImpl(String bic) {
        String normalizedBIC = normalizeBIC(bic);
        DataObject info = (DataObject)bicCodes.get(normalizedBIC);
        return info;
    }

    /**
     * An empty category or 'all' in any case passes every map value, which comes in key order; any
     * other category gives an empty collection.
     */
    @Override
    public DataObjectSection getBICInfos(String category) {
        if (StringUtils.isEmpty(category) || category.equalsIgnoreCase("all")) {
            NormalizedObjectCollection normalizedObjectCollection = new NormalizedObjectCollection(bicCodes.values());
            return normalizedObjectCollection;
        }
        return new NormalizedObjectCollection();
    }

    /**
     * Collapses both a missing entry and a null field value to an empty string, so the getters
     * never hand back null.
     */
    private String getValueOfEmptyString(DataObject info, String fieldName) {
        String toRet = "";
        if (info != null) {
            toRet = (String)info.getField(fieldName);
        }
        if (toRet == null) {
            toRet = "";
        }
        return toRet;
    }

    /**
     * Maps the other two accepted lengths onto the 11-character key form: 'ABCDEFGH' becomes
     * 'ABCDEFGHXXX', and 12-character 'ABCDEFGH1XXX' drops the character at index 8 to give
     * 'ABCDEFGHXXX'. Other lengths are returned unchanged, and null throws NullPointerException.
     */
    public static String normalizeBIC(String bic) {
        String normalizedBIC = bic;
        if (bic.length() == 8) { // 8 to 11 normalization
            normalizedBIC += "XXX";
        } else if (bic.length() == 12) { // 11 + FIN
            normalizedBIC = bic.substring(0, 8) + bic.substring(9);
        }
        return normalizedBIC;
    }

    private boolean isAvailable() {
        return codesAvailable;
    }

    /**
     * Sorted by key, so getBICInfos returns entries in BIC order; a duplicate key keeps the last
     * entry put.
     */
    Map bicCodes = new TreeMap(); // Map BICInfo.

    /**
     * Filled in file order during loading and read again only by prepareMap.
     */
    List allBICs = new ArrayList();

    @SuppressWarnings("deprecation")
    void prepareMap() {
        // fill the bicCodes map from allBICs
        for (int i = 0; i < allBICs.size(); i++) {
            BICInfo bicInfo = (BICInfo)allBICs.get(i);
            String bic = bicInfo.getBIC_CODE();
            String branchCode = bicInfo.getBRANCH_CODE();
            // The key is BIC_CODE followed by BRANCH_CODE, which a looked-up code must equal after
            // normalizeBIC.
            String fullBIC = bic + branchCode;
            bicCodes.put(fullBIC, bicInfo);
        }
    }

    private boolean codesAvailable;

    /**
     * Chooses the source by whether resourceName exists; when it is missing, the fixed default
     * text resource is loaded instead of anything derived from resourceName.
     */
    private void fillBICCodes(String resourceName)  {
        try {
            URL bicResource = getClass().getResource(resourceName);
            if (bicResource != null) {
                loadCSVInfo(bicResource);
            } else {
                allBICs = loadTabSeparatedResource(DEFAULT_RESOURCE_NAME_TXT, "BIC", BICInfo.class, null);
                log.debug("Loaded BICs "+allBICs.size()+" from "+DEFAULT_RESOURCE_NAME_TXT);
                codesAvailable = true;
            }
        } catch (CSVException e) {
            log.error("Corrupt BIC resource file "+resourceName+". BIC validation disabled.", e);
        } catch (IOException e) {
            log.error("Corrupt BIC resource file "+resourceName+". BIC validation disabled.", e);
        } catch (Exception e) {
            codesAvailable = false;
        }
    }

    private void loadCSVInfo(URL bicResource) throws IOException, CSVException {

        // The reader is opened in try-with-resources so the stream closes on every path, and bytes
        // are decoded as ISO-8859-1.
        try (Reader reader = new InputStreamReader(bicResource.openStream(), "iso-8859-1");) {
            @SuppressWarnings("unchecked")
            List<String[]> bicCodeList = CSVParser.parse(reader, ",");
            String[] bicData;

            // populate
            for (int i = 0; i < bicCodeList.size(); i++) {
                bicData = bicCodeList.get(i);
                if (bicData.length == 0)
                    continue;

                // Column 0 holds the code, and only 11-character results of normalization are
                // kept, so a 10-character code is logged and skipped.
                String fullBic = normalizeBIC(bicData[0]);
                if (fullBic.length() != 11) {
                    log.error("Illegal BIC " + fullBic + " ignored");
                    continue;
                }

                String name = getValueAt(bicData, 1);
                String address = getValueAt(bicData, 2);
                // Missing name and address columns become empty strings, but a missing subtype
                // stays null.
                String subType = getValueAt(bicData, 3,null);

                BICInfo bicInfo = new BICInfo(fullBic, name, address, subType);
                allBICs.add(bicInfo);
            }
            // Set only after every row is read. The Throwable catch below logs and leaves the flag
            // false, while rows added before the failure stay in allBICs and still reach the map.
            codesAvailable = true;
        } catch (Throwable e) {
            log.error(e.getMessage(), e);
        }
    }
    /**
     * Reports whether either default resource is on the classpath, without loading it.
     */
    static public boolean isBICResourceAvailable() {
        URL bicResource = ResourceBICProvider.class.getResource(DEFAULT_RESOURCE_NAME_CSV);
        if (bicResource != null)
            return true;
        bicResource = ResourceBICProvider.class.getResource(DEFAULT_RESOURCE_NAME_TXT);
        if (bicResource != null)
            return true;
        else
            return false;
    }

    private String getValueAt(String[] countryData, int columnIndex) {
        return getValueAt(countryData, columnIndex, "");
    }
    /**
     * Turns escaped line breaks in a cell into real newlines. The backslash-r-backslash-n pair is
     * replaced before the lone backslash-n, so it becomes one newline instead of leaving a stray
     * backslash-r.
     */
    private String getValueAt(String[] countryData, int columnIndex, String defaultValue) {
        String value = defaultValue;
        // A column index past the row's length yields defaultValue unchanged.
        if (columnIndex < countryData.length) {
            value = countryData[columnIndex];
            value = StringUtils.replace(value,"\\r\\n", "\n");
            value = StringUtils.replace(value,"\\n", "\n");
        }
        return value;
    }

    /**
     * Run test.
     * @param args ignored
     */
    static public void cmtmain(String[] args) {
        // Prints isValid results for 8-, 11- and 12-character codes, which exercises both branches
        // of normalizeBIC.
        BICProvider validator = new ResourceBICProvider();
        System.out.println(validator.isValid("DEUTDEFFXXX"));
        System.out.println(validator.isValid("DEUTDEFFTAR"));
        System.out.println(validator.isValid("DEUTDEFF"));
        System.out.println(validator.isValid("DEUTDEFF1XXX"));
        System.out.println(validator.isValid("DEUTDEFF1XAX"));
        System.out.println(validator.isValid("ARTEBEBBLIE"));
        System.out.println(validator.isValid("ARTEBEBB1LIE"));
        System.out.println(validator.isValid("ARTEBEBB1XXX"));
    }
}
