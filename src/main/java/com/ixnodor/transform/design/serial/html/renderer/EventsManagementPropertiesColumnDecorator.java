/*
 * Renders a property definitions cell as a bordered HTML table with name, value and description
 * columns, one row per property. Null or empty definitions give an empty string. Parts are joined
 * by string concatenation, so a null part appears as the text null.
 */
package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.PropertiesDef;
import com.ixnodor.transform.design.PropertyDef;
import com.volante.util.html.ColumnDecorator;

public class EventsManagementPropertiesColumnDecorator extends ColumnDecorator{
	public String decorate(Object columnValue){
		PropertiesDef propertiesDef = (PropertiesDef)columnValue;
		if(propertiesDef!=null && propertiesDef.getPropertyCount()!=0){
			String toDisplay = "<table border=\"1\"><tr><td class=\"tableDetailValue\"><b>Property Name</b></td><td class=\"tableDetailValue\"><b>Value</b></td><td class=\"tableDetailValue\"><b>Description</b></td></tr>";
			for (int i = 0; i < propertiesDef.getPropertyCount(); i++) {
				PropertyDef propertyDef = propertiesDef.getProperty(i);
				toDisplay+="<tr><td class=\"tableDetailValue\">"+propertyDef.getName()+"</td><td class=\"tableDetailValue\">"+propertyDef.getValue()+"</td><td class=\"tableDetailValue\">"+propertyDef.getDescription()+"</td></tr>";
			}
			toDisplay+="</table>";
			return toDisplay;
		}
		return "";
	}

}
