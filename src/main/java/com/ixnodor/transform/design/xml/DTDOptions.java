/*
 * Collects the settings used to build a DTD or XSD tree. These include which schema file to use,
 * validation and namespace flags, model reduction, type mappings and substitutions, custom string
 * properties, and a ModeProperties object naming the root, header, trailer, record and body
 * elements. The root, record, header, trailer and optional-flag queries all pass straight through
 * to modeProperties. reverseEngineerFromDTD parses a DTD, and reverseEngineerTags then copies the
 * element names the parser reports into modeProperties. clone gives the copy its own
 * modeProperties and typeMappings.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.input.xml.NameInfo;
import com.ixnodor.transform.design.input.xml.dtd.DTDParser;
import com.ixnodor.transform.design.input.xml.dtd.Element;

import java.io.File;
import java.util.Properties;

/**
 * Options for constructing the DTD tree.
 */
public class DTDOptions implements Cloneable{
  /**
   * The DTD is on by default with an empty name. isUseSchema and getSchemaFileName test the DTD
   * flag before the XSD flag, so the DTD wins when both are set.
   */
  boolean useSpecifiedDTD = true;	
  String dtdName ="";

  boolean useSpecifiedXSD = false;
  String xsdName = "";
  
  ModeProperties modeProperties = new BatchModeProperties();

  /**
   * getBodyElement casts modeProperties to BatchModeProperties whenever this flag is true.
   * setBatchMode and setModeProperties change the flag and the object independently of each other.
   */
  boolean batchMode = true; //If batchMode is true then modeProperties variable will point to a  BatchModeProperties object.

  /**
   * Starts true and is cleared by reverseEngineerTags once element names come from a parsed DTD.
   */
  boolean oldOption = true;
  boolean ignoreFixedAttributes = false;
  boolean ignoreFixedElements = false;
  boolean validate;
  boolean validateWithSchema;
  boolean namespaceAware = true;
  boolean ignoreUnrecognizedTopLevelElement;
  boolean removeDefaultTypeInfo;
  boolean enableExternalEntities = false;
  ModelReductionOptions modelReductionOptions = new ModelReductionOptions();
  TypeMappings typeMappings = new TypeMappings();
  TypeSubstitutions typeSubstitutions = new TypeSubstitutions();

  /** Stores the custom properties of the XMLExternalMessage. */
	Properties properties = new Properties();

	/**
	 * Set the specified property to the specified value.
	 * 
	 * @param property
	 *            property name
	 * @param value
	 *            propert value
	 * @see #getProperty
	 */
	public void setProperty(String property, String value) {
		properties.setProperty(property, value);
	}

	/**
	 * Get the value of the specified property.
	 * 
	 * @param property
	 *            property name
	 * @return String property value
	 * @see #setProperty
	 */
	public String getProperty(String property) {
		// Returns null for a property that was never set; no default value is applied.
		String value = properties.getProperty(property);
		return value;
	}

	/**
	 * Clear the properties stored in this object.
	 * 
	 * @see #setProperty
	 * @see #getProperty
	 */
	public void clearProperties() {
		properties.clear();
	}

	/**
	 * Returns the java.util.Properties object that stores the custom
	 * properties.
	 * 
	 * @return the java.util.Properties object that stores the custom
	 *         properties.
	 */
	public Properties getProperties() {
		// The live Properties object is returned, so changes made through it act on these options
		// directly.
		return properties;
	}

  public void setUseSpecifiedDTD(boolean useSpecifiedDTD)
  {
    this.useSpecifiedDTD = useSpecifiedDTD;
  }
  public boolean isUseSpecifiedDTD()
  {
    return useSpecifiedDTD ;
  }

	public boolean isUseSpecifiedXSD() {
		return useSpecifiedXSD;
	}


	public void setUseSpecifiedXSD(boolean useSpecifiedXSD) {
		this.useSpecifiedXSD = useSpecifiedXSD;
	}
	
	public boolean isUseSchema(){
		// True as soon as either the DTD flag or the XSD flag is set.
		if (!useSpecifiedDTD && !useSpecifiedXSD)
			return false;
		else 
			return true;
	}
	
