/*
 * Represents a property set as a DataObject with one section, Property, whose elements each hold a
 * name string and a value string. Objects come from createProperties or from a classpath
 * properties file read through java.util.Properties. getProperty and setProperty then look
 * elements up by their name field, which the section indexes when the object is built.
 */
package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectSectionImpl;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.SectionMetaInfoImpl;
import com.ixnodor.transform.runtime.SimpleGenericDataObject;
import com.ixnodor.transform.runtime.TransformException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyFunctions {
	public static final String VALUE = "value";
	public static final String NAME = "name";
	public static final String PROPERTY = "Property";
	public static final String PROPERTIES = "Properties";
	
	
	/**
	 * creates an empty properties object
	 */
	public static DataObject createProperties() {
		return createPropertiesObject();
	}
	
	public static DataObject loadPropertiesFromResource(String resource)
			throws TransformException {
		DataObject propertiesObj = createPropertiesObject();
		loadPropertiesFromResource(resource, propertiesObj);
		return propertiesObj;
	}
	
	/**
	 * Without a leading slash, Class.getResourceAsStream resolves the path relative to the package
	 * of UtilFunctions, so one is added to search from the classpath root. A missing resource
	 * yields a null stream and leaves the object unchanged, with no error. Each entry is appended
	 * as a new element; unlike setProperty, an element with the same name is not updated.
	 */
	public static void loadPropertiesFromResource(String resource,
			DataObject propertiesObj) throws TransformException {
		if (!resource.startsWith("/"))
			resource = "/" + resource;
		DataObjectSection propObjSection = propertiesObj.getSection(PROPERTY);
		try (InputStream inputStream = UtilFunctions.class.getResourceAsStream(resource)) {
			if (inputStream != null) {
				Properties properties = new Properties();
				properties.load(inputStream);
				for (java.util.Map.Entry<Object, Object> mapEntry : properties
						.entrySet()) {
					String name = (String) mapEntry.getKey();
					String value = (String) mapEntry.getValue();
					addProperty(propObjSection, name, value);
				}
			}
		}
		catch (IOException e) {
			throw new TransformException("Error loading resource file " + resource, e);
		}
	}

	
	private static void addProperty(DataObjectSection propObjSection,
			String name, String value) {
		// Positions 0 and 1 follow the order of property_fields: name first, then value.
		DataObject propObj = propObjSection.createElement();
		propObj.setField(0, name);
		propObj.setField(1, value);
		propObjSection.addElement(propObj);		
	}
	
	/**
	 * gets the property value, or an empty string if it is not set
	 * 
	 * @param name
	 */
	public static String getProperty(DataObject propertiesObj,
			String name) {
		DataObjectSectionImpl sec = (DataObjectSectionImpl) propertiesObj
		.getSection(PROPERTY);
		DataObject propObj = sec.findElementWithValue(NAME, name);
		if (propObj != null) {
			return (String)propObj.getField(VALUE);
		}
		// An absent property and one whose value is empty both give the empty string.
		return "";
	}

	/**
	 * sets the property value
	 * 
	 * @param name
	 * @param value
	 */
	public static void setProperty(DataObject propertiesObj, String name,
			String value) {
		DataObjectSectionImpl sec = (DataObjectSectionImpl) propertiesObj
		.getSection(PROPERTY);
		// Updates the matching element in place; a new element is appended only when no element
		// has this name.
		DataObject propObj = sec.findElementWithValue(NAME, name);
		if (propObj != null) {
			propObj.setField(VALUE, value);
		}
		else {
			addProperty(sec, name, value);	
		}
	}	
	
	private static PropertiesGenericDataObject createPropertiesObject() {
		return new PropertiesGenericDataObject();
	}
	
	/**
	 * Builds the Properties metadata with a single section field whose elements use
	 * propertyMetaInfo, and indexes that section by name. createSectionElement ignores the section
	 * index and always returns a name/value object, which createElement in addProperty relies on.
	 */
	static class PropertiesGenericDataObject extends SimpleGenericDataObject {
		PropertiesGenericDataObject() {
			super(new DataObjectMetaInfoImpl("Properties",
					new FieldMetaInfo[] { new SectionMetaInfoImpl(propertyMetaInfo,
							"Property") }));
			DataObjectSectionImpl section = (DataObjectSectionImpl) getSection(PROPERTY);
			section.createIndex(NAME);
		}
		
		@Override
		public com.ixnodor.transform.runtime.DataObject createSectionElement(
				int secIndex, DataObjectSection dataObjectSection)
				throws FieldNotFoundException {
			return new SimpleGenericDataObject(propertyMetaInfo);
		}
	}
	
	/**
	 * This order fixes the field indices, name at 0 and value at 1, and matches property_types.
	 */
	private static final String[] property_fields = new String[] { NAME,
		VALUE };
	
	private static final DesignerType[] property_types = new DesignerType[] {
		DesignerType.DESIGNER_STRING_TYPE, DesignerType.DESIGNER_STRING_TYPE };
	
	private static DataObjectMetaInfo propertyMetaInfo = new DataObjectMetaInfoImpl(
			property_fields, property_types);

}
