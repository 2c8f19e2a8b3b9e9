package com.ixnodor.transform.design.xml;

import java.util.Collection;

/**
 * This data structure holds information regarding a selected DTD. 
 * It is a convenience structure and has not real significance in the
 * runtime. It is used to communicate DTD information like header, trailer 
 * and detail elements from the UI to the configuration logic. 
 */
public class DTDProperties {
	String dtdName;
	/**
	 * Candidate collections and selected names are kept independently; nothing here checks that a
	 * selection appears in its collection. Every field except dtdName stays null until set.
	 */
	Collection rootElements;
	Collection headerElements;
	Collection trailerElements;
	String selectedRootElement;
	String selectedHeaderElement;
	String selectedTrailerElement;
	
	/**
	 * Only the DTD name is required up front; the element lists are filled in later by setters.
	 */
	public DTDProperties(String dtdName)
	{
		this.dtdName = dtdName;
	}
	
	public void setDTDName(String dtdName) {
		this.dtdName = dtdName;
	}
	public void setRootElements(Collection rootElements) {
		this.rootElements = rootElements;
	}
	public Collection getRootElements() {
		return rootElements;
	}
	public String getSelectedRootElement() {
		return selectedRootElement;
	}
	public void setSelectedRootElement(String selectedRootElement) {
		this.selectedRootElement = selectedRootElement;
	}
	public Collection getTrailerElements() {
		return trailerElements;
	}
	public void setTrailerElements(Collection trailerElements) {
		this.trailerElements = trailerElements;
	}
	public void setSelectedTrailerElement(String selectedTrailerElement) {
		this.selectedTrailerElement = selectedTrailerElement;
	}
	public String getSelectedTrailerElement() {
		return selectedTrailerElement;
	}
	public Collection getHeaderElements() {
		return headerElements;
	}
	public void setHeaderElements(Collection headerElements) {
		this.headerElements = headerElements;
	}
	public void setSelectedHeaderElement(String selectedHeaderElement) {
		this.selectedHeaderElement = selectedHeaderElement;
	}
	public String getSelectedHeaderElement() {
		return selectedHeaderElement;
	}
	
	
}
