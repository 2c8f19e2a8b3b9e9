/*
 * Adds search to the input format editor: the find definition is read from FormatSearch.xml next
 * to this class, and find passes the request on to SearchHelper.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.ui.find.FindProperties;

import java.io.InputStream;

/**
 * UI for Input Format
 */
public class InputFormatUI extends ExternalMessageUI {
    
    public static final String FORMAT_SEARCH_XML = "FormatSearch.xml";
    
    /**
     * Resolved relative to this class's package; returns null if the resource is absent.
     */
    public InputStream getFindXML() {
        return InputFormatUI.class.getResourceAsStream(FORMAT_SEARCH_XML);                
    }
    
    public boolean find(FindProperties propertiesMap) {
		if(SearchHelper.find(this, propertiesMap))
			return true;
        return false;
    }
}
