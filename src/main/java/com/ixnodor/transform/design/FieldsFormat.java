/*
 * Groups a header, a data and a trailer DataFormat into one message format owned by a parent
 * message. Each format gets this object as its parent, and lookups, find, diff, validate and
 * modification tracking fan out to all three. getNormalizedFormat lazily builds a
 * NormalizedExternalFormat that wraps the three formats as fixed sections named Header, Data and
 * Trailer. Replacing a format rebuilds those sections if the wrapper already exists, and
 * getRootSection and validate go through that wrapper.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.xml.NamespaceManager;

public class FieldsFormat extends DesignElement implements MessageStructure {

	public static final String FORMAT_OPTION_LOCATION = "Format Option";
	
	/**
     * The Wrapped Object. An instance of {@link NormalizedExternalFormat}
     */
    NormalizedExternalFormat wrappedObject;
    
    /**
     * Plain storage for an XML target namespace, read in this class only by its getter.
     */
    private String XMLTargetNamespace;
    
    NamespaceManager xpathNamespaceManager = new NamespaceManager();

    protected FeatureSet features = new FeatureSet();
	
	public FieldsFormat(String name) {
		this(name,  null, null, null);
	}

	/**
	 * A null argument gets the default format of that kind from the create methods, which
	 * subclasses can override. The wrapped normalized format is not built here but on the first
	 * getNormalizedFormat call.
	 */
	public FieldsFormat(String name, DataFormat hdrFormat, DataFormat recFormat, DataFormat trailerFormat) {

		super(name);

		headerFormat = hdrFormat != null ? hdrFormat : 
			createHeaderFormat();
		dataFormat = recFormat != null ? recFormat : createRecordDataFormat();
		this.trailerFormat = trailerFormat != null ? trailerFormat : 
			createTrailerFormat();

		// Must run after all three fields are assigned, since it sets this object as the parent of
		// each.
		initFormats();

	}

	/**
	 * Returns a Wrapped Object. An instance of {@link NormalizedExternalFormat}
	 */
	public MessageNormalizedFormat getNormalizedFormat(){
		// The wrapper is created once with the parent message's name and this object's parent.
		// Later calls only rename it, so it follows a renamed message without rebuilding its
		// sections.
		String messageName = getMessageName();
		if(wrappedObject == null) {
			wrappedObject = new NormalizedExternalFormat(messageName);
			wrappedObject.setParent(getParent());
			createWrappedSections();
		} else {
			wrappedObject.setName(messageName);
		}
		return wrappedObject;
	}

	public NamespaceManager getXpathNamespaceManager() {
		return xpathNamespaceManager;
	}

	//// Wrapped Object Support
	
	private void createWrappedSections(){
		wrapInSection(wrappedObject,  HEADER_NAME, getHeaderFormat());
		wrapInSection(wrappedObject,  DATA_NAME, getDataFormat());
		wrapInSection(wrappedObject,  TRAILER_NAME, getTrailerFormat());
	}
	
	/**
	 * Only a wrapper that already exists is rebuilt, so before the first getNormalizedFormat call
	 * the setters have nothing to refresh.
	 */
	private void reinitWrappedObject(){
		if(wrappedObject != null){
			wrappedObject.removeAllFields();
			createWrappedSections();
		}
	}

	public boolean isNodeModified() {
		// A modified child marks this node modified as well, and the flag stays set even if that
		// child is later cleared alone; clearModified here resets both levels.
		boolean modified = getHeaderFormat().isNodeModified() 
			|| getDataFormat().isNodeModified() 
			|| getTrailerFormat().isNodeModified();
		if(modified) {
			super.setNodeModified(modified);
		}
	   	return super.isNodeModified();
	}

	public void clearModified(boolean deep) {
		super.clearModified(deep);
		getHeaderFormat().clearModified(deep);
		getDataFormat().clearModified(deep);
		getTrailerFormat().clearModified(deep);
	}

	
	/**
	 * Each section is neither repeating nor optional and is marked as a non-repeating message. The
	 * wrapped format's parent section is reset to null after creating and adding the section, so
	 * any parent section set while wrapping is cleared.
	 */
	private DataFieldSection wrapInSection(DataFormat dataFormat, String name, DataFormat datamessageFormat){
		DataFieldSection section = dataFormat.createSection(name, datamessageFormat);
		section.setRepeating(false);
		section.setOptional(false);
		dataFormat.addSection(section);
		datamessageFormat.setParentSection(null);
		section.setNonRepeatingMessage(true);
		return section;
			
	}
	
	private void initFormats() {
		headerFormat.setParent(this);
		dataFormat.setParent(this);
		trailerFormat.setParent(this);
	}

	/**
	 * Identifies whether the structure itself can be edited.
	 *  
	 */
	public boolean isCustomizable() {
		return true;
	}

	/**
	 * Identifies whether the structure itself can be modified. <br>
	 * <br>
	 * Modification means any one of these {add , delete, modify} a field
	 * definition in the format.
	 * 
	 * @return boolean
	 */
	public boolean isModifiable() {
		return true;
	}

	/**
	 * Identifies whether the structure of this object is Standard (which cannot
	 * be modifiable).
	 * 
	 * @return boolean
	 */
	public boolean isStandardMessage() {
		// Always false in this class because isModifiable returns true; a subclass that overrides
		// isModifiable changes both results.
		return !isModifiable();
	}

	public String getMessageName() {
		// The parent is cast to IMessage, so a parent of another type throws ClassCastException,
		// and having no parent gives an empty name.
		IMessage parentMessage = (IMessage) getParent();
		if (parentMessage != null) {
			return parentMessage.getMessageName();
		} else
			return "";

	}

	public IMessage getMessage() {
		return (IMessage) getParent();
	}


	public DataFormat[] getFormats() {

		return new DataFormat[] { headerFormat, dataFormat, trailerFormat };

	}

	public static final String HEADER_NAME = "Header";

	public static final String DATA_NAME = "Data";

	public static final String TRAILER_NAME = "Trailer";

	protected DataFormat createHeaderFormat() {
		return new HeaderFormat(HEADER_NAME);

	}

	protected DataFormat createRecordDataFormat() {
		return new RecordDataFormat(DATA_NAME);

	}

	protected DataFormat createTrailerFormat() {
		return new TrailerFormat(TRAILER_NAME);
	}
	
	public String getFormatName(DataFormat df) {
		// Compares by identity, so an equal but distinct DataFormat object gets null.
		if (df == getHeaderFormat())
			return HEADER_NAME;
		else 
			if (df == getDataFormat())
				return DATA_NAME;
			else 
				if (df == getTrailerFormat())
					return TRAILER_NAME;		
		return null;
	}

	/**
	 * Returns the name of Format object to be displayed in transformer tree.
	 * Derived class may override this method for more meaningful name.
	 */
	public String getContentName() {
		IDesignElement elm = getParent();
		String name =  "Format";
		// ExternalMessageClass is null when the class was not found at load time, and then the
		// plain name is kept. Example: a parent ExternalMessage named Order yields OrderFormat.
		if (ExternalMessageClass != null && ExternalMessageClass.isInstance(elm)){
			name = elm.getName() + name;
		}
		
		return name;
	}

	/**
	 * Sets the header Format to the given valueobject.
	 */
	public void setHeaderFormat(DataFormat headerFormat) {
		// The new format is re-parented to this object and the wrapper sections are rebuilt; the
		// replaced format's parent link is not touched.
		this.headerFormat = headerFormat;
		headerFormat.setParent(this);
		reinitWrappedObject();
	}

	/**
	 * Returns the header Format
	 */
	public DataFormat getHeaderFormat() {
		return headerFormat;
	}

	/**
	 * Sets the data Format to the given valueObject.
	 */
	public void setDataFormat(DataFormat dataFormat) {
		this.dataFormat = dataFormat;
		dataFormat.setParent(this);
		reinitWrappedObject();
	}

	/**
	 * Returns the data Format
	 */
	public DataFormat getDataFormat() {
		return dataFormat;
	}

	/**
	 * Sets the trailer format to the given valueObject.
	 */
	public void setTrailerFormat(DataFormat trailerFormat) {
		this.trailerFormat = trailerFormat;
		trailerFormat.setParent(this);
		reinitWrappedObject();
	}

	
	/**
	 * Returns the trailer Format
	 */
	public DataFormat getTrailerFormat() {
		return trailerFormat;
	}

	
	// formats are deep nested object.
	private DataFormat headerFormat;

	private DataFormat dataFormat;

	private DataFormat trailerFormat;

	private static final long serialVersionUID = -8087809532704668744L;

	public boolean contains(DataField fld) {
		if (headerFormat.contains(fld) || dataFormat.contains(fld)
				|| trailerFormat.contains(fld)) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean contains(DataField fld, boolean deep) {
		if (headerFormat.contains(fld, deep) || dataFormat.contains(fld, deep)
				|| trailerFormat.contains(fld, deep)) {
			return true;
		} else {
			return false;
		}
	}

	public void validate(ValidationMessageListener messageListener) {
		// getRootSection builds the wrapper if needed, so validating also creates the normalized
		// format. The wrapper root is checked first, then each format's root section and contents
		// in header, data, trailer order.
		getRootSection().validatePlatformSpecificInfo (messageListener);
		headerFormat.getRootSection().validatePlatformSpecificInfo(messageListener);
		headerFormat.validate(messageListener);
		dataFormat.getRootSection().validatePlatformSpecificInfo(messageListener);
		dataFormat.validate(messageListener);
		trailerFormat.getRootSection().validatePlatformSpecificInfo(messageListener);
		trailerFormat.validate(messageListener);
	}

	public DataField getField(String name) {
		// Search order is data, then header, then trailer, so a name present in more than one
		// format resolves to the data format's field.
		DataField iField = dataFormat.getField(name);
		if (iField == null) {
			iField = headerFormat.getField(name);
		}
		if (iField == null) {
			iField = trailerFormat.getField(name);
		}
		return iField;
	}

	public DataField getQualifiedField(String qName) {
		DataField iField = dataFormat.getQualifiedField(qName);
		if (iField == null) {
			iField = headerFormat.getQualifiedField(qName);
		}
		if (iField == null) {
			iField = trailerFormat.getQualifiedField(qName);
		}
		return iField;
	}

	public DataField getQualifiedField(String qName, boolean unmangled) {
		DataField iField = dataFormat.getQualifiedField(qName, unmangled);
		if (iField == null) {
			iField = headerFormat.getQualifiedField(qName, unmangled);
		}
		if (iField == null) {
			iField = trailerFormat.getQualifiedField(qName, unmangled);
		}
		return iField;
	}

	/**
	 * Resolved by name in the static block, and it stays null if the class is missing because the
	 * exception is swallowed.
	 */
	static Class ExternalMessageClass;
	static {
		try {
			ExternalMessageClass = Class.forName("com.ixnodor.transform.design.ExternalMessage");
		} catch (ClassNotFoundException cex) {

		}

	}
	public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
	        headerFormat.find(findProperties, listener);
	        dataFormat.find(findProperties, listener);
	        trailerFormat.find(findProperties, listener);
	}


    /**
     * Compares the header, data and trailer formats with those of the given format.
     */
    public void diff(IDesignElement with,  DiffMessageListener listener) {
        FieldsFormat thisContainer = FieldsFormat.this;
        // The argument must be a FieldsFormat or the cast throws, and each of the three formats is
        // diffed against its counterpart.
        FieldsFormat that = (FieldsFormat) with;
        thisContainer.headerFormat.diff(that.headerFormat, listener);
        thisContainer.dataFormat.diff(that.dataFormat, listener);
        thisContainer.trailerFormat.diff(that.trailerFormat, listener);
    }

    public String getStringFromLocation(Object location){
    	if(location instanceof DataField)
    	  return ((DataField)location).getQualifiedName();
    	else return null;
    }
    
    public Object getLocationFromString(String str) {
        // Inverse of getStringFromLocation. Unlike getQualifiedField, it tries header first, then
        // data, then trailer, and passes true for the unmangled flag.
        DataField fld = this.getHeaderFormat().getQualifiedField(str, true);
        if(fld == null) {
        	fld = this.getDataFormat().getQualifiedField(str, true);
        }
        if (fld == null) {
        	fld = this.getTrailerFormat().getQualifiedField(str, true);
        }
        return fld;
    }
	
	////// XML Format Specific Method
	
	public void setXMLTargetNamespace(String targetNamespace) {
		this.XMLTargetNamespace = targetNamespace;
	}
	
	public String getXMLTargetNamespace() {
		return XMLTargetNamespace;
	}
	
	/**
     * Returns the Root Section object of this message format. For Custom Fixed format, it is Header + Data + Trailer
     * 
     * @return The Root Section.
     */
    public DataFieldSection getRootSection() {
        return getNormalizedFormat().getRootSection();
    }	
    
    public static IMessage getMessage(DataFormat df) {	
	    // Walks to the root format. A normalized root answers directly; otherwise the root's
	    // parent must be a FieldsFormat whose message is returned, and any other root gives null.
	    DataFormat rootFormat = df.getRootFormat();
	    if (rootFormat instanceof MessageNormalizedFormat) {
	    	MessageNormalizedFormat nf = (MessageNormalizedFormat)rootFormat;
	    	return nf.getMessage();
	    } else {
	        IDesignElement parent = rootFormat.getParent();
	        if(parent instanceof FieldsFormat) {
	            FieldsFormat f = (FieldsFormat)parent;
	            return f.getMessage();
	        }
	    }
	    return null;
 	}

	/**
	 * @param features the features to set
	 */
	public void setFeatures(FeatureSet features) {
		this.features = features;
	}

	/**
	 * @return the features
	 */
	public FeatureSet getFeatures() {
		return features;
	}

}
