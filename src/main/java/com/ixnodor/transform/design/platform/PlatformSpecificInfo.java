/*
 * Base class for per-platform settings attached to a design element, each tagged with a platform
 * name fixed at construction. It keeps a platform-specific name and type and moves them to and
 * from a property map under the "name" and "type" keys. Subclasses extend setProperties and
 * getProperties by calling these first, and they supply createDefault and validate. The static
 * helpers let subclasses read booleans and ints that may be stored as boxed values or as strings.
 */
package com.ixnodor.transform.design.platform;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;

import java.io.Serializable;
import java.util.Map;

/**
 * The abstract class for platform specific info.
 */
public abstract class PlatformSpecificInfo implements Serializable {
    public static final String PLATFORM_SPECIFIC_NAME = "name";
    public static final String PLATFORM_SPECIFIC_TYPE = "type";
	private String platformName;
	private String platformSpecificName;
	private String platformSpecificType;
	private static final long serialVersionUID = 4582983798964634778L;
	
	public PlatformSpecificInfo(String platformName) {
		this.platformName = platformName;
	}
	public PlatformSpecificInfo(String platformName,
			String platformSpecificName, String platformSpecificType) {
		this.platformName = platformName;
		this.platformSpecificName = platformSpecificName;
		this.platformSpecificType = platformSpecificType;
	}

	public abstract void createDefault(DataField fld);
	/**
	 * Returns the platformName.
	 * @return String
	 */
	public String getPlatformName() {
		return platformName;
	}

	/**
	 * Gets the platformSpecificName
	 * @return Returns a String
	 */
	public String getPlatformSpecificName() {
		return platformSpecificName;
	}

	/**
	 * Gets the platformSpecificType
	 * @return Returns a String
	 */
	public String getPlatformSpecificType() {
		return platformSpecificType;
	}

	/**
	 * Sets the platformSpecificName
	 * @param platformSpecificName The platformSpecificName to set
	 */
	public void setPlatformSpecificName(String platformSpecificName) {
		this.platformSpecificName = platformSpecificName;
	}

	/**
	 * Sets the platformSpecificType
	 * @param platformSpecificType The platformSpecificType to set
	 */
	public void setPlatformSpecificType(String platformSpecificType) {
		this.platformSpecificType = platformSpecificType;
	}
	
	public void setProperties(Map props) {
		// Absent keys set the name and type to null, overwriting any earlier values.
		platformSpecificName =(String) props.get(PLATFORM_SPECIFIC_NAME);
		platformSpecificType =(String) props.get(PLATFORM_SPECIFIC_TYPE);
	}

	public void getProperties(Map props) {
		props.put(PLATFORM_SPECIFIC_NAME, platformSpecificName);
		props.put(PLATFORM_SPECIFIC_TYPE, platformSpecificType);
	}

	/**
	 * Default adds nothing. Subclasses may add properties here.
	 */
	public void getRenderProperties(Map props) {
	}
	protected static final void putBooleanProperty(Map props,String propName, boolean value) {
		// The value is stored as an autoboxed Boolean, which getBooleanProperty reads back
		// directly.
		props.put(propName, value);
	}
	/**
	 * Boolean.TRUE gives true, and "true" gives true. "TRUE" or "yes" give false because the match
	 * is exact. null or any other type gives defValue.
	 */
	protected static final boolean getBooleanProperty(Map props,String propName, boolean defValue) {
		Object propValue = props.get(propName);
		if(propValue instanceof Boolean) {
			return ((Boolean)propValue).booleanValue();
		} else if(propValue instanceof String) {
			return propValue.equals("true");
		}
		return defValue;
	}

	/**
	 * Integer 5 gives 5, and "42" gives 42. A non-numeric string throws NumberFormatException.
	 * null or another type, such as Long, gives defValue.
	 */
	protected static final int getIntProperty(Map props,String propName, int defValue) {
		Object propValue = props.get(propName);
		if(propValue instanceof Integer) {
			return ((Integer)propValue).intValue();
		} else if(propValue instanceof String) {
			return Integer.parseInt((String)propValue);
		}
		return defValue;
	}

	/**
	 * Default reports no differences. Subclasses compare their own settings.
	 */
	public void diff(PlatformSpecificInfo other,Object location1,Object location2,DiffMessageListener listener) {
		
	}

	public abstract void validate(PlatformInfoProvider provider, ValidationMessageListener listener);
}
