package com.ixnodor.transform.design.xml.xpath.ui;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Abstract source of file content, described by a display name and extensions, with a match test
 * on a resolved import path. getContent reads a file using provider-specific options. setOptions
 * does nothing and getContentFromString throws IOException unless a subclass overrides them.
 */
public abstract class FileContentProvider {
	public abstract String getDescriptiveName();

	public abstract String[] getExtensions();
	
	public abstract boolean isMatch(String resolvedImportFile);
	/**
	* returns content of the file
	* @throws ParserConfigurationException 
	* @throws SAXException 
	* @throws IOException 
	*/
	public abstract String getContent(String importFile, Object options) throws IOException, SAXException, ParserConfigurationException;
	public abstract Object getOptions();
	public void setOptions(Object currentOptions) {
	}
	public String getContentFromString(String actualContent, Object options) throws IOException, SAXException, ParserConfigurationException {
		throw new IOException("not supported for "+getDescriptiveName());
	}
}
