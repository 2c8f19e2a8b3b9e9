/*
 * Maps currency codes to cutoff dates and answers whether a date falls after a currency's cutoff.
 * Class loading calls init, which creates an empty map. If the classpath resource exists, init
 * loads tab-separated rows from it; otherwise it adds a built-in list. Each entry passes through
 * addCutoff, which parses a yyyyMMdd date and logs the input instead of storing it when parsing
 * fails. isAfterCutoff answers false for any currency without an entry.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.util.csv.CSVParser;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** A util class that contains information about currencies 
 * that have cutoff dates.
 */
public class ERICutoff {
	protected static Log log = LogFactory.getLog(ERICutoff.class);
	/**
	 * The comparison is strict: with ATS cut off at 20011231, the date 20051212 gives true and
	 * 20011231 itself gives false.
	 */
	public static boolean isAfterCutoff(String currencyCode, Date d) {
		Date cutoff = (Date)currencyVsCutoff.get(currencyCode);
		if (cutoff != null) 
			return (d.after(cutoff));
		
		//  if not there in map then return false
		return false;
	}

	static void addCutoff(String currecnyCode, String date) {
		try {
			// Dates are parsed at local midnight; a date that fails to parse leaves no entry, so
			// that currency always reads as not after its cutoff.
			currencyVsCutoff.put(currecnyCode, simpleDateFormat.parse(date));
		} 
		catch (ParseException e) {
			log.error("ERI cutoff date parsing error " + date);
		}		
	}
	

	// enhance this as needed
	static void initDirect() {
		addCutoff("ATS", "20011231");
		addCutoff("BEF", "20011231");
		addCutoff("DEM", "20011231");
		addCutoff("ESP", "20011231");
		addCutoff("FIM", "20011231");
		addCutoff("FRF", "20011231");
		addCutoff("GRD", "20011231");
		addCutoff("IEP", "20011231");
		addCutoff("ITL", "20011231");
		addCutoff("LUF", "20011231");
		addCutoff("NLG", "20011231");
		addCutoff("PTE", "20011231");
		addCutoff("XEU", "20011231");
		
		addCutoff("SIT", "20061231");
		addCutoff("CYP", "20071231");
		addCutoff("MTL", "20071231");
		addCutoff("SKK", "20081231");

	}

	private static void loadInfo(java.net.URL bicResource) throws java.io.IOException, com.ixnodor.transform.util.csv.CSVException {
		// Reads the resource as ISO-8859-1, and try-with-resources closes the stream.
		try (java.io.Reader bicFile = new java.io.InputStreamReader(bicResource.openStream(), "iso-8859-1")) {
			List cutoffList = CSVParser.parse(bicFile, "\t");
			// Starts at 1, which skips the first row as a header; each following row is read as
			// the currency code in column 0 and the date in column 1.
			for (int i = 1; i < cutoffList.size(); i++) {
				String [] cutoffRecord = (String []) cutoffList.get(i);
				if (cutoffRecord.length == 0) {
					continue;
				}
				String currency = cutoffRecord[0];
				String date = cutoffRecord[1];
				addCutoff(currency, date);
			}
		}
	}

	static void init()  {
		// If loading fails partway, the map keeps only the rows added before the error, and the
		// built-in list is not used.
		currencyVsCutoff = new HashMap();
		URL cutoffResource = ERICutoff.class.getResource(ERI_CUTOFF_RESOURCE);
		if (cutoffResource != null) {
			try {
				loadInfo(cutoffResource);
			} catch (Exception ex) {
				log.error("Corrupt ERI cutoff file " + ERI_CUTOFF_RESOURCE + ". ERI date validation is disabled.", ex);
			}
		} else {
			// The built-in list is used only when the resource is absent.
			initDirect();
		}
	}

	/**
	 * Must be initialized before the static block at the end of the class runs init, since
	 * addCutoff parses with it.
	 */
	static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
	static Map currencyVsCutoff;
	public static final String ERI_CUTOFF_RESOURCE = "/swift-eri-cutoff.txt";

  /**
   * Test method
   */
	public static void cmtmain(String[] args) throws ParseException {
		test("ATS", "20051212");	
		test("MTL", "20051212");	
		test("MTL", "20081212");	
		// test printout all
		for(Iterator it = currencyVsCutoff.entrySet().iterator(); it.hasNext();) {
			Map.Entry me = (Map.Entry)it.next();
			String cur = (String)me.getKey();
			Date date = (Date)me.getValue();
			System.out.println(cur + "-" + simpleDateFormat.format(date));
		}
	}

	private static void test(String currency, String dateStr) throws ParseException {
		Date date = simpleDateFormat.parse(dateStr);
		System.out.println(currency + "-" + dateStr + " : " + isAfterCutoff(currency, date));
	}

	static {
		// Declared after every static field it uses, so they are all initialized before init runs.
		init();
	}
}
