/*
 * Looks up named code sets, which are lists of code, name and description records read from
 * classpath resources named external-code-<name> with an .xml, .csv or .txt suffix, and answers
 * membership and listing queries over them. The public entry points all go through getCodeSet. It
 * checks a two-level cache, first keyed by class loader and then by code set name, before it reads
 * the resource. Reading tries this class's own loader first, then the thread context loader, and
 * stores the result under whichever loader found it. The outer cache is a WeakHashMap, so an entry
 * can be dropped once its class loader is no longer reachable elsewhere.
 */
package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectSectionImpl;
import com.ixnodor.transform.runtime.InputStreamInputSource;
import com.ixnodor.transform.runtime.ResourceHelper;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.util.csv.CSVException;
import com.ixnodor.transform.util.csv.CSVParser;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class CodeSetFunctions {

    public static final String RESOURCE_PREFIX = "external-code-";
    public static final String CHARSET = "iso-8859-1";
    protected static Log log = LogFactory.getLog(CodeSetFunctions.class);
    /**
     * Outer cache level, one CacheCodeSet per class loader; it is wrapped in a synchronized map
     * because WeakHashMap itself is not thread-safe.
     */
    static Map<ClassLoader, CacheCodeSet> cachedCodeSets = Collections
	    .synchronizedMap(new WeakHashMap<ClassLoader, CacheCodeSet>());

    /**
     * Returns true if externalCode is found in the code set.
     * 
     * @param codeSetName
     * @param value
     * @return
     */
    public static boolean verifyExternalCodeSet(final String codeSetName,
	    final String value) throws TransformException {
	DataObjectSection codeSet = getCodeSet(codeSetName);
	if (codeSet != null) {
	    // Matches the value against a field named "code" in each record; a null code set gives
	    // false instead of an exception.
	    DataObject code = SectionFunctions.secFindFirstFieldWithValue(
		    codeSet, "code", value);// TODO assuming there's "code"
					    // field
	    return code != null;
	} else {
	    return false;
	}
    }

    public static DataObjectSection getExternalCodeSet(
	    final String codeSetName) throws TransformException {
	DataObjectSection codeSet = getCodeSet(codeSetName);
	if (codeSet != null) {
	    return codeSet;
	} else {
	    // A fresh empty section is returned for a code set that is not found, so callers can
	    // iterate without a null check.
	    return new DataObjectSectionImpl();
	}
    }

    /**
     * Returns codes of all external code elements
     * 
     * @param codeSetName
     * @return
     */
    public static StringList getExternalCodes(final String codeSetName)
	    throws TransformException {
	StringList stringList = new StringList();
	DataObjectSection codeSet = getCodeSet(codeSetName);
	if (codeSet != null) {
	    for (DataObject dataObject : codeSet) {
		// Reads field 0 of each record and casts it to String; a record whose first field is not a
		// String throws ClassCastException here.
		String field = (String) dataObject.getField(0);
		stringList.add(field);
	    }
	}
	return stringList;
    }

    /**
     * Returns a code set data, from the cache or by reading the
     * external-code-<code-setname> resource file
     * 
     * @param codeSetName
     * @return
     */
    static DataObjectSection getCodeSet(String name)
	    throws TransformException {
	// On a cache hit the cached section is returned; otherwise readCodeSet reads the resource and
	// adds it to the cache.
	DataObjectSection cachedCodeSet = getCachedCodeSet(name);
	if (cachedCodeSet != null) {
	    return cachedCodeSet;
	}
	return readCodeSet(name);
    }

    static DataObjectSection getCachedCodeSet(String name)
	    throws TransformException {
	// (1) if the codeSet is cached for the classloader which loaded
	// this class, then return it.
	ClassLoader classLoader = CodeSetFunctions.class.getClassLoader();
	// Only this class's own loader is used as the key, so a code set cached under the thread
	// context loader by readCodeSet is not found here unless the two loaders are the same object.
	CacheCodeSet cacheCodeSet = cachedCodeSets.get(classLoader);
	if (cacheCodeSet != null) {
	    // When this loader already has a CacheCodeSet but not this name, getCachedCodeSet reads
	    // the code set itself under a lock on the interned name and records the result.
	    DataObjectSection dataObjectSection = cacheCodeSet
		    .getCachedCodeSet(name);
	    if (dataObjectSection != null) {
		return dataObjectSection;
	    }
	}
	// (2) look up the same cache once more.
	cacheCodeSet = cachedCodeSets.get(classLoader);
	if (cacheCodeSet != null) {
	    DataObjectSection dataObjectSection = cacheCodeSet
		    .getCachedCodeSet(name);
	    if (dataObjectSection != null) {
		return dataObjectSection;
	    }
	}
	return null;
    }

    static DataObjectSection readCodeSet(String name) throws TransformException {
	try {
	    DataObjectSection codeSet;
	    // (1) try to read the codeSet from the classloader which loaded
	    // this class
	    ClassLoader classLoader = CodeSetFunctions.class.getClassLoader();
	    // The result is cached under this loader only when the resource was found here; a null
	    // result falls through to the context loader.
	    codeSet = loadCodeSetResource(name, classLoader);
	    if (codeSet != null) {
		CacheCodeSet.add(classLoader, name, codeSet);
	    } else {
		// (2) if not found, then try the Thread context class
		// loader
		ClassLoader threadClassLoader = Thread.currentThread()
			.getContextClassLoader();
		// With no context loader the method returns null, which the callers treat as an absent
		// code set: false, an empty section or an empty list.
		if (threadClassLoader != null) {
		    codeSet = loadCodeSetResource(name, threadClassLoader);// try
									   // again
		    if (codeSet == null) {
			// For the name "country", the message reads Missing country resource file
			// 'external-code-country.???'. country disabled.
			throw new TransformException(
				"Missing "
					+ name
					+ " resource file '"
					+ RESOURCE_PREFIX
					+ name
					+ ".???"
					+ "'. "
					+ name
					+ " disabled.");
		    }
		    CacheCodeSet.add(threadClassLoader, name, codeSet);
		}
	    }
	    return codeSet;
	} catch (IOException e) {
	    // An I/O failure while opening or reading a resource ends in the same message as a missing
	    // file, and the IOException is not attached.
	    throw new TransformException(
		    "Missing "
			    + name
			    + " resource file '"
			    + RESOURCE_PREFIX
			    + name
			    + ".???"
			    + "'. "
			    + name
			    + " disabled.");
	}
    }

    /* This method will read the external-code-xxx resources thru the
       classloader and will load the codeset found
       lookup in the following order:
       (1) external-code-xxx.xml
       (2) external-code-xxx.csv
       (3) external-code-xxx.txt
     */
    protected static DataObjectSection loadCodeSetResource(String codeSetName,
	    ClassLoader classLoader) throws IOException, TransformException {
	String resourceName = RESOURCE_PREFIX + codeSetName + ".xml";
	URL resourceUrl = getResource(resourceName, classLoader);
	if (resourceUrl != null) {
	    // XML is tried first; when present, it is parsed by ResourceHelper into ExternalCode
	    // objects under the element name "ExternalCode", and no "code" index is built for it as it
	    // is for the delimited formats.
	    return ResourceHelper.parseMessages(new InputStreamInputSource(
		    resourceUrl.openStream()), "ExternalCode",
		    new ResourceHelper.ObjectFactory() {
			@Override
			public Object create() {
			    return new ExternalCode();
			}
		    });
	}
	// The separator follows the file that is found: a comma for .csv and a tab for .txt.
	String separator = "\t";
	resourceUrl = getResource(resourceName, classLoader);
	if (resourceUrl == null) {
	    resourceName = RESOURCE_PREFIX + codeSetName + ".csv";
	    separator = ",";
	    resourceUrl = getResource(resourceName, classLoader);
	}
	if (resourceUrl == null) {
	    resourceName = RESOURCE_PREFIX + codeSetName + ".txt";
	    separator = "\t";
	    resourceUrl = getResource(resourceName, classLoader);
	}
	if (resourceUrl != null) {
	    DataObjectSectionImpl codeList = new DataObjectSectionImpl();
	    try (BufferedReader reader = new BufferedReader(
		    new InputStreamReader(resourceUrl.openStream(), CHARSET))) {
		String line = null;
		int j = 0;
		while ((line = reader.readLine()) != null) {
		    ExternalCode code = parseDelimitedRecord(line, separator);
		    if (code != null) {
			codeList.add(code);
		    }
		    ++j;
		}
	    } catch (TransformException e) {
		throw e;
	    }
	    // Indexes the section on "code", the field that verifyExternalCodeSet searches.
	    codeList.createIndex("code");
	    return codeList;
	} else {
	    return null;
	}
    }

    /**
     * Splits one line with CSVParser and maps up to three columns to code, name and description.
     * For example, "US,United States" with "," gives code "US", name "United States" and a null
     * description. Extra columns are ignored, and a CSVException is rethrown as a
     * TransformException.
     */
    public static ExternalCode parseDelimitedRecord(String line,
	    String separator) throws TransformException {
	try {
	    List lineFields = CSVParser.tokenizeLine(line, separator);
	    int size = lineFields.size();
	    if (size == 0) {
		return null;
	    }
	    String code = (String) lineFields.get(0);
	    String name = (size >= 2) ? (String) lineFields.get(1) : null;
	    String description = (size >= 3) ? (String) lineFields.get(2) : null;
	    ExternalCode codeObj = new ExternalCode();
	    codeObj.setCode(code);
	    codeObj.setName(name);
	    codeObj.setDescription(description);
	    return codeObj;
	} catch (CSVException e) {
	    throw new TransformException("Error parsing record", e);
	}
    }

    static URL getResource(String resourceName, ClassLoader classLoader) {
	// A null class loader would throw NullPointerException here; a missing resource yields null.
	URL resource = classLoader.getResource(resourceName);
	if (resource != null) {
	    return resource;
	}
	return null;
    }

    /**
     * Second cache level, holding code sets by name for one class loader. The static add creates
     * the per-loader entry on first use, and the instance add stores a single name.
     */
    static class CacheCodeSet {
	Map<String, DataObjectSection> codeSets = new ConcurrentHashMap();

	static void add(ClassLoader classLoader, String name,
		DataObjectSection dataObjectSection) {
	    CacheCodeSet codeSets = CodeSetFunctions.cachedCodeSets
		    .get(classLoader);
	    if (codeSets == null) {
		codeSets = new CacheCodeSet();
		CodeSetFunctions.cachedCodeSets.put(classLoader, codeSets);
	    }
	    codeSets.add(name, dataObjectSection);
	}

	DataObjectSection getCachedCodeSet(String name)
		throws TransformException {
	    DataObjectSection codeSet = codeSets.get(name);
	    // containsKey tells apart a name never looked up from one already stored; only a name
	    // never looked up triggers a read.
	    if (codeSet == null && !codeSets.containsKey(name)) {
		// codeset not found and it is not already existing in the map
		synchronized (name.intern()) {
		    codeSet = readCodeSet(name);
		    // readCodeSet may already have stored the set through the static add; this put records
		    // it in this instance whichever loader found it.
		    codeSets.put(name, codeSet);
		}
	    }
	    return codeSet;
	}

	void add(String name, DataObjectSection dataObjectSection) {
	    codeSets.put(name, dataObjectSection);
	}

    }
}
