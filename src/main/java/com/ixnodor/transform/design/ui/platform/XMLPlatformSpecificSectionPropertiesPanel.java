/*
 * Reuses the field XML editor for sections and restricts the node type list to element.
 */
package com.ixnodor.transform.design.ui.platform;

import com.ixnodor.transform.design.platform.XMLPlatformSpecificFieldInfo;
import com.ixnodor.transform.design.xml.XMLFieldType;

public class XMLPlatformSpecificSectionPropertiesPanel extends XMLPlatformSpecificFieldPropertiesPanel {

	public XMLPlatformSpecificSectionPropertiesPanel(XMLPlatformSpecificFieldInfo xmlPlatformSpecificFieldInfo) {
		super(xmlPlatformSpecificFieldInfo);
	}
	
	/**
	 * Runs inside the superclass constructor, so it uses no instance state.
	 */
	protected XMLFieldType[] getAllowedXMLTypes() {
		return new XMLFieldType[]{XMLFieldType.ELEMENT};
	}

}
