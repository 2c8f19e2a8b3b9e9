/*
 * Renders a variable name cell as an icon, then an anchor named after the value, then the value
 * text. The row object decides which icon is used.
 */
package com.ixnodor.transform.design.serial.html.conductor.renderer;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.conductor.MessageFlowDataSection;
import com.volante.util.html.ColumnDecorator;

public class VariableNameColumnDecorator extends ColumnDecorator {

	String fieldIcon 	= "images/field.gif";
	String sectionIcon 	= "images/section.gif";

	public String decorate(Object columnValue) {
		DataField fld = (DataField)getObject();
		if (columnValue == null) return null;
		String toDisplay = "<img " + "src='" + fieldIcon +"' border='0' alt=''/>";
		// Rows that are message flow data sections get the section icon instead of the field icon.
		if (fld instanceof MessageFlowDataSection) {
			toDisplay = "<img " + "src='" + sectionIcon +"' border='0' alt=''/>";
		}
		toDisplay = toDisplay + "<a name=\"" + columnValue.toString() + "\"></a>";
		toDisplay = toDisplay + columnValue.toString();
		return toDisplay;
	}
	
}
