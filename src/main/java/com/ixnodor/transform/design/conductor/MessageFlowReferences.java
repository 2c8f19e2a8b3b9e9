/*
 * Keeps named references to service elements, each with a type, and checks them for empty or
 * repeated names. Every read of the whole list returns fresh clones, while addReference stores the
 * given object and getReference returns the stored one itself. Only that lookup therefore lets a
 * caller change an entry in place.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.ServiceElementType;
import com.ixnodor.transform.design.ValidationMessageListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageFlowReferences {
	List references = new ArrayList();
	/**
	 * A name and type pair; the type is EXTERNAL_MESSAGE when the no-argument constructor is used,
	 * and cloning copies the two fields through Object.clone.
	 */
	public static class MessageFlowReference implements Cloneable {
		String name;
		ServiceElementType type = ServiceElementType.EXTERNAL_MESSAGE;
	
		public MessageFlowReference(String name, ServiceElementType type) {
			this.name = name;
			this.type = type;
		}
		public MessageFlowReference() {
		}
	
		public String getName() {
			return name;
		}
	
		public void setName(String name) {
			this.name = name;
		}
	
		public ServiceElementType getType() {
			return type;
		}
	
		public void setType(ServiceElementType type) {
			this.type = type;
		}
		
		protected Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				// Cannot be reached because the class implements Cloneable, so the checked
				// exception is turned into an error instead of being declared.
				throw new InternalError();
			}
		}
	}
	
	public List getReferences() {
		// Same result as getReferencesCopy: a list of clones, so edits to the returned entries do
		// not reach this object.
		return getReferencesCopy0(references);
	}
	
	public void addReference(MessageFlowReference flowReference) {
		references.add(flowReference);
	}
	
	public List getReferencesCopy() {
		return getReferencesCopy0(references);
	}
	
	public void setReferences(List references) {
		this.references = getReferencesCopy0(references);
	}
	
	public void removeAll() {
		references.clear();
	}
	
	private List getReferencesCopy0(List refs) {
		List copy = new ArrayList();
		for (int i = 0; i < refs.size(); i++) {
			MessageFlowReference flowReference = (MessageFlowReference) refs.get(i);
			copy.add(flowReference.clone());
		}
		return copy;
	}
	
	public MessageFlowReference getReference(String name) {
		for (int i = 0; i < references.size(); i++) {
			MessageFlowReference messageFlowReference = (MessageFlowReference) references.get(i);
			if(messageFlowReference.getName() != null && messageFlowReference.getName().equals(name))
				return messageFlowReference;
		}
		return null;
	}
	
	public void validate(ValidationMessageListener listener) {
		List ports = getReferences();
		Set refSet = new HashSet();
		
		// Runs on the clones from getReferences; a name already seen, null included, is reported
		// as a duplicate for every occurrence after the first.
		for(int i = 0; i < ports.size(); ++i) {
			MessageFlowReference messageFlowReference = (MessageFlowReference) ports.get(i);
			String name = messageFlowReference.getName();
			ServiceElementType type = messageFlowReference.getType();
			if(name == null || name.length() == 0) {
				listener.validationErrorFormatted("MFL136", messageFlowReference ,"Name");
			}
			if(refSet.contains(name)) {
				listener.validationErrorFormatted("MFL137", name, messageFlowReference,"Name");
			}
			refSet.add(name);
		}
	}

}
