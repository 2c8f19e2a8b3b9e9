/*
 * Has no state or behaviour of its own; it only gives section settings a type of their own.
 */
package com.ixnodor.transform.design.platform;

/**
 * XML settings for a section: the element name and namespace of its records. They are kept and
 * checked as a field's are.
 */
public class XMLPlatformSpecificSectionInfo extends XMLPlatformSpecificFieldInfo {
	public XMLPlatformSpecificSectionInfo() {
		super();
	}
}
