/*
 * Collects metadata for a message: tag details keyed by tag, plus names, category, product name,
 * version and enumeration sets. An optional parent forms a chain. getTagInfo, getProductName,
 * getCategory and getVersion ask the parent only when the local value is null, recursing up the
 * chain. Message name and detailed name never fall back. Tags sit in a TreeMap, so getTags returns
 * them sorted by tag key.
 */
package com.ixnodor.transform.design.swiftmx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MessageMetaInfo {
	
	
	/**
	 * Contains TagInfo object keyed on tag
	 */
	Map tagInfos = new TreeMap();
	
	/**
	 * Parent MessageMetaInfo
	 * Tags, product name, category and version fall back to it
	 */
	MessageMetaInfo parentMetaInfo;
	
	/**
	 * Message name
	 */
	private String messageName;
	
	/**
	 * Detailed name of this message. 
	 */
	private String detailedName;
	
	/**
	 * Category
	 */
	private String category;
	
	/**
	 * Product name
	 */
	private String productName;
	
	/**
	 * message version
	 */
	private String version;
	
	/**
	 * Enumeration sets appended in the order addEnumSet is called.
	 */
	List enumSets = new ArrayList();
	
	public void addTag(TagInfo tagInfo){
		// A TagInfo with a tag already present replaces the earlier one. A null tag key fails,
		// since the TreeMap uses natural ordering.
		tagInfos.put(tagInfo.getTag(), tagInfo);
	}
	
	public Collection getTags(){
		return tagInfos.values();
	}
	
	public TagInfo getTagInfo(String tag){
		
		TagInfo tagInfo = (TagInfo) tagInfos.get(tag);
		// A local entry wins and only a miss goes up the chain, so a child can override any tag of
		// its parent.
		if(tagInfo==null && parentMetaInfo!=null)
			tagInfo = parentMetaInfo.getTagInfo(tag);
		return tagInfo;
	}

	public void setParentMetaInfo(MessageMetaInfo parent){
		this.parentMetaInfo = parent;
	}
	
	public void setProductName(String productName){
		this.productName = productName;
	}
	
	public String getProductName(){
		// Any non-null local value, even an empty string, stops the fallback to the parent.
		if(productName!=null)
			return productName;
		if(parentMetaInfo!=null)
			return parentMetaInfo.getProductName();
		
		return null;
	}

	public String getMessageName() {
		return messageName;
	}

	public void setMessageName(String messageName) {
		this.messageName = messageName;
	}

	public String getCategory() {
		if(category!=null)
			return category;
		if(parentMetaInfo!=null)
			return parentMetaInfo.getCategory();
		
		return null;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDetailedName() {
		return detailedName;
	}

	public void setDetailedName(String detailedName) {
		this.detailedName = detailedName;
	}

	public String getVersion() {
		if(version!=null)
			return version;
		if(parentMetaInfo!=null)
			return parentMetaInfo.getVersion();
		
		return null;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	void addEnumSet(EnumerationInfo enumerationInfo) {
		
		enumSets.add(enumerationInfo);
	}

}
