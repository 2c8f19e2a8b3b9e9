/*
 * Holds the destination directory and include-dependencies flag for generic application output.
 * Both are converted to and from a string map keyed "target-dir" and "include-dependencies".
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.PropertyCollection;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class GenericApplicationOptions implements PropertyCollection, Serializable  {

	String destinationDir = null; 
	boolean includeDependencies;
	
	private static final String TARGET_DIR = "target-dir";
	private static final String INCLUDE_DEPENDENCIES = "include-dependencies";
	
	public GenericApplicationOptions(){}
	
	public String getDestinationDir() {
		return destinationDir;
	}
	
	public void setDestinationDir(String destinationDir) {
		this.destinationDir = destinationDir;
	}
	
	public boolean isIncludeDependencies() {
		return includeDependencies;
	}
	
	public void setIncludeDependencies(boolean includeDependencies) {
		this.includeDependencies = includeDependencies;
	}
	
	public Map getAsProperties() {
		 // A new map is built on each call, so changes to the returned map do not affect these
		 // options.
		 Map propertiesMap = new HashMap(); 
		 propertiesMap.put(TARGET_DIR, getDestinationDir());
		 propertiesMap.put(INCLUDE_DEPENDENCIES, String.valueOf(isIncludeDependencies()));
		return propertiesMap;
	}
	
	public  void setAsProperties(Map propertiesMap){
		// A null map leaves the options unchanged. A map missing either key sets the destination
		// to null and the flag to false, because Boolean.valueOf returns false for a null string.
		if(propertiesMap != null){
			String destinationDir = (String)propertiesMap.get(TARGET_DIR);
			setDestinationDir(destinationDir);
			setIncludeDependencies(Boolean.valueOf((String)propertiesMap.get(INCLUDE_DEPENDENCIES)));
		}
	}
}
