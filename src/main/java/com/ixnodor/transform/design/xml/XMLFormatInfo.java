/*
 * Describes an XML message format: it carries the general format metadata through the superclass
 * and adds a mutable list of reference file names. The format manager reads this list on import
 * and copies each named file that sits beside the format file into the cartridge directory.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.MessageFormatInfo;

import java.util.ArrayList;
import java.util.List;

public class XMLFormatInfo extends MessageFormatInfo {
	public static final String STANDARD = "XML";
	List references = new ArrayList();
	public XMLFormatInfo(XMLMessageFormat messageFormat) {
		super(messageFormat);
	}

	public XMLFormatInfo(String formatName, String version, String detailedName,
			String categoryName, String description, String group) {
		// The standard defaults to "XML", the same value the catalog and the no-argument format
		// implementation use.
		this(STANDARD, formatName, version, detailedName, categoryName, description, group);
	}

	public XMLFormatInfo(String standard, String formatName, String version, String detailedName,
							String categoryName, String description, String group) {
		super(standard,formatName, version, detailedName, categoryName, description, group);
	}

    public List getReferences() {
        return references;
    }

    public void setReferences(List references) {
        // The argument is copied before clearing, so passing back the list from getReferences does
        // not empty it; a null argument throws before the current list is touched.
        List copy = new ArrayList(references);
        this.references.clear();
        this.references.addAll(copy);
    }
    
}
