/*
 * Holds a mapping from a source message format to a destination message format, with a rule name,
 * description, version and namespace. Setting either format or running init0 calls prepareMapping.
 * That method creates the mapping rules and validation rules once both formats are present and
 * rebuilds each only when it no longer points at the current formats. The two rule objects are
 * this element's children, and validation checks only the rule name.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.Version;

public class NormalizedObjectMappingFormat  extends AbstractInternalMessageChild {
	
	/**
	 * Label used both in name validation and in diff output.
	 */
	public static final String TRANSFORMATION_NAME = "Name"; 

	private MessageNormalizedFormat srcFormat;
	private MessageNormalizedFormat destinationFormat;
	private NormalizedObjectMappingRules mappingRules;
	private ValidationRules validationRules;
	private String ruleName;
	private String description;
	private Version version;
	private String namespace;

    private static final long serialVersionUID = 5053794282503566307L;

	public NormalizedObjectMappingFormat() {
		super("InternalMessageMapping");
		// Gives the element the name "InternalMessageMapping [dummy]".
		setRuleName("dummy");
	}
	
	public NormalizedObjectMappingFormat(String rulename, MessageNormalizedFormat srcFormat,
			MessageNormalizedFormat destinationFormat) {
		super("InternalMessageMapping");
		// Fields are assigned directly, so no rules exist until prepareMapping runs, for example
		// through init0 or a setter.
		this.srcFormat = srcFormat;
		this.destinationFormat = destinationFormat;
		setRuleName(rulename);
	}
	
	
	
	public void setSourceFormat(MessageNormalizedFormat srcFormat) {
		this.srcFormat = srcFormat;
		prepareMapping();
	}
	public MessageNormalizedFormat getSourceFormat() {
		return srcFormat;
	}

	public String getContentName() {
	    return getRuleName();
	}
	
	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	
	public Version getVersion() {
		// A missing version defaults to "1.0" on first read and is stored from then on.
		if(version == null) {
			version = new Version("1.0");
		}
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public void setDestinationFormat(MessageNormalizedFormat destinationFormat) {
		this.destinationFormat = destinationFormat;
		prepareMapping();
	}
	public MessageNormalizedFormat getDestinationFormat() {
		return destinationFormat;
	}
	
	public String getRuleName() {
		return ruleName;
	}
	public void setRuleName(String rulename) {
		// A null name keeps the previous rule name, but the element name is still rebuilt; "Order"
		// gives "InternalMessageMapping [Order]".
		if(rulename != null)
			this.ruleName = rulename;
		setName("InternalMessageMapping" + " [" + this.ruleName + "]");
	}
    public String getChildElementSuffix() {
        return "InternalMessageMapping" + " [" + this.ruleName + "]";
    }
	
	public String getDescription() {
		return this.description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	public void validate(ValidationMessageListener listener) {
		ValidationHelper.checkValidServiceName(this.ruleName, listener, "InternalMessageMapping name", null, TRANSFORMATION_NAME);
	}
	@Override
    public void init0() {
		prepareMapping();
	}
	
	
	public void prepareMapping() {
		if((srcFormat != null) && (destinationFormat != null)) {
			// References are compared by identity. A rebuilt rules object replaces the old one
			// together with its content.
			if((mappingRules == null) || 
					(mappingRules.getSourceElement() != srcFormat) || 
					(mappingRules.getDestinationElement() != destinationFormat)) {
				mappingRules = new NormalizedObjectMappingRules("Mapping Rules", srcFormat, destinationFormat);
			}
			// Validation rules depend only on the source format, so changing only the destination
			// keeps them.
			if((validationRules == null) || 
					(validationRules.getDataFormat() != srcFormat)) {
				validationRules = new NormalizedObjectValidationRules("Validation Rules", srcFormat);
			}
		}
	}
	
	public NormalizedObjectMappingRules getMappingRules() {
		return mappingRules;
	}
	
	public ValidationRules getValidationRules() {
		return validationRules;
	}
	public MessageNormalizedFormat getSourceNormalizedFormat() {
		return srcFormat;
	}
	public MessageNormalizedFormat getDestinationNormalizedFormat() {
		return destinationFormat;
	}
   
    /**
     * @see com.ixnodor.transform.design.IDesignElement#getChildCount()
     */
    public int getChildCount() {
    	// Both rule objects are created in the same prepareMapping branch, so when mapping rules
    	// exist the validation rules exist too.
    	if(mappingRules == null)
    		return 0;
        return 2;
    }

    /**
     * @see com.ixnodor.transform.design.IDesignElement#getChild(int)
     */
    public IDesignElement getChild(int index) {
    	// Index 0 is the validation rules and index 1 the mapping rules. Any other index gives
    	// null.
    	switch(index) {
    	case 0:
    		return validationRules;
    	case 1:
    		return mappingRules;
    	}
    	return null;
    	
    }

	/**
	 * Only the rule name and description are compared; the cast requires the same class.
	 */
	public void diff(IDesignElement with, DiffMessageListener listener) {
		NormalizedObjectMappingFormat other = (NormalizedObjectMappingFormat)with;
		
    	DiffHelper.diffString(this.getRuleName(), other.getRuleName(), null, null, TRANSFORMATION_NAME, listener, false);
        DiffHelper.diffString(this.getDescription(), other.getDescription(), null, null, "Description", listener, false);

	}

	
}
