/*
 * Reads IBAN country rows from a classpath CSV when constructed and indexes them two ways. One map
 * is keyed by ISO code with exact matching. The other is keyed by IBAN code and ignores case.
 * create() hands back null when the CSV was not loaded, so the directory loader can fall back.
 * BBAN length checks are derived from the total IBAN length stored per row.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.swift.IBANCountryCode;
import com.ixnodor.transform.runtime.swift.IBANCountryProvider;
import com.ixnodor.transform.runtime.swift.SwiftFunctionsShared;
import com.ixnodor.transform.util.csv.CSVException;
import com.ixnodor.transform.util.csv.CSVParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class IBANCountryResourceProvider extends ResourceProvider implements IBANCountryProvider{
	
	/**
	 * Set only after every CSV row has been read and the stream closed; it stays false when the
	 * resource is missing or parsing fails.
	 */
	private boolean codesAvailable;

	/**
	 * The field initializers at the bottom of the class run before this body, so init() finds the
	 * list and both maps already created.
	 */
	public IBANCountryResourceProvider() {
		init();
	}

	protected boolean isCodesAvailable() {
		return this.codesAvailable;
	}

	/**
	 * Exact, case-sensitive match against the ISOCountryCode values.
	 */
	public DataObject fromISOCode(String code){
		return (DataObject) this.isocodeVsIBANCodeMap.get(code);
	}
	
	public DataObject fromIBANCode(String code){
		// The map ignores case, so "de" finds the entry stored under "DE".
		return (DataObject) this.ibanCodeVsISOCodeMap.get(code);
	}

	public boolean isValidISOCountryCode(String isoCode) {
		return this.isocodeVsIBANCodeMap.containsKey(isoCode);
	}
	
	public boolean isValidIBANCountryCode(String ibanCode) {
		return this.ibanCodeVsISOCodeMap.containsKey(ibanCode);
	}
	@Override
	public int getBBANLength(String isoCode) {
		// The argument is looked up by IBAN code, not by ISO code.
		DataObject dobj = fromIBANCode(isoCode); //IBAN CODE
		// Rows whose length column could not be parsed have no Length, so they report 0 here.
		if(dobj != null && !dobj.isNull("Length")){
			int length = SwiftFunctionsShared.getIntField(dobj, "Length");
			// For example, a stored Length of 22 yields 18.
			return length - 4;
		}else{
			return 0;
		}
	}

	public List getIBANCountryCodes(){
		// The internal list itself is returned, so changes made by a caller show up in this
		// provider.
		return this.ibanCountryCodes;
	}
	
	@Override
	public boolean isValidBBANLength(String countryCode, int length) {
		int bbanLength = getBBANLength(countryCode);
		// 0 means no known length, so any length is accepted.
		return bbanLength <= 0 || bbanLength == length;
	}
	
	/**
	 * Package-private factory; null tells IBANCountryDirectoryLoader to try its next fallback.
	 */
	static IBANCountryResourceProvider create() {
		IBANCountryResourceProvider provider = new IBANCountryResourceProvider();
		if (!provider.isCodesAvailable()) {
			provider = null;
		}
		return provider;
	}
	
	/**
	 * The CSV must be loaded before the maps are filled from the parsed list.
	 */
	void init() {
		this.loadCSVInfo();
		this.prepareMap();
	}

	/**
	 * A later row with the same code replaces an earlier one. A FieldNotFoundException ends the
	 * loop and leaves the maps partly filled.
	 */
	private void prepareMap() {
		try {
			for(int i = 0 ; i < this.ibanCountryCodes.size() ; i++){
				DataObject countryCode = (DataObject) this.ibanCountryCodes.get(i);
				this.isocodeVsIBANCodeMap.put (countryCode.getField("ISOCountryCode"), countryCode);
				this.ibanCodeVsISOCodeMap.put(countryCode.getField("IBANCode"), countryCode);
			}
		} catch (FieldNotFoundException e) {
			log.error(e.getMessage(), e);
		}
	}
	private static final String SWIFT_IBAN_COUNTRY_CODES_CSV = "/swift-IBAN-country-codes.csv";
	private void loadCSVInfo() {
		try {
			// The leading slash makes this an absolute classpath path. A null result simply leaves
			// codesAvailable false.
			URL resource = getClass().getResource (SWIFT_IBAN_COUNTRY_CODES_CSV);
			if (resource != null) {
				InputStream in = resource.openStream();
				// The file is decoded as ISO-8859-1 and split on commas, giving one String[] per
				// row.
				List countryCodeList = CSVParser.parse(new InputStreamReader(in, "iso-8859-1"), ",");
				for(int i = 0 ; i < countryCodeList.size() ; i++){
					String[] ibanStrData = (String[]) countryCodeList.get(i);
					DataObject ibanData = new IBANCountryCode();
					//field order "ISOCountryCode","CountryName", "IBANCode", "Length"
					ibanData.setField("ISOCountryCode",ibanStrData[0]);
					ibanData.setField("CountryName",ibanStrData[1]);
					ibanData.setField("IBANCode",ibanStrData[2]);
					try{
						// A malformed length leaves Length unset; the row is still kept, and
						// getBBANLength reports 0 for it.
						int ibanLength = Integer.parseInt(ibanStrData[3]);
						ibanData.setField("Length", Wrapper.box(ibanLength));
					}catch (NumberFormatException e) {
						// Ignore malformed length
					}
					
					ibanCountryCodes.add(ibanData);
				}
				
				in.close();
				this.codesAvailable = true;
			}
		} catch (CSVException  | IOException e) {
			log.error(e.getMessage(), e);
		}
	}

	List ibanCountryCodes = new ArrayList();
	Map isocodeVsIBANCodeMap  = new HashMap();
	/**
	 * The comparator makes IBAN code lookups ignore case.
	 */
	Map ibanCodeVsISOCodeMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);

	

}
