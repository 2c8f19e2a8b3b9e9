/*
 * Renders a message flow's references as an HTML sub-table with one row per reference giving its
 * type and name. A null references object or an empty list yields an empty string.
 */
package com.ixnodor.transform.design.serial.html.conductor.renderer;

import com.ixnodor.transform.design.conductor.MessageFlowReferences;
import com.volante.util.html.ColumnDecorator;

import java.util.List;

public class MessageFlowReferencesDecorator extends ColumnDecorator {

	public String decorate(Object columnValue) {
		MessageFlowReferences messageFlowReferences = (MessageFlowReferences) columnValue;
		if (messageFlowReferences == null || messageFlowReferences.getReferences().size() == 0) return "";
		List references = messageFlowReferences.getReferences();
		String toDisplay = "<table  class='subTable' border=\"1\"><tr>" +
				"<td class=\"tableDetailValue\"><b>Reference Type</b></td>" +
				"<td class=\"tableDetailValue\"><b>Reference Name</b></td>" +
				"</tr>";
		for (int i = 0; i < references.size(); i++) {
			MessageFlowReferences.MessageFlowReference reference = (MessageFlowReferences.MessageFlowReference)references.get(i);
			// Each reference's type goes in the first column and its name, after a non-breaking
			// space, in the second, matching the header order.
			toDisplay += "<tr>" +
						"<td class=\"tableDetailValue\">" + reference.getType() + "</td>" +
						"<td class=\"tableDetailValue\">&nbsp;" + reference.getName() + "</td>" +
						"</tr>";
		}
		toDisplay += "</table>";
		return toDisplay;
	}
	
}
