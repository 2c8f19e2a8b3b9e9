/*
 * Renders a list of join inputs as an HTML sub-table giving each input's name, value and unused
 * flag in that order. A null or empty list yields an empty string.
 */
package com.ixnodor.transform.design.serial.html.conductor.renderer;

import com.ixnodor.transform.design.conductor.etl.JoinFlowElement;
import com.volante.util.html.ColumnDecorator;

import java.util.List;

public class JoinInputDecorator extends ColumnDecorator {

	public String decorate(Object columnValue) {
		List inputs = (List)columnValue;
		if (inputs == null || inputs.size() == 0) return "";
		String toDisplay = "<table border='1' class='subTable'><tr class='subTableHeader'><td><b>Name</b></td><td><b>Input</b></td><td><b>Unused (output)</b></td></tr>";
		for (int i = 0; i < inputs.size(); i++) {
			JoinFlowElement.InputInfo inputInfo = (JoinFlowElement.InputInfo)inputs.get(i);
			// Each value is added by concatenation, so a null getter result shows as the text null
			// after the non-breaking space.
			toDisplay += "<tr>" +
						"<td class=\"subTableValue\">" + inputInfo.getName() + "</td>" +
						"<td class=\"subTableValue\">&nbsp;" + inputInfo.getValue() + "</td>" +
						"<td class=\"subTableValue\">&nbsp;" + inputInfo.getUnused() + "</td>" +
						"</tr>";
		}
		toDisplay += "</table>";
		return toDisplay;
	}
}
