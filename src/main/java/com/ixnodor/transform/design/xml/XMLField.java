/*
 * Adds XML naming to a data field: a display name that may differ from the XML name, a namespace,
 * a NameInfo and the XML node kind.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.input.xml.NameInfo;

/**
* <code>XMLField</code> is an additional interface added to a normal DataField.
*
* @see com.ixnodor.transform.design.DataField
*/
public interface XMLField {
	
	public static final String TARGET_NAMESPACE = "targetnamespace";
	public static final String XML_NAME = "XML Name";
	public static final String NAMESPACE = "Namespace";

	public String getNamespace();
	public void setNamespace(String ns);

	/**
	 * getName is the field's name in the table, which fixFieldNames may rename while setXMLName
	 * keeps the original XML name.
	 */
	public String getName();
	public String getXMLName();
	public void setXMLName(String newName);
	public NameInfo getNameInfo();
	public XMLFieldType getXMLFieldType();
	public boolean isOptional();
	public boolean isNameSameAsXMLName();
	public void setName(String name);
};
