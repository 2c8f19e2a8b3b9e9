package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.Locator;
import com.ixnodor.transform.util.xml.QName;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This interface specifies the callback methods invoked by the SAX handler.
 */
public interface XMLEventListener
{
    /**
     * Provides the context of the document being parsed.
     */
    public void init(DocumentContext cxt);

    /**
     * Events that reflects the document.
     */
    public void startDocument();
    /**
     * Reports the end of the document; in SAX order it comes after the endElement of the root
     * element. Per-document state is reset through init rather than here, as the trailer parser
     * does.
     */
    public void endDocument();
    
    /**
     * Event reporting the start of an element.
     * @param qName the qualified name of the element
     * @param value the value of the nillable attribute or null if the value is not present.
     * If the isNillable() method returns false, then this argument is guaranteed to be null.
     * @param attributes the attributes in the current element being parsed.
     */
    public boolean startElement(QName qName, String value, Attributes attributes)
        throws SAXException;
    
    /**
     * Event reporting the end of an element
     * @param qName the qualified name of the element
     * @param valueSet the text collected for the element
     * @param textLocation the location of the text collected for the element
     */
    public void endElement(QName qName, String valueSet, Locator textLocation)
        throws SAXException;

    /**
     * Provides the document locator.
     * @param locator the locator containing information about the input XML file at the current parse position
     */
    public void setDocumentLocator(org.xml.sax.Locator locator);
    
    /**
     * Provides callback method to the error handler that must handle all parser errors.
     * @param ex the parse error exception occuring
     */
    public void onError(SAXParseException ex);

    /**
     * Provides callback method for XML comments.
     */
    public void onComment(String comment);
    
    /**
     * Checks if a value is expected for the current element being
     * parsed. For complexTypes, this method returns false. For elements
     * with simpleTypes, this method returns true.
     * @return true if a value is expected, false otherwise
     */
    public boolean isValueExpected();


}
