/*
 * Supplies XML files as content. Paths are claimed by their ending, and a file's whole text is
 * returned as one string; the options object is ignored.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import com.ixnodor.transform.util.IOUtil;

import java.io.IOException;

public class XMLContentProvider extends FileContentProvider {
    @Override
    public String getDescriptiveName() {
    	return "XML";
    }

    @Override
    public String[] getExtensions() {
	    return new String[]{"xml"};
	}

    @Override
    public boolean isMatch(String path) {
	    // Compared in lower case, so "Data.XML" matches.
	    String lowerPath = path.toLowerCase();
	    if (lowerPath.endsWith("xml")) {
	        return true;
	    }
	    return false;
	}

    @Override
	public String getContent(String path, Object options) throws IOException {
	    return IOUtil.readFileAsString(path);
	}

    @Override
    public Object getOptions() {
		return new Object();
	}

}
