/*
 * Renders a parameters data format as an HTML sub-table listing each field's name, type and value,
 * taking fields by index from 0 up to the field count. A null format or one with no fields yields
 * an empty string.
 */
package com.ixnodor.transform.design.serial.html.conductor.renderer;

import com.ixnodor.transform.design.conductor.ParametersDataFormat;
import com.ixnodor.transform.design.conductor.ValueDataField;
import com.volante.util.html.ColumnDecorator;

public class ParametersDataFormatDecorator extends ColumnDecorator {

	public String decorate(Object columnValue) {
		ParametersDataFormat dataFormat = (ParametersDataFormat) columnValue;
		if (dataFormat == null || dataFormat.getFieldCount() == 0) return "";
		int paramCount = dataFormat.getFieldCount();
		String toDisplay = "<table  class='subTable' border=\"1\"><tr>" +
				"<td class=\"tableDetailValue\"><b>Name</b></td>" +
				"<td class=\"tableDetailValue\"><b>Type</b></td>" +
				"<td class=\"tableDetailValue\"><b>Value</b></td>" +
				"</tr>";
		for (int i = 0; i < paramCount; i++) {
			// Each field is cast to ValueDataField, so every field in the format must be of that
			// type or the cast throws ClassCastException.
			ValueDataField field = (ValueDataField)dataFormat.getField(i);
			String paramValue = field.getValue();
			if (paramValue == null) paramValue = "";
			toDisplay += "<tr>" +
						"<td class=\"tableDetailValue\">" + field.getName() + "</td>" +
						"<td class=\"tableDetailValue\">&nbsp;" + field.getType() + "</td>" +
						"<td class=\"tableDetailValue\">&nbsp;" + paramValue + "</td>" +
						"</tr>";
		}
		toDisplay += "</table>";
		return toDisplay;
	}
}
