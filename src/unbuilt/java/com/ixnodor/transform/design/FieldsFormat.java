/*
 * Groups a message's header, data and trailer DataFormats. The constructors give each format this
 * element as parent, so the static getMessage can climb from a format to its message. The three
 * formats are also exposed as one NormalizedExternalFormat, built lazily by getNormalizedFormat.
 * That wrapper holds each format as a non-repeating, non-optional section, in header, data,
 * trailer order. Replacing a format through a setter rebuilds those sections if the wrapper
 * already exists. Field lookups, search, validation, modified-tracking and diff fan out to all
 * three formats. Diff also compares the wrapper's root section, the target namespace and the XPath
 * namespace manager.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.xml.NamespaceManager;

/**
 * Holds the header, data and trailer formats of a message.
 * 
 */
public class FieldsFormat extends DesignElement implements MessageStructure {
    public static final String FORMAT_OPTION_LOCATION = "Format Option";
    /**
     * Name used by the no-argument constructor.
     */
    protected static final String EXTERNAL_FORMAT = "External Format";
    
    /**
     * XPath namespace bindings; compared against the other side in diff.
     */
    NamespaceManager xpathNamespaceManager = new NamespaceManager();
    
    protected FeatureSet features = new FeatureSet();
    private String XMLTargetNamespace;
    private DataFormat headerFormat;
    private DataFormat dataFormat;
    private DataFormat trailerFormat;

    private static final long serialVersionUID = -8087809532704668744L;

    public static final String HEADER_NAME = "Header";
    public static final String DATA_NAME = "Data";
    public static final String TRAILER_NAME = "Trailer";
    
    /**
     * This is the normalized format. It wraps the header, data and
     * trailer formats as sections of a single format object.
     */
    NormalizedExternalFormat wrappedObject;
    
    public FieldsFormat() {
        this(EXTERNAL_FORMAT);
    }
    
    /**
     * The formats come from the protected create methods, which a subclass may override. Because
     * they run inside this constructor, an override runs before the subclass's own fields are
     * initialised.
     */
    public FieldsFormat(String name) {
        super(name);
        this.headerFormat = createHeaderFormat();
        this.dataFormat = createRecordDataFormat();
        this.trailerFormat = createTrailerFormat();
        initFormats();
    }
    
    /**
     * A null argument is replaced by the default format from the matching create method, so all
     * three formats are always non-null after construction.
     */
    public FieldsFormat(String name, DataFormat headerFormat, DataFormat dataFormat, DataFormat trailerFormat) {
        super(name);
        this.headerFormat = headerFormat != null ? headerFormat : createHeaderFormat();
        this.dataFormat = dataFormat != null ? dataFormat : createRecordDataFormat();
        this.trailerFormat = trailerFormat != null ? trailerFormat : createTrailerFormat();
        initFormats();
    }

    public MessageNormalizedFormat getNormalizedFormat() {
        // The name is read on every call, so a renamed parent message is reflected in the
        // wrapper's name.
        String messageName = getMessageName();
        if (wrappedObject == null) {
            // First call only. The wrapper's parent is this element's parent, the message, not
            // this FieldsFormat.
            wrappedObject = new NormalizedExternalFormat(messageName);
            wrappedObject.setParent(getParent());
            // Sections are built only here and in reinitWrappedObject, never on the rename path.
            createWrappedSections();
        }
        else {
            wrappedObject.setName(messageName);
        }
        return wrappedObject;
    }
    
    public NamespaceManager getXpathNamespaceManager() {
        return xpathNamespaceManager;
    }
    
    private void createWrappedSections() {
        wrapInSection(wrappedObject, FieldsFormat.HEADER_NAME, getHeaderFormat());
        wrapInSection(wrappedObject, FieldsFormat.DATA_NAME, getDataFormat());
        wrapInSection(wrappedObject, FieldsFormat.TRAILER_NAME, getTrailerFormat());
    }
    
