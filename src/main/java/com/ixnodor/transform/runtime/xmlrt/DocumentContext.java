package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.util.xml.NamespaceContext;

/**
 * This interface is used to communicate some of the parsing context
 * to the XMLTableBuilder and child builders like XMLElementDataBuilder, XMLComplextypeBuilder etc.
 */ 
public interface DocumentContext 
{
	/**
	 * This method returns the 'NamespaceContext' for the XML document that is being parsed.
	 * <p>
	 * At runtime, this context object will be used by info objects like 'QName' to resolve the qualified names.
	 *
	 * @return the NamespaceContext
	 */
	public NamespaceContext getNamespaceContext();
	
	/**
	 * To check if comments should be handled or not (by datatype builders).
	 * 
	 * @return true if the comments have to be handle, false otherwise
	 */
	public boolean isHandleComments();
	
    /**
     * Character to be used for lines separator
     *
     * @return lineFeed
     */
    public String getLineFeed();

    
	/**
	 * For checking whether the 'xs:anyelement' should be treated as mixed content.
	 * <p>
	 * For e.g although the parsing is happening from an XML stream, we may want to
	 * discard whitespace content inside anyelement simply because the schema information
	 * is available for that portion.
	 * <p>
	 * When this property is false there are no explicit whitespace checks
	 * and everything is treated as mixed content.
	 * 
	 * @return true if 'xs:anyelement' should be treated as mixed content, false otherwise
	 */
	public boolean isXMLAnyMixedContent();
	
	/**
	 * Returns true if namespace aware parsing is used.
	 *
	 * @return boolean flag to indicate if namespace aware parsing is used
	 */
	public boolean isNamespaceAware();
	/**
	 * Returns true if location info should be stored in object.
	 *
	 * @return boolean flag to indicate if location info should be stored.
	 */
	public boolean isLocationInfo();
}
