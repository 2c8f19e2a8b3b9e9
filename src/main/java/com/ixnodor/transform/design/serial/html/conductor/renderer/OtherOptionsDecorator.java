/*
 * Renders a set of transform context properties as an HTML sub-table of option name and value,
 * with one row per property in list order. A null set, or one whose hasProperties is false, yields
 * an empty string.
 */
package com.ixnodor.transform.design.serial.html.conductor.renderer;

import com.ixnodor.transform.design.conductor.TransformContextProperties;
import com.ixnodor.transform.design.conductor.TransformContextProperty;
import com.volante.util.html.ColumnDecorator;

import java.util.List;

public class OtherOptionsDecorator extends ColumnDecorator {

	public String decorate(Object columnValue) {
		TransformContextProperties otherOptions = (TransformContextProperties) columnValue;
		if (otherOptions == null || !otherOptions.hasProperties()) return "";
		List properties = otherOptions.getList();
		String toDisplay = "<table  class='subTable' border=\"1\" class='subTable'><tr>" +
				"<td class=\"subTableHeader\"><b>Option Name</b></td>" +
				"<td class=\"tableDetailValue\"><b>Value</b></td>" +
				"</tr>";
		for (int i = 0; i < properties.size(); i++) {
			TransformContextProperty property = (TransformContextProperty)properties.get(i);
			// The non-breaking space keeps the value cell visible when the value text is empty.
			toDisplay += "<tr>" +
						"<td class=\"subTableValue\">" + property.getName() + "</td>" +
						"<td class=\"subTableValue\">&nbsp;" + property.getValue() + "</td>" +
						"</tr>";
		}
		toDisplay += "</table>";
		return toDisplay;
	}

}