    /**
     * No effect before the wrapper exists; it then picks up the current formats when first built.
     */
    private void reinitWrappedObject() {
        if (wrappedObject != null) {
            wrappedObject.removeAllFields();
            createWrappedSections();
        }
    }
    
    /**
     * The modified flag is sticky: if any of the three formats reports a change, this element's
     * own flag is set to true. Only clearModified sets it back to false.
     */
    public boolean isNodeModified() {
        boolean formatModified = false;

        formatModified = getHeaderFormat().isNodeModified() || 
        getDataFormat().isNodeModified() || 
        getTrailerFormat().isNodeModified();
        
        if (formatModified) {
            super.setNodeModified(formatModified);
        }
        return super.isNodeModified();
    }
    
    /**
     * Clears this element and all three formats, so isNodeModified returns false afterwards until
     * a format changes again.
     */
    public void clearModified(boolean includeChildren) {
        super.clearModified(includeChildren);
        getHeaderFormat().clearModified(includeChildren);
        getDataFormat().clearModified(includeChildren);
        getTrailerFormat().clearModified(includeChildren);
    }
    
    /**
     * Each wrapped section is fixed as non-repeating and non-optional and added to the root in
     * call order. After wrapping, the format's parent section is set back to null.
     */
    private DataFieldSection wrapInSection(DataFormat root, String name, DataFormat dataFormat) {
        DataFieldSection section = root.createSection(name, dataFormat);
        section.setRepeating(false);
        section.setOptional(false);
        root.addSection(section);
        dataFormat.setParentSection(null);
        
        // indicates that this  section exists only as  part
        // of a non-repeating message.
        section.setNonRepeatingMessage(true);
        return section;
    }
    /**
     * Setting each format's parent lets the static getMessage(DataFormat) reach the message
     * through this element.
     */
    private void initFormats() {
        headerFormat.setParent(this);
        dataFormat.setParent(this);
        trailerFormat.setParent(this);
    }

    public boolean isCustomizable() {
        return true;
    }

    public boolean isModifiable() {
        return true;
    }

    /**
     * False here because isModifiable returns true; a subclass that overrides isModifiable changes
     * this too.
     */
    public boolean isStandardMessage() {
        return !isModifiable();
    }

    /**
     * Retrieves the name of the message that is parent of this collection
     * of fields and formats.
     * 
     * @return the name of the parent Message.
     */
    public String getMessageName() {
        // The parent is cast to IMessage, so a parent of another type throws ClassCastException.
        // With no parent the name is "".
        IMessage message = (IMessage) getParent();
        if (message != null) {
            return message.getMessageName();
        }
        return "";
    }    

    /**
     * Retrieves the format object's parent message
     */
    public IMessage getMessage() {
        return (IMessage)getParent();
    }
    
