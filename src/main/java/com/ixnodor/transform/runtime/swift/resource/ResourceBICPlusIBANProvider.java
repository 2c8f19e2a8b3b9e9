/*
 * Loads BICPlusIBAN tab-separated records when constructed and indexes each record two ways. One
 * key is country code plus unique national id. The other is BIC code plus a branch code normalized
 * by ResourceBankDirectoryPlusProvider.fixBranchCode. The lookup methods build their keys by the
 * same plain concatenation. If loading fails, isAvailable is false and both maps stay empty.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.swift.BICPlusIBAN;
import com.ixnodor.transform.runtime.swift.BICPlusIBANProvider;
import com.ixnodor.transform.util.SequencedHashMap;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *  Loads information from BICPlusIBAN.txt
 */
public class ResourceBICPlusIBANProvider extends ResourceProvider implements BICPlusIBANProvider {
	
	private static final String BICPLUS_IBAN_TXT = "/BICPlusIBAN.txt";
	
	public ResourceBICPlusIBANProvider() {
		this(BICPLUS_IBAN_TXT);
	}
	
	/**
	 * Loading must come before the maps are populated, because populateMaps reads the loaded
	 * records.
	 */
	public ResourceBICPlusIBANProvider(String resourceName){
		loadInfo(resourceName);
		populateMaps();
	}

	public boolean isCodesAvailable() {
		return this.codesAvailable;
	}

	public DataObject getBICPlusIBANFromNationalId(String countryCode, String uniqueNationalId) {
		// The key is the two strings joined with no separator, so "DE" and "12345678" look up
		// "DE12345678".
		DataObject bicPlusIBAN = (DataObject) this.countryCodeUNID.get (countryCode + uniqueNationalId);
		return bicPlusIBAN;
	}

	public DataObject getBICPlusIBANFromBIC(String bicCode, String branchCode) {
		// branchCode must be in the same form fixBranchCode produced at load time, or the key will
		// not match.
		DataObject bicPlusIBAN = (DataObject) this.bicBranchMap.get (bicCode + branchCode);
		return bicPlusIBAN;
	}
	
	/**
	 * Only checks that the resource exists at the classpath root; it neither loads nor parses the
	 * file.
	 */
	public static boolean bicPlusIbanResourceAvailable(){
		boolean resourceExists = false;
		URL res = ResourceProvider.class.getResource(BICPLUS_IBAN_TXT);
    	if(res != null){
			resourceExists = true;
    	}
    	return resourceExists;
	}
	
	List bicCodes = new ArrayList();
	private boolean codesAvailable;
	Map countryCodeUNID = new SequencedHashMap();
	Map bicBranchMap = new SequencedHashMap();

	void populateMaps() {
		// -1 marks a column that does not exist; getFieldAtIndexOrNull then yields null, and that
		// index is skipped.
		int countryCodeIndex = -1;
		int uniqueNationaIdIndex = -1;
		int bicCodeIndex = -1;
		int branchCodeIndex = -1;
		// Load sequenced
		int bicAvail = 0;
		for (int i = 0; i < this.bicCodes.size(); i++) {
			DataObject bicPlusIBAN = (DataObject) this.bicCodes.get(i);
			// Column positions are taken from the first record's meta-info and reused for all
			// later records, so every record is expected to share one layout.
			if (bicCodeIndex == -1) { // field indexes are resolved from the first record
				DataObjectMetaInfo dataObjectMetaInfo = bicPlusIBAN.getMetaInfo();
				countryCodeIndex = dataObjectMetaInfo.getFieldIndexIfExists("COUNTRY CODE");
				uniqueNationaIdIndex = dataObjectMetaInfo.getFieldIndexIfExists("UNIQUE IBAN NATIONAL ID");
				bicCodeIndex = dataObjectMetaInfo.getFieldIndexIfExists("BIC CODE");
				branchCodeIndex = dataObjectMetaInfo.getFieldIndexIfExists("BRANCH CODE");
			}

			String country_code = getFieldAtIndexOrNull(bicPlusIBAN, countryCodeIndex);
			String national_id = getFieldAtIndexOrNull(bicPlusIBAN, uniqueNationaIdIndex);
			// A record is indexed by national id only when both parts are present.
			if (country_code != null && national_id != null) {
				this.countryCodeUNID.put(country_code + national_id, bicPlusIBAN);
			}

			String bicCode = getFieldAtIndexOrNull(bicPlusIBAN, bicCodeIndex);
			String branch_code = getFieldAtIndexOrNull(bicPlusIBAN, branchCodeIndex);
			// The normalized branch code is also written back into the record's BRANCH_CODE field,
			// so the stored record matches its map key.
			branch_code = ResourceBankDirectoryPlusProvider.fixBranchCode(branch_code);
			if (bicCode != null && branch_code != null) {
				bicPlusIBAN.setField("BRANCH_CODE", branch_code);
				// A later record with the same BIC and branch key replaces the earlier one.
				this.bicBranchMap.put(bicCode + branch_code, bicPlusIBAN);
				bicAvail++;
			}
		}
	}
	
	private String getFieldAtIndexOrNull(DataObject bicPlusIBAN, int fieldIndex){
		return fieldIndex != -1 ? (String) bicPlusIBAN.getField (fieldIndex) : null;
	}

	private void loadInfo(String resourceName) {
		try {
			// Any exception clears the flag and leaves bicCodes as the empty list, so populateMaps
			// adds nothing.
			this.bicCodes = loadTabSeparatedResource(resourceName, "BICPlusIBAN", BICPlusIBAN.class, null);
			this.codesAvailable = true;
		} catch (Exception e) {
			this.codesAvailable = false;
		}
	}

	@Override
	public boolean isAvailable() {
		return this.codesAvailable;
	}
}
