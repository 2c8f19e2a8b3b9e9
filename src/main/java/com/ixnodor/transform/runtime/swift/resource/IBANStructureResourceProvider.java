/*
 * Loads tab-separated IBAN structure records from /IBANStructure.txt when constructed. It indexes
 * them by their IBAN COUNTRY CODE field in a TreeMap, so the views taken from the map come back in
 * ascending code order. If loading fails the flag stays false and the list stays empty, so every
 * lookup finds nothing.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.swift.IBANStructure;
import com.ixnodor.transform.runtime.swift.IBANStructureProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class IBANStructureResourceProvider extends ResourceProvider implements IBANStructureProvider{
	
	private boolean codesAvailable;

	public IBANStructureResourceProvider() {
		init();
	}

	public boolean isCodesAvailable() {
		return this.codesAvailable;
	}

	public DataObject getIBANStructure(String code){
		// Exact, case-sensitive match on the IBAN country code.
		return (DataObject) this.codeVsIBANStructureMap.get(code);
	}
	
	public List getIBANStructures(){
		// Records in file order; the TreeMap views are the sorted ones.
		return this.ibanStructures;
	}
	
	/**
	 * Obtain all known IBAN structures
	 * @return IBAN structures in sorted order of Country Code
	 */
	public Collection getCountryCodesSortByCode(){
		// This is the map's live values view, not a copy.
		return this.codeVsIBANStructureMap.values();  
	}

	/**
	 * Obtain a list of all known country codes in map
	 * @return Array of all known country codes in sorted order of Country Code
	 */
	public String[] getCountryCodeNames(){
		// The keys come out in ascending order.
		return (String[]) this.codeVsIBANStructureMap.keySet().toArray(new String[this.codeVsIBANStructureMap.size()]);
	}
	/**
	 * loadInfo replaces this list when loading succeeds. The initializers run before the
	 * constructor body, so init() sees both fields already created.
	 */
	List ibanStructures = new ArrayList();
	Map codeVsIBANStructureMap  = new TreeMap();

	/**
	 * Loading must come before mapping, because prepareMap reads the loaded list.
	 */
	void init() {
		this.loadInfo("/IBANStructure.txt");
		this.prepareMap();
	}

	/**
	 * A later record with the same code replaces an earlier one. A missing field ends the loop
	 * with the map partly filled.
	 */
	private void prepareMap() {
		try {
			for(int i = 0 ; i < this.ibanStructures.size() ; i++){
				DataObject ibanStructure = (DataObject) this.ibanStructures.get(i);
				this.codeVsIBANStructureMap.put (ibanStructure.getField("IBAN COUNTRY CODE"), ibanStructure);
			}
		} catch (FieldNotFoundException e) {
			log.error(e.getMessage(), e);
		}
	}

	public boolean isAvailable() {
		return this.codesAvailable;
	}
	private void loadInfo(String  resourceName) {
		try {
			// Any exception clears the flag and leaves the list as it was.
			this.ibanStructures = loadTabSeparatedResource(resourceName, "IBANStructure", IBANStructure.class, null);
			this.codesAvailable = true;
		} catch (Exception e) {
			this.codesAvailable = false;
		}
	}
	
	/**
	 * Manual check that prints every loaded structure.
	 */
	public static void cmtmain(String[] args) {
		IBANStructureResourceProvider provider = new IBANStructureResourceProvider();
		System.out.println(provider.ibanStructures);
	}

	
	
}