	public String getSchemaFileName() {
		// With both flags true the DTD name is returned; with both false the result is null.
		if (isUseSpecifiedDTD())
			return getDTDName();
		else if (isUseSpecifiedXSD())
			return getXSDName();
		else
			return null;
	}
  
  
  public boolean isValidate() {
	return validate;
}

public void setValidate(boolean validate) {
	this.validate = validate;
}

public boolean isValidateWithSchema() {
	return validateWithSchema;
}

public void setValidateWithSchema(boolean validateWithSchema) {
	this.validateWithSchema = validateWithSchema;
}

public boolean isNamespaceAware() {
	return namespaceAware;
}

public void setNamespaceAware(boolean namespaceAware) {
	this.namespaceAware = namespaceAware;
}

public boolean isIgnoreUnrecognizedTopLevelElement() {
	return ignoreUnrecognizedTopLevelElement;
}

public void setIgnoreUnrecognizedTopLevelElement(boolean ignoreUnrecognizedTopLevelElement) {
	this.ignoreUnrecognizedTopLevelElement = ignoreUnrecognizedTopLevelElement;
}

public boolean isRemoveDefaultTypeInfo() {
	return removeDefaultTypeInfo;
}

public void setRemoveDefaultTypeInfo(boolean removeDefaultTypeInfo) {
	this.removeDefaultTypeInfo = removeDefaultTypeInfo;
}

public boolean isEnableExternalEntities() {
	return enableExternalEntities;
}

public void setEnableExternalEntities(boolean enableExternalEntities) {
	this.enableExternalEntities = enableExternalEntities;
}

public ModelReductionOptions getModelReductionOptions() {
	return modelReductionOptions;
}

public void setModelReductionOptions(ModelReductionOptions modelReductionOptions) {
	this.modelReductionOptions = modelReductionOptions;
}

public void setDTDName(String dtdName) {
    this.dtdName = dtdName;
  }
  public String getDTDName() {
    return dtdName;
  }


public String getXSDName() {
	return xsdName;
}

public void setXSDName(String xsdName) {
	this.xsdName = xsdName;
}

public boolean isIgnoreFixedAttributes() {
	return ignoreFixedAttributes;
}

public void setIgnoreFixedAttributes(boolean ignoreFixedAttributes) {
	this.ignoreFixedAttributes = ignoreFixedAttributes;
} 

public boolean isIgnoreFixedElements() {
	return ignoreFixedElements;
}

public void setIgnoreFixedElements(boolean ignoreFixedElements) {
	this.ignoreFixedElements = ignoreFixedElements;
}

 public void setBatchMode(boolean batchMode) {
    this.batchMode = batchMode;
  }
  public boolean isBatchMode() {
    return batchMode;
  }
  public ModeProperties getModeProperties() {
	return modeProperties;
}

public void setModeProperties(ModeProperties modeProperties) {
	this.modeProperties = modeProperties;
}
  
  public TypeMappings getTypeMappings() {
	return typeMappings;
}

public TypeSubstitutions getTypeSubstitutions() {
	return typeSubstitutions;
}

/**
 * super.clone copies every field shallowly. modeProperties and typeMappings are then replaced by
 * their own clones, while typeSubstitutions, modelReductionOptions and properties remain shared
 * with the original.
 */
public Object clone()	    
  {
    try
    {
      DTDOptions clonedObj = (DTDOptions) super.clone();
      clonedObj.modeProperties = (ModeProperties) this.modeProperties.clone();
      clonedObj.typeMappings = (TypeMappings) this.typeMappings.clone();
      return clonedObj;
    }
    catch (CloneNotSupportedException e)
    {
      // Cannot be reached because the class implements Cloneable, so the checked exception is
      // turned into an error.
      throw new InternalError();
    }
     
  }
  public NameInfo getRootElement() {
	  return modeProperties.getRootElement();
  }
  
  public void setRootElement(NameInfo rootElementName)
  {
	  modeProperties.setRootElement(rootElementName);
  }  
  public NameInfo getRecordElement()
  {
	  return modeProperties.getRecordElement();
  }
  public NameInfo getHeaderElement() {
	return modeProperties.getHeaderElement();
}

public NameInfo getTrailerElement() {
	return modeProperties.getTrailerElement();
}

public String toString() {
    // Only the DTD flag, DTD name, batch flag and mode properties are reported; XSD and validation
    // settings are left out.
    String toRet = "Use Specified DTD = " + useSpecifiedDTD + "\r\n";
    toRet += "DTD Name = " + dtdName + "\r\n";
    toRet += "Batch Mode = " + batchMode + "\r\n";
    toRet += modeProperties    + "\r\n";
    return toRet;
  }
  
