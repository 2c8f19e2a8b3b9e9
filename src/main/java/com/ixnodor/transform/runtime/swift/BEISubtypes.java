/*
 * Answers whether a subtype code belongs to a set built once when the class is initialised. The
 * set is read from a tab-separated classpath resource, or taken from a built-in list of six codes
 * when the resource is absent or fails to load. A lookup is an exact, case-sensitive set
 * membership test.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.util.csv.CSVException;
import com.ixnodor.transform.util.csv.CSVParser;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BEISubtypes {
	protected static Log log=LogFactory.getLog(BEISubtypes.class);
	private static final String BEI_SUBTYPES_RESOURCE = "/swift-bei-subtypes.txt";
	
	/**
	 * Always assigned by init before first use, either from the resource or from the defaults.
	 */
	static Set beiSubTypes;
	
	static {
		init();
	}
	
	public static boolean isBEISubType(String bicSubtype) { 
		return beiSubTypes.contains(bicSubtype);
	}
	
	/**
	 * Any failure while loading replaces the set with the defaults. loadInfo assigns a fresh set
	 * before reading, so a partly filled set from a failed read is discarded too.
	 */
	static void init() { 
		URL beiResource = BEISubtypes.class.getResource(BEI_SUBTYPES_RESOURCE);
		if (beiResource != null) { 
			try {
				loadInfo(beiResource); 
			} catch (Exception e) { 
				log.error("Corrupt BEI subtypes file " + BEI_SUBTYPES_RESOURCE + ". Using default set of BEI types", e);
				initDirect();
			}
		} else { 
			initDirect();
		}
	}
	
	private static void loadInfo(URL beiResource) throws CSVException, IOException { 
		beiSubTypes = new HashSet(); 
		// Read as ISO-8859-1, tab-delimited, and closed by try-with-resources.
		try (Reader reader = new InputStreamReader(beiResource.openStream(), "iso-8859-1")) { 
			List beiTypeList = CSVParser.parse(reader, "\t");
			// The first row is a header
			for (int i=1; i<beiTypeList.size(); i++) {
				String[] beiData = (String[]) beiTypeList.get(i);
				// Empty rows are skipped, and only the first column of each row is kept as a
				// subtype code.
				if (beiData.length == 0) continue;
				String subType = beiData[0];
				beiSubTypes.add(subType);
			}
		}
	}
	static void initDirect() { 
		beiSubTypes = new HashSet(Arrays.asList(new String[] { 
				"BEID", "CORP", "MCCO", "SMDP", "TESP", "TRCO"
		}));
	}
    
    /**
     * Prints the membership result for three sample codes, then the whole set.
     */
    public static void cmtmain(String[] args) { 
        test("MCCO");
        test("BEID");
        test("ABCD");
        System.out.println(beiSubTypes);
    }
    private static void test(String type) { 
        System.out.println(type + " - " + isBEISubType(type));
    }
}
