/*
 * Holds an ordered list of message flow ports and validates the output ports among them. Reads go
 * through a read-only view or a list of clones, and setPorts stores clones of what it is given.
 * validate reports empty or repeated names and a missing device or protocol through the listener.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.ValidationMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageFlowPorts {
	/**
	 * Kept in insertion order; addPort appends without checking names, which is left to validate.
	 */
	List ports = new ArrayList();
	private static final String DEVICE = "Device";
	private static final String PROTOCOL = "Protocol";
	
	public List getPorts() {
		// A read-only view, not a copy: ports added later through addPort show in it, until
		// setPorts replaces the list.
		return Collections.unmodifiableList(ports);
	}
	
	public void addPort(MessageFlowPort port) {
		ports.add(port);
	}
	
	public List getPortsCopy() {
		return getPortsCopy0(ports);
	}
	
	public void setPorts(List ports) {
		// Stores clones in a new list, so later adds or removes on the caller's list do not alter
		// this one.
		this.ports = getPortsCopy0(ports);
	}
	
	public void removeAll() {
		ports.clear();
	}
	
	private List getPortsCopy0(List ports) {
		List copy = new ArrayList();
		for (int i = 0; i < ports.size(); i++) {
			MessageFlowPort messageFlowPort = (MessageFlowPort) ports.get(i);
			copy.add(messageFlowPort.clone());
		}
		return copy;
	}
	
	public MessageFlowPort getPort(String name){
		for (int i = 0; i < ports.size(); i++) {
			MessageFlowPort messageFlowPort = (MessageFlowPort) ports.get(i);
			// Returns the first port whose name equals the argument; unnamed ports are skipped, so
			// a null argument yields null.
			if(messageFlowPort.getName() != null && messageFlowPort.getName().equals(name))
				return messageFlowPort;
		}
		return null;
	}	
	
	public void validate(ValidationMessageListener listener) {
		List ports = getPorts();
		Set portSet = new HashSet();
		
		for(int i = 0; i < ports.size(); i++) {
			MessageFlowPort messageFlowPort = (MessageFlowPort) ports.get(i);
			if(messageFlowPort instanceof MessageFlowOutputPort) {
				MessageFlowOutputPort messageFlowOutputPort = (MessageFlowOutputPort) messageFlowPort; 
				String name = messageFlowOutputPort.getName();
				String outputDevice = messageFlowOutputPort.getOutputDevice();
				if(name == null || name.length() == 0) {
					listener.validationErrorFormatted("MFL136", messageFlowPort ,"Name");
				}
				// Names are compared with those of earlier output ports, null included, so the
				// second of two ports named "A" is reported, not the first.
				if(portSet.contains(name)) {
					listener.validationErrorFormatted("MFL137", name,messageFlowPort , "Name");
				}
				portSet.add(name);
				
				if(outputDevice == null || outputDevice.length() == 0) {
					listener.validationErrorFormatted("MFL138",name, messageFlowPort, DEVICE);
				}
				String outputProtocol = messageFlowOutputPort.getOutputProtocol();
				if(outputProtocol == null || outputProtocol.length() == 0) {
					listener.validationErrorFormatted("MFL139", name, messageFlowPort, PROTOCOL);
				} 
			}
		}
	}
		
}
