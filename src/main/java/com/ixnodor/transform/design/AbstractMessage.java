package com.ixnodor.transform.design;

/**
 * An abstract base implemenation of an message.
 * 
 * 
 */
public abstract class AbstractMessage extends CompoundDesignElement implements
    IMessage {

    /**
     * String representing the external format.
     */
    public static final String EXTERNAL_FORMAT = "External Format";

    // further classes should inherit from this class and implement abstract
    // method createFieldsFormat();

    /**
     * Creates the external message with given standard name...
     * 
     * @@pre
     * @param standard
     *            - The STandard
     * @param name
     *            - The name passed to the element; the standard name is reset
     *            to empty
     */
    public AbstractMessage(String standard, String name) {
        this(standard, name, null, null,
        null, null);

        // The delegated constructor used name as both the element name and the standard name.
        // Clearing it here leaves name only as the element name, so isStandardMessage returns
        // false.
        standardName = "";
    }

    /**
     * Create the external message from the standard format info.
     * 
     * @@pre
     * 
     * @param formatInfo
     *            - the standard format info from which we get the standard and
     *            other details
     */
    public AbstractMessage(MessageFormatInfo formatInfo) {
        // The standard name from formatInfo also becomes the element name. Standard group and
        // release qualifier are not copied and stay null.
        this(formatInfo.getStandard(), formatInfo.getStandardName(), formatInfo
            .getStandardVersion(), formatInfo.getStandardDetailedName(),
            formatInfo.getStandardCategory(), formatInfo.getDescription());
    }

    /**
     * Create an abstract message from the given details. This constructor is
     * private and it is used by other public constructors within this class
     * only.
     * 
     * @@pre
     * 
     * @param standard
     *            the standard name (e.g. "X12","EDIFACT" or "Fixed fields", "IDOC" etc.)
     * @param standardName
     *            the standard name (e.g. AAA_204 etc).
     * @param standardVersion
     *            The version of the message, as defined by the standard (e.g.
     *            "1.01" etc.)
     * @param standardDetailedName
     *            The standard detailed name.
     * 
     * @param categoryName
     *            The category of the message e.g.
     *            'Real-Time'/'Batch'/'Report' etc.
     * @param description
     *            The message description
     */
    private AbstractMessage(String standard, String standardName,
        String standardVersion, String standardDetailedName,
        String categoryName, String description) {
        super(standardName);
        this.standard = standard;
        this.standardName = standardName;
        this.standardVersion = standardVersion;
        this.standardDetailedName = standardDetailedName;
        this.standardCategory = categoryName;
        this.description = description;

        // createFieldsFormat runs inside this constructor, before any subclass field initializers
        // or constructor body. Overrides must not rely on subclass fields, and a null return fails
        // on the next line.
        this.fieldsFormat = createFieldsFormat();
        // Every fields format gets the fixed name "External Format", whatever the subclass
        // creates.
        this.fieldsFormat.setName(EXTERNAL_FORMAT);
        setParentForKnownChild();
    }

    /**
     * Set the parent for the childs
     * 
     * @@pre
     */
    private void setParentForKnownChild() {
        // Done last, so the fields format already carries its name when it receives its parent.
        this.fieldsFormat.setParent(this);
    }

    /**
     * Creates the validation rule object
     * 
     * @@pre
     * 
     * @param format
     *            - The specified fields format
     * @return the created validation rule list
     */
    public static FieldsValidationRules createValidationRules(FieldsFormat format) {

        // Every rule set made here is named "Default"; callers rename it when they need another
        // name.
        return new FieldsValidationRules("Default", format);

    }

    /**
     * Creates the fields format object
     * 
     * @@pre
     * @@post
     * 
     * @return the created fields format object
     */
    protected abstract FieldsFormat createFieldsFormat();

    /**
     * Updates the message format info. It is actually delegated to the
     * messageFormatInfo itself
     * 
     * @@pre
     * @param messageFormatInfo
     *            - The message Format info that should be updated with the new
     *            values
     */
    public void updateMessageFormatInfo(MessageFormatInfo messageFormatInfo) {
        // The info object pulls its values from this message, not the reverse.
        messageFormatInfo.updateMessageFormatInfo(this);
    }

    /**
     * Returns true if the standard name is not empty
     * 
     * @@pre
     * 
     * @return whether this is a standard message
     */
    public boolean isStandardMessage() {
        // getStandardName maps null to "", so both null and "" mean this is not a standard
        // message.
        return !getStandardName().equals("");
    }

    /**
     * Returns false is always returned
     * 
     * @return false
     * @pre
     */
    public boolean isBatchedMessage() {
        return false;
    }

    /**
     * Returns the messagestructure
     * 
     * @@pre
     * 
     * @return field's format object which is a message structure
     */
    public MessageStructure getMessageStructure() {

        return fieldsFormat;
    }

    /**
     * Returns the message format info. The message format info is the
     * information that we display.
     * 
     * @@post @@pre
     * @return the message format info
     */
    public MessageFormatInfo getMessageFormatInfo() {
        // A new info object is built from this message on each call, so it reflects the state at
        // that moment.
        return new MessageFormatInfo(this);
    }

    /**
     * Sets the description for that abstract message
     * 
     * @@pre
     * 
     * @param description
     *            - Description to be set to this abstract message
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the description of this abstract message
     * 
     * @@pre
     * 
     * @return description for this abstract message
     */
    public String getDescription() {
        // A stored null reads back as ""; this holds for this getter and the other fixNull
        // getters.
        return fixNull(description);
    }

    /**
     * Returns the category of the standard message.
     * 
     * @return Standard Category
     */
    public final String getStandardCategory() {
        return fixNull(standardCategory);
    }

    /**
     * Sets the Standard category which this field represent.
     * 
     * @@pre
     * 
     * @param standardCategory
     *            - The standard category.
     */
    public final void setStandardCategory(String standardCategory) {
        this.standardCategory = standardCategory;
    }

    /**
     * Returns the standard group.
     * 
     * @return The standard group.
     */
    public final String getStandardGroup() {
        return fixNull(standardGroup);
    }

    /**
     * Sets the Standard group which this field represent.
     * 
     * @@pre
     * 
     * @param standardGroup
     *            - The standard group to be set.
     */
    public final void setStandardGroup(String standardGroup) {
        this.standardGroup = standardGroup;
    }

    public final String getStandardSubGroup() {
        return fixNull(standardSubGroup);
    }

    public final void setStandardSubGroup(String standardSubGroup) {
        this.standardSubGroup = standardSubGroup;
    }

    /**
     * Returns the standard detailed name of this standard
     * 
     * @@pre
     * 
     * @return The standard detailed name.
     */
    public final String getStandardDetailedName() {
        return fixNull(standardDetailedName);
    }

    /**
     * Set the standard detailed name. This field is for user readable version
     * info.
     * 
     * @@pre
     * 
     * @param standardDetailedName
     *            : The standard detailed name.
     */
    public final void setStandardDetailedName(String standardDetailedName) {
        this.standardDetailedName = standardDetailedName;
    }

    /**
     * Get the standard which is to be followed.
     * 
     * @return The standard.
     */
    public String getStandard() {
        // Not passed through fixNull, so this may return null, for example when the constructor
        // received a null standard.
        return standard;
    }

    /**
     * Set the standard to follow.
     * 
     * @@pre
     * 
     * @param standard
     *            : The standard.
     */
    public void setStandard(String standard) {
        // Null is ignored, so this setter cannot clear the standard; only the constructor can
        // leave it null.
        if (standard != null) {
            this.standard = standard;
        }
    }

    /**
     * Get the standard name.
     * 
     * @return The standard name.
     */
    public final String getStandardName() {
        return fixNull(standardName);
    }

    /**
     * Set the standard name.
     * 
     * @@pre
     * 
     * @param standardName
     *            : The standard name.
     */
    public final void setStandardName(String standardName) {
        this.standardName = standardName;
    }

    /**
     * Get the standard version.
     * 
     * @return The standard version.
     */
    public final String getStandardVersion() {
        return fixNull(standardVersion);
    }

    /**
     * Set the standard version.
     * 
     * @@pre
     * 
     * @param standardVersion
     *            : The standard version.
     */
    public void setStandardVersion(String standardVersion) {
        this.standardVersion = standardVersion;
    }

    /**
     * Get the standard version qualifier.
     * 
     * @return The standard version qualifier.
     */
    public final String getStandardReleaseQualifier() {
        return fixNull(standardVersionQualifier);
    }

    /**
     * Set the standard release qualifier.
     * 
     * @@pre
     * @param standardVersionQualifier
     *            - The standard release qualifier.
     */
    public void setStandardReleaseQualifier(String standardVersionQualifier) {
        this.standardVersionQualifier = standardVersionQualifier;
    }

    /**
     * Returns the display name for the field
     * 
     * @@pre
     * 
     * @return the field's name representing this object
     */
    public String getDisplayName() {
        // May be "" for non-standard messages, since getStandardName never returns null.
        String displayName = getStandardName();
        return displayName;
    }

    /**
     * Validation is done on this element
     * 
     * @@pre
     * @see com.ixnodor.transform.design.IDesignElement#validate(com.ixnodor.transform.design.ValidationMessageListener)
     * @param listener
     */
    public void validate(ValidationMessageListener listener) {
        // Should be implemeted by subclass
        // subclass can call super.validate to do all the inherited element
        // validation
    }

    /**
     * Get the message structure.
     * 
     * @return the message structure.
     * 
     */
    public final FieldsFormat getFieldsFormat() {
        return fieldsFormat;
    }

    /**
     * Returns the name of the message in message ref.
     * 
     * @return message name.
     * 
     */
    public String getMessageName() {
        return getStandardName();
    }

    /**
     * Get the child count.
     * 
     * @return the child count.
     * 
     */
    public int getChildCount() {
        // Fixed at 2, whatever getChild holds.
        return 2;
    }

    /**
     * Get the child at a particular location
     * 
     * @param index
     *            The index to get child from.
     * @return the child at index.
     */
    public IDesignElement getChild(int index) {
        // Index 0 yields the fields format; every other index, including 1, yields null.
        switch (index) {
        case 0:
            return fieldsFormat;
        default:
            return null;
        }
    }

    /**
     * Handle the null case.
     * 
     * @param name
     *            - the field name.
     * @return the fixed name.
     */
    public static String fixNull(String name) {
        return (name == null) ? "" : name;
    }

    /**
     * Diff this message with another message
     * 
     * @@pre
     * @param with
     * @param listener
     * @see com.ixnodor.transform.design.IDesignElement#diff(com.ixnodor.transform.design.IDesignElement,
     *      com.ixnodor.transform.design.DiffMessageListener)
     * 
     */
    public void diff(IDesignElement with, DiffMessageListener listener) {
        // Throws ClassCastException unless the other element is a MessageFormat. Both messages are
        // passed as context for each reported difference.
        MessageFormat otherMessageFormat = (MessageFormat) with;
        DiffHelper.diffString(getStandardName(), otherMessageFormat
            .getStandardName(), this, otherMessageFormat, "Name", listener,
            false);
        DiffHelper.diffString(getStandardVersion(), otherMessageFormat
            .getStandardVersion(), this, otherMessageFormat, "Version",
            listener, false);
        DiffHelper.diffString(getStandardDetailedName(), otherMessageFormat
            .getStandardDetailedName(), this, otherMessageFormat,
            "Detailed Name", listener, false);
    }

    /**
     * Diff this message with the message passed to this method.
     * 
     * @param with
     *            The message to diff with.
     * @param listener
     *            The DiffMessageListener
     * 
     * @see IDesignElement#diffAll(IDesignElement, DiffMessageListener)
     */
    public void diffAll(IDesignElement with, DiffMessageListener listener) {
        MessageFormat messageFormat = (MessageFormat) with;
        // The header fields are diffed first. The fields formats are then diffed between
        // setCurrentElement and unsetCurrentElement, so the listener attributes those differences
        // to the fields formats.
        diff(with, listener);
        listener.setCurrentElement(getFieldsFormat(), messageFormat
            .getFieldsFormat());
        getFieldsFormat().diff(messageFormat.getFieldsFormat(), listener);
        listener.unsetCurrentElement(getFieldsFormat(), messageFormat
            .getFieldsFormat());
    }

    /**
     * Whether the child elements are expanded on demand. Returns true here.
     * 
     * @@pre
     * 
     * @return true if the child elements are to be expanded on demand.
     */

    public boolean shouldExpandOnDemand() {
        return true;
    }

    /**
     * Returns the formatt suffix of standard name.
     * 
     * @@pre
     * @@post
     * @return The standard followed by the display name
     */
    public String getChildElementSuffix() {
        // Example: standard "X12" and standard name "AAA_204" give "X12 [AAA_204]"; an empty
        // standard name gives "X12 []".
        return getStandard() + " [" + getDisplayName() + "]";
    }

    /**
     * returns the standAloneElementProperties
     * 
     * @@pre
     * 
     * @see com.ixnodor.transform.design.StandAloneElement#getStandAloneElementProperties()
     * 
     * @return standAloneElementProperties for the standard stand alone
     * 
     */
    public StandAloneElementProperties getStandAloneElementProperties() {
        return standAloneElement;
    }

    public boolean isExcluded() {
        // standAloneElement is final and set at its declaration, so this never dereferences null.
        return standAloneElement.isExcluded();
    }

    /**
     * the stand alone elements properties
     * 
     */
    final protected StandAloneElementProperties standAloneElement = new StandAloneElementProperties();
    /**
     * the standard for this message
     * 
     */
    String standard;
    /**
     * the standard name
     * 
     */
    private String standardName;
    /**
     * The version qualifier of the standard to follow
     * 
     */
    private String standardVersionQualifier;
    /**
     * the standard version to follow
     * 
     */
    private String standardVersion;
    /**
     * the detailed name
     * 
     */
    private String standardDetailedName;
    /**
     * the standard category followed
     * 
     */
    private String standardCategory;
    /**
     * the standard group to followed
     * 
     */
    private String standardGroup;
    private String standardSubGroup;
    /**
     * the description of this message
     * 
     */
    private String description;
    /**
     * the fields format of this message
     * 
     */
    private FieldsFormat fieldsFormat;
}
