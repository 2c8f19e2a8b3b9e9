/*
 * Converts message metadata to and from XML. writeMetaInfo writes only tag details: an MXMetaData
 * root holding a tagdetails element, with one tagdetail per tag carrying the tag as an attribute
 * and name and description children. readMetaInfo parses one file into a MessageMetaInfo supplied
 * by the caller. It sets detailed name, version and category, adds a TagInfo for each tagdetail
 * with level, attribute flag and an optional nested enumset, and collects the root-level enumset
 * elements. The same object is passed in and returned, so several files can be read into one
 * growing instance.
 */
package com.ixnodor.transform.design.swiftmx;

import com.ixnodor.transform.util.xml.XMLUtils;
import com.ixnodor.transform.util.xml.XMLWriterUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MessageMetaInfoXML {
	
	private static final String ENUMERATION = "enumeration";

	private static final String APPLIESTO = "appliesto";

	private static final String PAGE_TITLE = "pagetitle";

	private static final String PAGE_BREAK = "pagebreak";

	private static final String ENUMSET = "enumset";

	private static final String TAGDETAIL = "tagdetail";

	private static final String TAGDETAILS = "tagdetails";

	private static final String DETAILEDNAME = "detailedname";

	private static final String TAG = "tag";

	private static final String NAME = "name";

	private static final String LEVEL = "level";

	private static final String VERSION_TAG = "version";

	private static final String CATEGORY_TAG = "category";

	private static final String VALUE = "value";

	/**
	 * Builds the tag strings and is shared by every writeMetaInfo call on this instance.
	 */
	XMLWriterUtil xmlWriterUtil = new XMLWriterUtil();
	
	private static final String DESCRIPTION = "description";
	
	public MessageMetaInfoXML(){
		
	}
	
	/**
	 * getTags yields only this object's own tags, not the parent's, in sorted order. Level and
	 * enumeration data are not written out, so reading the output back gives level 0 and no enum
	 * sets.
	 */
	public StringBuffer writeMetaInfo(MessageMetaInfo messageMetaInfo) {
		StringBuffer toRet = new StringBuffer();
		
		toRet.append(xmlWriterUtil.startTag("MXMetaData"));
		toRet.append(xmlWriterUtil.startTag(TAGDETAILS));
			//
			// Tags
			//
			Collection tags = messageMetaInfo.getTags();
			Iterator iterator = tags.iterator();
			for (; iterator.hasNext();) {
				TagInfo tagInfo = (TagInfo) iterator.next();
				// Attribute tags get attribute=true on tagdetail, which readMetaInfo turns back
				// into the attribute flag. Other tags leave it out.
				if(tagInfo.isAttribute()){
					toRet.append(xmlWriterUtil.startTagWithAttr(TAGDETAIL, "tag", tagInfo.getTag(),"attribute",true));
				}else{
					toRet.append(xmlWriterUtil.startTagWithAttr(TAGDETAIL, "tag", tagInfo.getTag()));
				}
				toRet.append(xmlWriterUtil.tagValue(NAME, tagInfo.getName()));
				toRet.append(xmlWriterUtil.tagValueIgnoreEmpty(DESCRIPTION, tagInfo.getDescription()));
				toRet.append(xmlWriterUtil.endTag(TAGDETAIL));
				
			}
		toRet.append(xmlWriterUtil.endTag(TAGDETAILS));
		toRet.append(xmlWriterUtil.endTag("MXMetaData"));
		
		return toRet;
	}
	
	public MessageMetaInfo readMetaInfo(String fileName,MessageMetaInfo messageMetaInfo) 
			throws IOException, SAXException, ParserConfigurationException {
		
		// A missing file is not an error, and the object passed in comes back unchanged.
		if(new File(fileName).exists()){
			Document document = XMLUtils.createDocument(fileName);
			Element element = document.getDocumentElement();
			
			//
			// Detail name
			//
			String detailedName = XMLUtils.getSingleChildElementValue(element, DETAILEDNAME);
			// These setters run whatever the file holds, so a later file without detailedname,
			// version or category overwrites the earlier value with the lookup's result for an
			// absent element.
			messageMetaInfo.setDetailedName(detailedName);
			
			//
			// version
			//
			String version = XMLUtils.getSingleChildElementValue(element, VERSION_TAG);
			messageMetaInfo.setVersion(version);
			
			//
			// category
			//
			String category = XMLUtils.getSingleChildElementValue(element, CATEGORY_TAG);
			messageMetaInfo.setCategory(category);
			
			//
			// Tags
			//
			Element tagDetailsElm = XMLUtils.getSingleChildElement(element, TAGDETAILS);
			if(tagDetailsElm!=null){
				//
				// Individual tags
				//
				NodeList tagDetailList = XMLUtils.getChildElementsByTagName(tagDetailsElm, TAGDETAIL);
				for (int i = 0; i < tagDetailList.getLength(); i++) {
					Element tagDetailElm = (Element) tagDetailList.item(i);
					
					// Under DOM, getAttribute returns an empty string when the attribute is
					// absent.
					String tag = tagDetailElm.getAttribute(TAG);
					String attributeStr = tagDetailElm.getAttribute("attribute");
					String name = XMLUtils.getSingleChildElementValue(tagDetailElm, NAME);
					// 0 is passed as the fallback used when no level value is read.
					int level = XMLUtils.getSingleChildElementIntValue(tagDetailElm, LEVEL, 0);
					String desc = XMLUtils.getSingleChildElementValue(tagDetailElm,DESCRIPTION );
					
					TagInfo tagInfo = new TagInfo(tag);
					tagInfo.setName(name);
					tagInfo.setDescription(desc);
					tagInfo.setLevel(level);
					// Boolean.valueOf is true only for "true" in any case. An absent attribute, an
					// empty string, therefore gives false.
					tagInfo.setAttribute(Boolean.valueOf(attributeStr));
					
					Element enumsElm = XMLUtils.getSingleChildElement(tagDetailElm, ENUMSET);
					if(enumsElm!=null){
						EnumerationInfo enumerationInfo = readEnumerationInfo(enumsElm);
						tagInfo.setEnumerationInfo(enumerationInfo);
					}
					// A tag already added, from this file or an earlier one, is replaced by this
					// one.
					messageMetaInfo.addTag(tagInfo);
				}
			}
			
			//
			// Enumset
			//
			NodeList enumSetList = XMLUtils.getChildElementsByTagName(element, ENUMSET);
			for (int i = 0; i < enumSetList.getLength(); i++) {
				Element enumsElm = (Element) enumSetList.item(i);
				EnumerationInfo enumerationInfo = readEnumerationInfo(enumsElm);
				messageMetaInfo.addEnumSet(enumerationInfo);
			}
		}
		return messageMetaInfo;
	}
	/**
	 * Builds one EnumerationInfo from the appliesto child text, if present, and from each
	 * enumeration child's value attribute in document order. An enumeration with no value
	 * attribute adds an empty string. An enumset with no enumeration children leaves the value
	 * list null.
	 */
	private static EnumerationInfo readEnumerationInfo(Element enumsElm) {
		EnumerationInfo enumerationInfo = new EnumerationInfo();
		String appliesToValue = XMLUtils.getSingleChildElementValue(enumsElm, APPLIESTO);
		if(appliesToValue !=null){
			enumerationInfo.setAppliesTo(appliesToValue);
		}
		
		NodeList enumElms = XMLUtils.getChildElementsByTagName(enumsElm, ENUMERATION);
		for (int j = 0; j < enumElms.getLength(); j++) {
			Element enumElm = (Element) enumElms.item(j);
			String value = enumElm.getAttribute(VALUE);
			enumerationInfo.addEnumeration(value);
		}
		return enumerationInfo;
	}
}
