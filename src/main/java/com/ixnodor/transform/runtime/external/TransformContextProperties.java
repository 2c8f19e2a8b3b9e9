/*
 * Keeps transform context settings as name/value pairs, with an optional parent whose values fill
 * in any name missing here. getProperty resolves a single name up the chain, and
 * setContextProperties flattens the whole chain and copies each pair into a TransformContext.
 */
package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.runtime.TransformContext;

import java.util.Iterator;
import java.util.Properties;

public class TransformContextProperties {
	
	private TransformContextProperties parent;
	
	public TransformContextProperties() {
	}
	
	public TransformContextProperties( TransformContextProperties parent) {
		this.parent = parent;
	}
	
	public TransformContextProperties( Properties props) {
		// contextProperties is declared at the end of the class, but field initializers run before
		// a constructor body, so the table already exists here.
		setProperties(props);
	}
	
	public void setParent( TransformContextProperties transformContextProps){
		this.parent = transformContextProps;
	}
	
	public void setProperties( Properties props){
		// Replaces all local entries; the parent's entries are untouched.
		contextProperties.clear();
		contextProperties.putAll( props);
	}
	
	public void addProperty(String name, String value) {
		contextProperties.put( name,value);
		
	}
	
	public void removeProperty(String name){
		contextProperties.remove( name);
	}
	
	public String getInputFormatName() {
		String inputFormat = getProperty("input.format");
		return inputFormat;
	}
	
	public void setContextProperties(TransformContext tcxt){
		
		// With parent {input.format=A, x=1} and this {input.format=B}, the context receives
		// input.format=B and x=1.
		Properties props = getPropertiesFromThisAndParent();
		for (Iterator it = props.keySet().iterator(); it.hasNext();) {
			String name = (String) it.next();
			String value = props.getProperty(name);
			tcxt.setProperty(name, value);
		}
	}

	public String getProperty(String name) {
		String value = getFromThisOrParent(name);
		return value;
	}
	
	private String getFromThisOrParent(String name) {
		// Properties.getProperty returns null for non-String values, so such entries are treated
		// as absent and the parent is asked.
		String value = contextProperties.getProperty(name);
		if (value == null && parent != null){
			value = parent.getFromThisOrParent(name);
		}
		return value;
	}

	private Properties getPropertiesFromThisAndParent(){
		Properties props = new Properties();
		getPropertiesFromThisAndParent( props);
		return props;
	}
	
	private void getPropertiesFromThisAndParent( Properties toFill) {
		// Parent entries are added before this object's, so this object wins on a shared name, as
		// in getProperty.
		if (parent != null){
			parent.getPropertiesFromThisAndParent(toFill);
		}
		toFill.putAll(contextProperties);
	}

	public void setProperty(String name, String value){
		contextProperties.put(name, value);
	}
	
	private Properties contextProperties = new Properties();


}
