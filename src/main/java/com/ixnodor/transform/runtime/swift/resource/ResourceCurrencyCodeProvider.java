/*
 * Loads a table of currency codes from a classpath resource into a list of DataObject rows and
 * indexes each row by currency code and by currency name, so lookups are map reads. The
 * constructor calls init, which first loads the rows and then builds both maps from them; the maps
 * stay empty if loading fails. A tab-separated resource is used whenever it exists; otherwise the
 * named comma-separated resource is parsed row by row. codesAvailable records whether a load
 * finished, and create returns null when it did not.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.swift.CurrencyCode;
import com.ixnodor.transform.runtime.swift.CurrencyCodeProvider;
import com.ixnodor.transform.runtime.swift.SwiftFunctionsShared;
import com.ixnodor.transform.util.csv.CSVParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ResourceCurrencyCodeProvider extends ResourceProvider implements CurrencyCodeProvider {
	private static final String SWIFT_CURRENCY_CODES_CSV = "/swift-currency-codes.csv";
	private static final String SWIFT_CURRENCY_CODES_TXT = "/swift-currency-codes.txt";
	
    /**
     * Uses the default CSV resource; it is read only when the tab-separated resource cannot be
     * found.
     */
    public ResourceCurrencyCodeProvider(){
        this(SWIFT_CURRENCY_CODES_CSV);
    }

    public ResourceCurrencyCodeProvider(String swiftCurrencyCodesCsv){
        init(swiftCurrencyCodesCsv);
    }

    /**
     * Loading must come before populateMaps, which only indexes whatever currencyCodes holds by
     * then.
     */
    void init(String resouceName){
        loadInfo(resouceName);
        populateMaps();
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.swift.CurrencyCodeProvider#isCodesAvailable()
     */
    public boolean isCodesAvailable(){
        return codesAvailable;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.swift.CurrencyCodeProvider#isISOCurrencyCode(java.lang.String)
     */
    public boolean isISOCurrencyCode(String code){
        // The lookup is by exact code in a naturally ordered TreeMap, so "usd" does not match a
        // row loaded as "USD".
        return valueOf(code) != null;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.swift.CurrencyCodeProvider#getCurrencyCode(java.lang.String)
     */
	public String getCurrencyCode(String currencyName) {
		// Name lookup ignores case, because the name map uses String.CASE_INSENSITIVE_ORDER; an
		// unknown name gives an empty string, not null.
		DataObject currencyCode = getCurrencyCodeImpl(currencyName);
		if(currencyCode!=null) {
		 return (String) currencyCode.getField("CURRENCY CODE");
		}
		else {
			return "";
		}
	}
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.swift.CurrencyCodeProvider#getCurrencyCodes()
     */
	public List getCurrencyCodes() {
		return getCurrencyCodesImpl();
	}
	
    /* (non-Javadoc)
	 *
     * @see com.ixnodor.transform.runtime.swift.CurrencyCodeProvider#getCurrencyName(java.lang.String)
     */
    public String getCurrencyName(String code) {
		DataObject valueOf = valueOf(code);
		if( valueOf != null) {
	        return (String) valueOf.getField("CURRENCY NAME");
		}
		else {
			return "";
		}
	}

    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.swift.CurrencyCodeProvider#getCurrencyDecimals(java.lang.String)
     */
    public int getCurrencyDecimals(String code){
        // An unknown code gives -1, so callers can tell it apart from a real value of 0 decimals.
        DataObject currency = valueOf(code);
        if (currency != null) {
            return SwiftFunctionsShared.getIntField(currency, "FRACTIONAL_DIGIT");
        }
        else {
            return -1;
        }
    }

    public DataObject valueOf(String code){
        return (DataObject) codeVscurrencyCodeMap.get(code);
    }
    
    public DataObject getCurrencyCodeImpl(String currencyName){
    	return (DataObject) currencyVscurrencyCodeMap.get(currencyName);
    }
    
    public List getCurrencyCodesImpl() {
    	return currencyCodes;
    }

    /**
     * TreeMap values come back in ascending code order, so "EUR" comes before "USD" whatever the
     * load order was.
     */
    public Collection getCurrencyCodesSortByCode(){
        return codeVscurrencyCodeMap.values();
    }
    
    
    /**
     * Field initializers run before the constructor body calls init, so these collections exist
     * when loading starts; a tab-separated load replaces currencyCodes with the list it returns.
     */
    List currencyCodes = new ArrayList();
    Map codeVscurrencyCodeMap = new TreeMap();
    /**
     * With this comparator, names differing only in case map to one key, and the last such row
     * wins.
     */
    Map currencyVscurrencyCodeMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
    private boolean codesAvailable;

    private void loadInfo(String resourceName){
        try{
        	// The tab-separated resource is looked up by its fixed name, not by resourceName, and
        	// it takes precedence over the CSV one.
        	URL resource = this.getClass().getResource(SWIFT_CURRENCY_CODES_TXT);
        	if(resource!=null) {
        		currencyCodes = loadTabSeparatedResource(SWIFT_CURRENCY_CODES_TXT, "Currency Code", CurrencyCode.class, null);
        		codesAvailable = true;
        	}
        	else {
	            loadCSVInfo(resourceName);
        	}
        }
        catch (Exception e){
            // Any exception from the tab-separated load leaves the provider marked unavailable and
            // currencyCodes unchanged.
            codesAvailable = false;
        }
    }

    private void populateMaps(){
        try{
	        // The loop is inside the try, so the first row missing a field ends indexing; the rows
	        // already put stay in the maps.
	        for (int i = 0; i < currencyCodes.size(); i++) {
	            DataObject currencyCode = (DataObject) currencyCodes.get(i);
	            // A repeated code replaces the earlier row in the map, while the list keeps both
	            // rows.
	            codeVscurrencyCodeMap.put(currencyCode.getField("CURRENCY CODE"), currencyCode);
	            currencyVscurrencyCodeMap.put(currencyCode.getField("CURRENCY NAME"), currencyCode);
	        }
        }catch (FieldNotFoundException e) {
        	log.error(e.getMessage(), e);
        }
    }

    private void loadCSVInfo(String resourceName){
        try {
            URL resource = this.getClass().getResource(resourceName);
            if (resource != null) {
                // The resource is decoded as ISO-8859-1 regardless of the platform's default
                // charset.
                InputStreamReader reader = new InputStreamReader(resource.openStream(), "iso-8859-1");
                List currencyCodeList = CSVParser.parse(reader, ",");
                for (int i = 0; i < currencyCodeList.size(); i++) {
                    String[] currencyData = (String[])currencyCodeList.get(i);
                    if (currencyData.length == 0) {
                        // ignore blank lines.
                        continue;
                    }
                    // Expected columns are 0 country, 1 name, 2 code, 3 fractional digits; shorter
                    // rows are logged and skipped.
                    if (currencyData.length < 4) {
                        log.error("Invalid line in Currency Code resource file " + resourceName + ". " +
                                Arrays.asList(currencyData));
                        continue;
                    }
                    // A non-numeric digit column throws here, which ends the whole load in the
                    // catch below; rows added before it stay in currencyCodes while codesAvailable
                    // stays false.
                    int allowedDigits = Integer.parseInt(currencyData[3]);
                    CurrencyCode currencyCode = new CurrencyCode();
                    currencyCode.setCURRENCY_CODE(currencyData[2]);
                    currencyCode.setCURRENCY_NAME(currencyData[1]);
                    currencyCode.setCOUNTRY(currencyData[0]);
                    currencyCode.setFRACTIONAL_DIGIT(allowedDigits);
                    
                    currencyCodes.add(currencyCode);
                }
                // Only set after every row is read; a missing CSV resource leaves the flag at its
                // default of false.
                codesAvailable = true;
            }
        } catch (Exception e) {
            log.error("Corrupt Currency Code resource file " + resourceName +
                    ". Currency code validation disabled.", e);
        }
    }

    static ResourceCurrencyCodeProvider create(){
        ResourceCurrencyCodeProvider codeProvider = new ResourceCurrencyCodeProvider();
        if (!codeProvider.isCodesAvailable()) {
            return null;
        }
        return codeProvider;
    }
    public static void cmtmain(String args[]) {
    	ResourceCurrencyCodeProvider resourceCurrencyCodeProvider = new ResourceCurrencyCodeProvider ();
    	System.out.println(resourceCurrencyCodeProvider.getCurrencyCodesImpl());
    }
}
