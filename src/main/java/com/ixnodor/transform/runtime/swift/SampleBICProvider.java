/*
 * Answers BIC lookups from a small in-memory table that the constructor fills, keyed by the full
 * 11-character code in a TreeMap. Every lookup normalizes its input first. The name, address and
 * subtype getters then read fields of the entry found, and they return an empty string when there
 * is none.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.NormalizedObjectCollection;

import java.util.Map;
import java.util.TreeMap;

public class SampleBICProvider implements com.ixnodor.transform.runtime.swift.BICProvider 
{
	Map bicCodes = new TreeMap();

	public SampleBICProvider()
	{
		fillBICCodes();
	}

	public boolean isValid(String bic) 
	{
		return getBICInfo(bic) != null;
	}

	public String getName(String bic) 
	{
		DataObject info = getBICInfo(bic);
		return info == null ? "" : (String) info.getField("INSTITUTION NAME");
	}

	public String getAddress(String bic) 
	{
		DataObject info = getBICInfo(bic);
		return info == null ? "" : (String) info.getField("PHYSICAL ADDRESS 1");
	}

	public String getBICSubType(String bic) 
	{
		DataObject info = getBICInfo(bic);
		return info == null ? "" : (String) info.getField("SUBTYPE INDICATION");
	}

	public DataObject getBICInfo(String bic) 
	{
		// An 8-character code gains the XXX suffix and a 12-character code loses its ninth
		// character, so CITTITMM becomes CITTITMMXXX; keys then match case-sensitively.
		String normalizedBIC = normalizeBIC(bic);
		BICInfo info = (BICInfo) bicCodes.get(normalizedBIC);
		return info;
	}

	public DataObjectSection getBICInfos(String category)
	{
		// Null, empty or "all" in any casing returns every entry in key order; any other category
		// yields an empty collection.
		if (category == null || category.equals("") || category.equalsIgnoreCase("all"))
		{
			NormalizedObjectCollection normalizedObjectCollection = new NormalizedObjectCollection(bicCodes.values());
			
			return normalizedObjectCollection;
		}
		else
		{
			return new NormalizedObjectCollection();
		}
	}

	public static String normalizeBIC(String bic)
	{
		String normalizedBIC = bic;
		// Other lengths pass through unchanged; a null bic throws NullPointerException here.
		if(bic.length() == 8)
		{
			normalizedBIC = normalizedBIC + "XXX";
		}
		else if (bic.length() == 12)
		{
			normalizedBIC = bic.substring(0, 8) + bic.substring(9);
		}
		
		return normalizedBIC;
	}

	private void fillBICCodes() 
	{
		addBIC(new BICInfo("BARCKENXBIS", "BARCLAYS BANK OF KENYA, LTD.", 
						"BARCLAYS PLAZA BUILDING", "BANK"));
		addBIC(new BICInfo("CITTITMMXXX", "CITIBANK INTERNATIONAL PLC", 
						"FORO BUONAPARTE 16", "BANK"));
		addBIC(new BICInfo("CLAAFRP1XXX", "CLAAS FINANCIAL SERVICES", 
						"5 AVENUE KLEBER", "NSWB"));
	}

	private void addBIC(BICInfo bicInfo) 
	{
		// A second entry with the same code replaces the first.
		bicCodes.put(bicInfo.getBIC(), bicInfo);
	}


	public static void cmtmain(String[] args) 
	{
		// Prints true, true, false, true, then the name stored under CITTITMMXXX, because the
		// 8-character input is padded before lookup.
		BICProvider validator = new SampleBICProvider();

		System.out.println(validator.isValid("BARCKENXBIS"));
		System.out.println(validator.isValid("CITTITMM"));
		System.out.println(validator.isValid("CITTITMMAPN"));
		System.out.println(validator.isValid("CLAAFRP1XXX"));
		System.out.println(validator.getName("CITTITMM"));
	}
}
