/*
 * Builds an XMLElement tree from wildcard content as start and end events arrive. anySection
 * receives the next element: a start appends a named element with its attributes and descends into
 * its subelements, and an end climbs back to the section holding the closed element. Text is
 * stored as nameless elements, filtered by the mixed-content setting.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.xml.WhiteSpaceProcessor;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.QName;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AnyHandlerImpl implements AnyHandler
{
	/**
	 * Depth of open wildcard elements; the constructor's start call makes it 1, and endAnyElement
	 * returns false once it drops back to 0.
	 */
	int elements=0;
	/**
	 * Section that takes the next element or text; it always moves into the newest open element's
	 * subelements.
	 */
	DataObjectSection anySection;
	boolean mixedContent = true;

	/**
	 * Opens the first element at once with empty text, so the caller must balance it with a final
	 * endAnyElement.
	 */
	AnyHandlerImpl(DataObjectSection anySection, QName qName, Attributes attributes) throws SAXException
	{
		this.anySection = anySection;
		startAnyElement(qName, "", attributes);
	}

	public boolean isMixedContent()
	{
		return mixedContent;
	}

	public void setMixedContent(boolean mixedContent)
	{
		this.mixedContent = mixedContent;
	}


	public void startAnyElement(QName qName, String value, Attributes attributes) throws SAXException
	{
		elements++;
		// Text seen before this start tag becomes a nameless element on the enclosing element; the
		// first call passes empty text, so the cast only runs once anySection lies inside an
		// XMLElement.
		if(value.length()>0 && includeValue(value))
		{
			XMLElement prevElement =  (XMLElement)anySection.getParent();
			DataObjectSection subelements = prevElement.getSubelements();
			XMLElement element = new XMLElement(subelements);
			element.setValue(value);
			subelements.addElement(element);
		}
		XMLElement element = new XMLElement(anySection);
		element.setName(qName.getLocalPart());
		element.setNamespace(qName.getNamespaceURI());
		element.setPrefix(qName.getPrefix());
		DataObjectSection attribsSection = element.getAttributes();
		for(int i=0;i<attributes.getLength();i++)
		{
			String attrName = attributes.getLocalName(i);
			String attrValue = attributes.getValue(i);
			String namespace = attributes.getURI(i);
			XMLAttribute attrib = (XMLAttribute)attribsSection.createElement();
			attrib.setName(attrName);
			attrib.setValue(attrValue);
			attrib.setNamespace(namespace);
			attrib.setPrefix(XMLTableBuilder.getPrefix(attributes.getQName(i),null));
			attribsSection.addElement(attrib);
		}
		anySection.addElement(element);
		// Descend so this element's children and text are added beneath it.
		anySection = element.getSubelements();
	}

	private boolean includeValue(String value) {
		// Mixed content keeps all text; otherwise whitespace-only strings are rejected.
		return mixedContent || !WhiteSpaceProcessor.isWhiteSpace(value);
	}

	public boolean endAnyElement(QName qName, String value) throws SAXException
	{
		XMLElement element = (XMLElement)anySection.getParent();
		// A leaf keeps even whitespace: with mixedContent false, a value of two spaces is stored
		// when no named child exists but dropped when one does.
		if(value.length() > 0 && (!hasChildElements(element) || includeValue(value)))
		{
			DataObjectSection subelements =  element.getSubelements();
			XMLElement textElement = new XMLElement(subelements);
			textElement.setValue(value);
			subelements.addElement(textElement);
		}
		elements--;
		// Climb from the closed element to the section that contains it.
		anySection = anySection.getParent().getParentSection();
		return (elements > 0);
	}
	
	/**
	 * Determines whether the given XML element has child elements or not.
	 * <p>
	 * Ignore comments and other elements which don't have a QName 
	 * and look for other elements
	 * 
	 * @param element
	 * @return true if the given XML element has child elements, false otherwise
	 */
	private boolean hasChildElements(XMLElement element)
	{
		DataObjectSection subelements = element.getSubelements();
		for (int i=0; i<subelements.size(); i++)
		{
			XMLElement subElement = (XMLElement) subelements.getElement(i);
			// Text elements carry no name, so only named entries count as children.
			if (StringUtils.isNotEmpty(subElement.getName()))
				return true;
		}
		return false;
	}

}
