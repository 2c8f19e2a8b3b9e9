package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.PropertyCollection;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * WAR build options, stored as a map under the keys "custom-folder" and "additional-jars".
 */
public class WAROptions implements PropertyCollection, Serializable {
	private static final String CUSTOM_FOLDER = "custom-folder";
	private static final String ADDITIONAL_JARS = "additional-jars";

	String customWARFolder;
	String additionalJars;
	
	/**
	 * Returns the customWARFolder.
	 * 
	 * @return String
	 */
	public String getCustomWARFolder() {
		return customWARFolder;
	}

	/**
	 * Sets the customWARFolder.
	 * 
	 * @param customWARFolder The customWARFolder to set
	 */
	public void setCustomWARFolder(String customWARFolder) {
		this.customWARFolder = customWARFolder;
	}

	/**
	 * Returns the additionalJars.
	 * 
	 * @return String
	 */
	public String getAdditionalJars() {
		return additionalJars;
	}

	/**
	 * Sets the additionalJars.
	 * 
	 * @param additionalJars The additionalJars to set
	 */
	public void setAdditionalJars(String additionalJars) {
		this.additionalJars = additionalJars;
	}

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.design.PropertyCollection#getAsProperties()
	 */
	public Map getAsProperties() {
		// Null values are put into the map as they are.
		Map propertiesMap = new HashMap();
		propertiesMap.put(CUSTOM_FOLDER, getCustomWARFolder());
		propertiesMap.put(ADDITIONAL_JARS, additionalJars);

		return propertiesMap;
	}

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.design.PropertyCollection#setAsProperties(java.util.Map)
	 */
	public void setAsProperties(Map propertiesMap) {
		// A null map leaves both options unchanged. A missing key sets its option to null.
		if (propertiesMap != null) {
			setCustomWARFolder((String) propertiesMap.get(CUSTOM_FOLDER));
			setAdditionalJars((String) propertiesMap.get(ADDITIONAL_JARS));
		}
	}
	

}