    public DataFormat[] getFormats() {
        // A new array on each call, always in header, data, trailer order.
        return new DataFormat[]{headerFormat, dataFormat, trailerFormat};
    }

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
        // Compared by reference against the current formats; any other format yields null.
        if (df == getHeaderFormat()) {
            return HEADER_NAME;
        }
        else if (df == getDataFormat()) {
            return DATA_NAME;
        }
        else if (df == getTrailerFormat()) {
            return TRAILER_NAME;
        }
        return null;
    }

    /**
     * The parent external message's name followed by "Format", or just "Format"
     */
    public String getContentName() {
        IDesignElement formatElm = (IDesignElement)(this.getParent());
        // ExternalMessageClass is null when that class could not be loaded, and then the result is
        // always "Format". A parent ExternalMessage named "Order" gives "OrderFormat".
        if (ExternalMessageClass != null && ExternalMessageClass.isInstance(formatElm))
            return formatElm.getName() + "Format";
        return "Format";
    }
    
    public void setHeaderFormat(DataFormat headerFormat) {
        // The argument is not null-checked. The new format is re-parented to this element and the
        // wrapper's sections are rebuilt from the current three formats.
        this.headerFormat = headerFormat;
        headerFormat.setParent(this);
        reinitWrappedObject();
    }

    public DataFormat getHeaderFormat() {
        return this.headerFormat;
    }

    public void setDataFormat(DataFormat dataFormat) {
        this.dataFormat = dataFormat;
        dataFormat.setParent(this);
        reinitWrappedObject();
    }

    public DataFormat getDataFormat() {
        return this.dataFormat;
    }

    public void setTrailerFormat(DataFormat trailerFormat) {
        this.trailerFormat = trailerFormat;
        trailerFormat.setParent(this);
        reinitWrappedObject();
    }

    public DataFormat getTrailerFormat() {
        return this.trailerFormat;
    }
    
    public boolean contains(DataField fld) {
        // True if any of the three formats holds the field, checked in header, data, trailer
        // order.
        return headerFormat.contains(fld) || dataFormat.contains(fld) || trailerFormat.contains(fld);
    }
    
    public boolean contains(DataField fld, boolean checkChildren) {
        return headerFormat.contains(fld, checkChildren) || 
               dataFormat.contains(fld, checkChildren) || 
               trailerFormat.contains(fld, checkChildren);
    }

    public void validate(ValidationMessageListener listener) {
        // getRootSection builds the wrapper if needed, and its root section is checked first. Each
        // format's own root-section info is then checked right before that format's validate.
        getRootSection().validatePlatformSpecificInfo(listener);
        headerFormat.getRootSection().validatePlatformSpecificInfo(listener);
        headerFormat.validate(listener);
        dataFormat.getRootSection().validatePlatformSpecificInfo(listener);
        dataFormat.validate(listener);
        trailerFormat.getRootSection().validatePlatformSpecificInfo(listener);
        trailerFormat.validate(listener);
    }
    
    public DataField getField(String name) {
        // Searches data first, then header, then trailer. When two formats hold a field with the
        // same name, the data format's field wins.
        DataField iField = dataFormat.getField(name);
        if (iField == null) {
            iField = headerFormat.getField(name);
        }
        if (iField == null) {
            iField = trailerFormat.getField(name);
        }
        return iField;
    }

    public DataField getQualifiedField(String name) {
        DataField iField = dataFormat.getQualifiedField(name);
        if (iField == null) {
            iField = headerFormat.getQualifiedField(name);
        }
        if (iField == null) {
            iField = trailerFormat.getQualifiedField(name);
        }
        return iField;
    }
    /**
     * Same data, header, trailer order, with useMangled passed to each format.
     */
    public DataField getQualifiedField(String name, boolean useMangled) {
        DataField iField = dataFormat.getQualifiedField(name, useMangled);
        if (iField == null) {
            iField = headerFormat.getQualifiedField(name, useMangled);
        }
        if (iField == null) {
            iField = trailerFormat.getQualifiedField(name, useMangled);
        }
        return iField;
    }

    public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
        // Searches only the three formats, in header, data, trailer order; the wrapper is not
        // searched.
        headerFormat.find(findProperties, listener);
        dataFormat.find(findProperties, listener);
        trailerFormat.find(findProperties, listener);
    }
    
    /**
     * The other element must be a FieldsFormat. getRootSection() builds either side's
     * normalized wrapper if it does not exist yet.
     */
    public void diff(IDesignElement with, DiffMessageListener listener) {
        // Any other element type throws ClassCastException here.
        FieldsFormat other = (FieldsFormat)with;
        
        headerFormat.diff(other.headerFormat, listener);
        // Besides the format diff, each root section's platform-specific infos and field
        // attributes are compared.
        diffAuxiliaryRootSectionProperties(headerFormat.getRootSection(), other.headerFormat.getRootSection(), listener);
        
        dataFormat.diff(other.dataFormat, listener);
        diffAuxiliaryRootSectionProperties(dataFormat.getRootSection(), other.dataFormat.getRootSection(), listener);
        
        trailerFormat.diff(other.trailerFormat, listener);
        diffAuxiliaryRootSectionProperties(trailerFormat.getRootSection(), other.trailerFormat.getRootSection(), listener);
        
        DiffHelper.diffObject(this.getXMLTargetNamespace(),
        		(other).getXMLTargetNamespace(), this, other, "Target Namespace", listener, false);
        getXpathNamespaceManager().diff((other).getXpathNamespaceManager(), this, other, listener);
        
        // Diff the root section of the "wrapped object".
        // The actual format objects (header, data, trailer) are diffed above.
        DataFieldSection rootSection = getRootSection();
        diffAuxiliaryRootSectionProperties(rootSection, 
                ((FieldsFormat)other).getRootSection(), listener);
    }
    
    private void diffAuxiliaryRootSectionProperties(DataFieldSection thisSection, DataFieldSection other, DiffMessageListener listener) {
        // Both comparisons are reported to the same listener.
        thisSection.diffPlatformSpecificInfos(other, listener);
        thisSection.diffFieldAttributes(other, listener);
    }


    /**
     * Determines the location (DataField) in this FieldsFormat
     * when given a String that contains either the relative path 
     * to a field or just the field's name. 
     * 
     * @param locationName - a String that pinpoints an exact location in this FieldsFormat
     */
    public Object getLocationFromString(String locationName) {
        // Header is tried first here, then data, then trailer, unlike getField and
        // getQualifiedField, which start with data. A name found in both header and data resolves
        // to the header field. Lookup uses mangled names.
        DataField location = this.getHeaderFormat().getQualifiedField(locationName, true);
        if (location == null) {
            location = this.getDataFormat().getQualifiedField(locationName, true);
        }
        if (location == null) {
            location = this.getTrailerFormat().getQualifiedField(locationName, true);
        }
        return location;
    }

    /**
     * Returns the qualified name of the DataField if location is a DataField.
     * Otherwise it returns null.
     * 
     * @param location
     */
    public String getStringFromLocation(Object location) {
        // The qualified name is the counterpart of getLocationFromString. Anything that is not a
        // DataField gives null.
        if (location instanceof DataField) {
            return ((DataField)location).getQualifiedName();
        }
        else {
            return null;
        }
    }

    /**
     * Fixed at 10 for every instance of this class.
     */
    public int getSectionExpansionDepth() {
        return 10;
    }
    
    public void setXMLTargetNamespace(String XMLTargetNamespace) {
        this.XMLTargetNamespace = XMLTargetNamespace;
    }
    public String getXMLTargetNamespace() {
        return this.XMLTargetNamespace;
    }
    
    /**
     * Goes through getNormalizedFormat, so it creates the wrapper if it does not exist yet.
     */
    public DataFieldSection getRootSection() {
        return getNormalizedFormat().getRootSection();
    }
    
    /**
     * Loaded by name in the static block; a ClassNotFoundException is swallowed, leaving this
     * null.
     */
    static Class ExternalMessageClass;
    static {
    	try {
			ExternalMessageClass = Class.forName("com.ixnodor.transform.design.ExternalMessage");
		} catch (ClassNotFoundException e) {
		}
    }
    public static IMessage getMessage(DataFormat df) {
        // A normalized root format answers directly. Otherwise the root's parent must be a
        // FieldsFormat, which maps the format to its parent message. Any other case returns null.
        DataFormat rootFormat = df.getRootFormat();
        if (rootFormat instanceof MessageNormalizedFormat) {
            MessageNormalizedFormat nf = (MessageNormalizedFormat)rootFormat; 
            return nf.getMessage();
        }
        else {
            IDesignElement parent = rootFormat.getParent();
            if (parent instanceof FieldsFormat) {
                FieldsFormat f = (FieldsFormat)parent;
                return f.getMessage();
            }
        }
        return null;
    }
    /**
     * Replaces the shared FeatureSet instance; the argument is stored as given.
     */
    public void setFeatures(FeatureSet features) {
        this.features = features;
    }

    public FeatureSet getFeatures() {
        return this.features;
    }
}
