/*
 * Renders an invoke element's data format as an HTML sub-table with one row per field, showing its
 * name, type and value under the headings invoked flow, type and invoking flow. A null format or
 * one with no fields renders as an empty string.
 */
package com.ixnodor.transform.design.serial.html.conductor.renderer;

import com.ixnodor.transform.design.conductor.InvokeMessageFlowFlowElement;
import com.volante.util.html.ColumnDecorator;

public class InvokeInputOutputParamtersDecorator extends ColumnDecorator {

	public String decorate(Object columnValue) {
		InvokeMessageFlowFlowElement.InvokeDataFormat dataFormat = (InvokeMessageFlowFlowElement.InvokeDataFormat) columnValue;
		if (dataFormat == null || dataFormat.getFieldCount() == 0) return "";
		int paramCount = dataFormat.getFieldCount();
		String toDisplay = "<table  class='subTable' border=\"1\"><tr>" +
				"<td class=\"tableDetailValue\"><b>Invoked flow</b></td>" +
				"<td class=\"tableDetailValue\"><b>Type</b></td>" +
				"<td class=\"tableDetailValue\"><b>Invoking flow</b></td>" +
				"</tr>";
		for (int i = 0; i < paramCount; i++) {
			InvokeMessageFlowFlowElement.InvokeField field = (InvokeMessageFlowFlowElement.InvokeField)dataFormat.getField(i);
			String paramValue = field.getValue();
			// A null value shows as a blank cell rather than the text null, which string
			// concatenation would otherwise insert.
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
