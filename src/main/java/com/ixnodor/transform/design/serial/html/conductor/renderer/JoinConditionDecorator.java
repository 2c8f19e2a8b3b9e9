/*
 * Renders a list of join conditions as an HTML sub-table of zero-based index and each condition's
 * toString text. A null or empty list yields an empty string.
 */
package com.ixnodor.transform.design.serial.html.conductor.renderer;

import com.ixnodor.transform.design.conductor.etl.JoinFlowElement;
import com.volante.util.html.ColumnDecorator;

import java.util.List;

public class JoinConditionDecorator extends ColumnDecorator {

	public String decorate(Object columnValue) {
		List conditions = (List)columnValue;
		if (conditions == null || conditions.size() == 0) return "";
		String toDisplay = "<table border='1'class='subTable'><tr class='subTableHeader'><td ><b>Index</b></td><td><b>Condition</b></td></tr>";
		for (int i = 0; i < conditions.size(); i++) {
			JoinFlowElement.JoinCondition joinCondition = (JoinFlowElement.JoinCondition)conditions.get(i);
			toDisplay += "<tr>" +
						"<td class=\"subTableValue\">" + i + "</td>" +
						"<td class=\"subTableValue\">&nbsp;" + joinCondition.toString() + "</td>" +
						"</tr>";
		}
		toDisplay += "</table>";
		return toDisplay;
	}
}