  public boolean isOldOption() {
    return oldOption;
  }
  public void setOldOption(boolean oldOption) {
    this.oldOption = oldOption;
  }
  public NameInfo getBodyElement()
  {
	  // Returns null outside batch mode. In batch mode, modeProperties must be a
	  // BatchModeProperties or the cast throws ClassCastException.
	  if (isBatchMode())
	  	return ((BatchModeProperties)modeProperties).getBodyElement();
	  else
	 	return null;
  }
	/**
	 * Static synchronized, so calls lock on the class and run one at a time. A null newDtd only
	 * turns the DTD flag off and leaves the element names untouched.
	 */
	public static synchronized void reverseEngineerFromDTD(
			DTDOptions dtdOptions, String newDtd) throws Exception {
		dtdOptions.setUseSpecifiedDTD(newDtd != null);

		if (newDtd != null) {
			dtdOptions.setDTDName(newDtd);
			DTDParser parser = new DTDParser();
			parser.setIgnoreFixedAttributes(dtdOptions.isIgnoreFixedAttributes());
			parser.setIgnoreFixedElements(dtdOptions.isIgnoreFixedElements());
			
			parser.parse(newDtd);
      // The steps run in a fixed order: the fixed-attribute and fixed-element options are set,
      // then parse, then prepareMode with the batch flag, and only then are the header, record,
      // trailer and body read back from the parser.
      parser.prepareMode(dtdOptions.isBatchMode());
		  reverseEngineerTags(dtdOptions, parser);
		}

	}
  public static void reverseEngineerTags(DTDOptions dtdOptions, DTDParser parser)
  {
    // A null header or trailer clears the stored name. Root and record are dereferenced without
    // checks, so the parser must supply both.
    Element header = parser.getHeader();
    Element record = parser.getRecord();
    Element trailer = parser.getTrailer();
    
    dtdOptions.getModeProperties().setHeaderElement(
    header != null
            ? NameInfo.valueOf(header.getName())
            : null);
    dtdOptions.getModeProperties().setTrailerElement(
    trailer != null
            ? NameInfo.valueOf(trailer.getName())
            : null);
    dtdOptions.getModeProperties().setRootElement(NameInfo.valueOf(parser.getRoot().getName()));

    String fileRecordTagName = record.getName();
    // A missing body gives a null name, which is still passed to NameInfo.valueOf.
    String bodyTagName = (parser.getBody() != null) ?  parser.getBody().getName() : null;
    
    // The cast is made whatever the batchMode flag says, so modeProperties must be a
    // BatchModeProperties here, as it is by default.
    BatchModeProperties bmp = (BatchModeProperties)dtdOptions.getModeProperties();
    bmp.setSeparateBodyElement(true); //all separation type have body elements
    bmp.setRecordElement(NameInfo.valueOf(fileRecordTagName));
    bmp.setBodyElement(NameInfo.valueOf(bodyTagName));
   
    dtdOptions.setOldOption(false); // now we are using the new style option 
  }
  
 
  public void fixRelativePath(String cartridgeDirectory)
  {
  	// A relative name is resolved against cartridgeDirectory. For example, "po.dtd" with "/carts"
  	// becomes "/carts/po.dtd". Absolute and null names are left as they are.
  	if (getDTDName() != null && !(new File(getDTDName())).isAbsolute()){
  		setDTDName((new File(cartridgeDirectory, getDTDName())).getAbsolutePath());
  	}
  	if (getXSDName() != null && !(new File(getXSDName())).isAbsolute()) {
		setXSDName((new File(cartridgeDirectory, getXSDName()))
			.getAbsolutePath());
	}
  }
  
  public boolean isHeaderOptional() {
      return modeProperties.isHeaderOptional();
  }
  
  public boolean isRecordOptional() {
	  return modeProperties.isRecordOptional();
  }

  public boolean isTrailerOptional() {
      return modeProperties.isTrailerOptional();
  }
}
