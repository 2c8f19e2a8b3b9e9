/*
 * Renders a column value holding a list of decision case ports as an HTML sub-table of label and
 * condition rows. The final entry is left out, and a list of one entry yields an empty string so
 * nothing is shown.
 */
package com.ixnodor.transform.design.serial.html.conductor.renderer;

import com.ixnodor.transform.design.conductor.DecisionCasePort;
import com.volante.util.html.ColumnDecorator;

import java.util.List;

public class DecisionCasesDecorator extends ColumnDecorator {

	public String decorate(Object columnValue) {
		List cases = (List)columnValue;
		if (cases == null || cases.size() == 1) return ""; // Default is always the last. Do not display in HTML.
		String toDisplay = "<table  class='subTable'  border=\"1\"><tr>" +
				"<td class=\"tableDetailValue\"><b>Label</b></td>" +
				"<td class=\"tableDetailValue\"><b>Condition</b></td>" +
				"</tr>";
		// The loop stops one short of the end, so for three cases only indexes 0 and 1 become
		// rows.
		for (int i = 0; i < cases.size() - 1; i++) {
			DecisionCasePort casePort = (DecisionCasePort)cases.get(i);
			toDisplay += "<tr>" +
						"<td class=\"tableDetailValue\">" + casePort.getLabel() + "</td>" +
						"<td class=\"tableDetailValue\">&nbsp;" + casePort.getCondition() + "</td>" + 
						"</tr>";
		}
		toDisplay += "</table>";
		return toDisplay;
	}
	
}
