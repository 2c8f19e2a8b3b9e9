/*
 * Renders a message flow's output ports as an HTML sub-table with each port's name, protocol and
 * device. It returns an empty string when the ports object is null or holds no ports.
 */
package com.ixnodor.transform.design.serial.html.conductor.renderer;

import com.ixnodor.transform.design.conductor.MessageFlowOutputPort;
import com.ixnodor.transform.design.conductor.MessageFlowPorts;
import com.volante.util.html.ColumnDecorator;

import java.util.List;

public class MessageFlowPortsDecorator extends ColumnDecorator {

	public String decorate(Object columnValue) {
		MessageFlowPorts messageFlowPorts = (MessageFlowPorts) columnValue;
		// The null check comes first, so getPorts is only called on a non-null object.
		if (messageFlowPorts == null || messageFlowPorts.getPorts().size() == 0) return "";
		List ports = messageFlowPorts.getPorts();
		String toDisplay = "<table  class='subTable' border=\"1\"><tr>" +
				"<td class=\"tableDetailValue\"><b>Port Name</b></td>" +
				"<td class=\"tableDetailValue\"><b>Protocol</b></td>" +
				"<td class=\"tableDetailValue\"><b>Device</b></td>" +
				"</tr>";
		for (int i = 0; i < ports.size(); i++) {
			MessageFlowOutputPort port = (MessageFlowOutputPort)ports.get(i);
			String protocol = port.getOutputProtocol();
			// A missing protocol shows as a blank cell, while the device is concatenated as
			// returned.
			if (protocol == null) protocol = "";
			toDisplay += "<tr>" +
						"<td class=\"tableDetailValue\">" + port.getName() + "</td>" +
						"<td class=\"tableDetailValue\">&nbsp;" + protocol + "</td>" +
						"<td class=\"tableDetailValue\">&nbsp;" + port.getOutputDevice() + "</td>" + 
						"</tr>";
		}
		toDisplay += "</table>";
		return toDisplay;
	}
}
