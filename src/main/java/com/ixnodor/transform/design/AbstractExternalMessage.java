package com.ixnodor.transform.design;

import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.Version;

import java.util.List;

/**
 * The abstract class for external message. Inherited from
 * AbstractMessageFormatImpl.
 * 
 * 
 */
public abstract class AbstractExternalMessage extends AbstractMessageFormatImpl
    implements ExternalMessage, MovebleDesignElement {

    /**
     * The transformation name.
     */
    public static final String TRANSFORMATION_NAME = "Name";

    /**
     * Stays null until set or first read through getVersion; read it only through getVersion so
     * the 1.0 default applies.
     */
    private Version version;
    /**
     * The namespace.
     */
    private String namespace;

    /**
     * Constructor
     * 
     * @param standard
     *            - The standard.
     * 
     */
    public AbstractExternalMessage(String standard) {
        // The name passed up is the fixed text "External Format"; the message's own name is set
        // later through setRuleName.
        super(standard, "External Format");
    }

    /**
     * Set the parent of the contained ValidationRules.
     * 
     */
    public void setParent(IDesignElement parent) {
        // The parent is stored first, so assignParent then runs with this element already
        // attached.
        super.setParent(parent);
        assignParent();
    }

    /**
     * Get the display name of this element. The standard name is shown followed
     * by the message name between the braces. For batched messages the word
     * "Batched is inserted between standard name and left brace.
     * 
     * @see com.ixnodor.transform.design.IDesignElement#getDisplayName()
     * 
     */
    public String getDisplayName() {
        // isBatchMode is always false in this class, so this branch is reached only if a subclass
        // overrides it. Example: standard "X12" and rule name "AAA_204" give "X12 [AAA_204]", or
        // "X12 Batched [AAA_204]" in batch mode.
        if (isBatchMode()) {
            return getStandard() + " Batched [" + getRuleName() + "]";
        } else {
            return getStandard() + " [" + getRuleName() + "]";
        }
    }

    /**
     * Get the message name.
     * 
     * @see com.ixnodor.transform.design.ServiceElement#getMessageName()
     * 
     */
    public String getMessageName() {
        return getRuleName();
    }

    /**
     * Is it a batched message ?
     * 
     * @see com.ixnodor.transform.design.ServiceElement#isBatchedMessage()
     * 
     */
    public boolean isBatchedMessage() {
        return isBatchMode();
    }

    /**
     * Get the service name.
     * 
     * @see com.ixnodor.transform.design.ServiceElement#getServiceName()
     * 
     */
    public String getServiceName() {
        return getRuleName();
    }

    /**
     * Get the service type.
     * 
     * @see com.ixnodor.transform.design.ServiceElement#getServiceType()
     * 
     */
    public ServiceElementType getServiceType() {
        // Follows isBatchMode, so BATCH_MESSAGE is returned only where a subclass reports batch
        // mode.
        if (isBatchedMessage()) {
            return ServiceElementType.BATCH_MESSAGE;
        } else {
            return ServiceElementType.EXTERNAL_MESSAGE;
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
        // Maps null to "" and returns every other value, including "", unchanged.
        return (name == null) ? "" : name;
    }

    /**
     * The getter method for the rule name.
     * 
     * @return the rule name.
     * 
     * @see com.ixnodor.transform.design.ExternalMessage#getRuleName()
     * 
     */
    public String getRuleName() {
        // Rule name, message name, service name and content name are all the element name, so
        // renaming through any one of them renames all.
        return getName();
    }

    /**
     * The setter method for the rule name.
     * 
     * @param ruleName
     *            The rule name
     * 
     * @see com.ixnodor.transform.design.ExternalMessage#setRuleName(java.lang.String)
     * 
     */
    public void setRuleName(String ruleName) {
        setName(ruleName);
    }

    /**
     * Get the namespace.
     * 
     * 
     */
    public String getNamespace() {
        return namespace;

    }

    /**
     * Set the namespace.
     * 
     */
    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
     * Returns the version for this AbstractExternalMessage
     * 
     * @return version of this AbstractExternalMessage
     * 
     */
    public Version getVersion() {
        // Lazily defaults to version 1.0 on first read, so this never returns null;
        // setVersion(null) just restores the default on the next call.
        if (version == null) {
            version = new Version("1.0");
        }
        return version;
    }

    /**
     * Sets the version for this AbstractExternalMessage
     * 
     * @param version
     *            version for this AbstractExternalMessage
     */
    public void setVersion(Version version) {
        this.version = version;
    }

    @Override
    public String getFormatSuffix() {
        return getStandard();
    }

    @Override
    public boolean shouldExpandOnDemand() {
        return false;
    }

    @Override
    public String getChildElementSuffix() {
        // Gives the same text as the non-batched display name, even when the message is in batch
        // mode.
        return getStandard() + " [" + getRuleName() + "]";
    }

    /**
     * Validate exernal message.
     * 
     * @param listener
     *            the validation message listener.
     * @see com.ixnodor.transform.design.IDesignElement#validate(com.ixnodor.transform.design.ValidationMessageListener)
     * @see com.ixnodor.transform.design.AbstractMessageFormatImpl#validate(com.ixnodor.transform.design.ValidationMessageListener)
     * 
     */
    public void validate(ValidationMessageListener listener) {
        // Uses getVersion rather than the field, so an unset version is validated as 1.0.
        validateVersion(getVersion(), listener);
        ValidationHelper.checkValidServiceName(getRuleName(), listener,
            TRANSFORMATION_NAME, null, TRANSFORMATION_NAME);
        if (isBatchMode()) {
            if (this instanceof InputFormat) {
            }
            if (this instanceof OutputFormat) {
            }
        }
        // Rule-set checks run in both batch and non-batch mode.
        InternalMessage
            .checkValidationRulesUnique(getValidationRulesList(), listener);
    }

    /**
     * Diff the exernal message.
     * 
     * @param with
     *            the element to diff.
     * @param listener
     *            the diff message.
     * @see com.ixnodor.transform.design.IDesignElement#diff(com.ixnodor.transform.design.IDesignElement,
     *      com.ixnodor.transform.design.DiffMessageListener)
     * @see com.ixnodor.transform.design.AbstractMessageFormatImpl#diff(com.ixnodor.transform.design.IDesignElement,
     *      com.ixnodor.transform.design.DiffMessageListener)
     * 
     * 
     */
    public void diff(IDesignElement with, DiffMessageListener listener) {
        // Throws ClassCastException unless the other element is an ExternalMessage. Unlike
        // AbstractMessage.diff, no elements are passed as context.
        ExternalMessage other = (ExternalMessage) with;
        DiffHelper.diffString(getRuleName(), other.getRuleName(), null, null,
            TRANSFORMATION_NAME, listener, false);
        DiffHelper.diffString(getDescription(), other.getDescription(), null,
            null, "Description", listener, false);
        // Versions are compared by their text form, so two versions that print alike count as
        // equal.
        DiffHelper.diffString(getVersion().toString(),
            other.getVersion().toString(), null, null, "Version", listener,
            false);
        DiffHelper.diffString(getStandardName(), other.getStandardName(), null,
            null, "Standard Name", listener, false);
        DiffHelper.diffString(getStandardVersion(),
            other.getStandardVersion(), null, null,
            "Standard Version", listener, false);
        DiffHelper.diffString(getStandardDetailedName(),
            other.getStandardDetailedName(), null, null,
            "Standard Detailed Name", listener, false);
    }

    /**
     * Get dependencies for exernal message.
     * 
     * @param dependencies
     *            the dependency ServiceElementRef List.
     * @see com.ixnodor.transform.design.IDesignElement#getDependencies(java.util.List)
     * @see com.ixnodor.transform.design.AbstractMessageFormatImpl#getDependencies(java.util.List)
     * 
     */
    @Override
    public void getDependencies(List dependencies)
    {
    }

    /**
     * Get dependencies for the given service element.
     * 
     * @param elm
     *            the parent service element .
     * @param dependencies
     *            the dependency ServiceElementRef List.
     * @see com.ixnodor.transform.design.ServiceElement#getDependencies(com.ixnodor.transform.design.ServiceElement,
     *      java.util.List)
     * 
     */
    public boolean getDependencies(ServiceElement elm, List dependencies)
    {
        return false;
    }

    /**
     * @see com.ixnodor.transform.design.IDesignElement#getDependencies(ServiceElement,
     *      com.ixnodor.transform.design.DataField, List)
     * @see com.ixnodor.transform.design.AbstractMessageFormatImpl#getDependencies(ServiceElement,
     *      com.ixnodor.transform.design.DataField, List)
     * 
     */
    public boolean getDependencies(ServiceElement messageElement,
        DataField fld, List dependencies) {
        // Identity check: validation-rule dependencies are reported only when asked about this
        // very instance, not about an equal one.
        if (messageElement == this) {
            return getValidationRules().getDependencies(fld, dependencies);
        } else {
            return false;
        }
    }

    /**
     * Synchronize this AbstractExernalMessage.
     * 
     * @param messageListener
     *            the message listener.
     * @see com.ixnodor.transform.design.MovebleDesignElement#synchronize(com.ixnodor.transform.design.ValidationMessageListener)
     * 
     * 
     */
    public void synchronize(ValidationMessageListener messageListener) {
    }

    /**
     * Check consistency of this AbstractExernalMessage.
     * 
     * @param listener
     *            the validation message listener.
     * @see com.ixnodor.transform.design.ServiceElement#checkConsistency(com.ixnodor.transform.design.ValidationMessageListener)
     */
    public void checkConsistency(ValidationMessageListener listener) {
    }

    /**
     * Find the elements associated with this AbstractExernalMessage.
     * 
     * @param findProperties
     *            the find properties.
     * @param listener
     *            the find message listener.
     * @see com.ixnodor.transform.design.IDesignElement#find(com.ixnodor.transform.design.DesignElementFindProperties,
     *      com.ixnodor.transform.design.FindMessageListener)
     * @see com.ixnodor.transform.design.AbstractMessageFormatImpl#find(com.ixnodor.transform.design.DesignElementFindProperties,
     *      com.ixnodor.transform.design.FindMessageListener)
     * 
     * 
     */
    @Override
    public void find(DesignElementFindProperties findProperties,
        FindMessageListener listener) {
        DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(
            findProperties);
        // Name and description are always searched, whatever the search-others setting says.
        designElementFindHelper.matchName(getName(), null, listener);
        designElementFindHelper.matchDescription(getDescription(), null,
            listener);
        boolean shouldSearchOthers = designElementFindHelper
            .isShouldSearchOthers();
        if (shouldSearchOthers)
        {
            // Reached only when the helper allows searching beyond name and description; the
            // version is matched on its text form.
            if (designElementFindHelper.isMatch(getVersion().toString())) {
                listener.matchFound(getVersion().toString(), null,
                    "Version");
            }
            if (designElementFindHelper.isMatch(getStandardName())) {
                listener.matchFound(getStandardName(), null,
                    "Standard Name");
            }
            if (designElementFindHelper.isMatch(getStandardVersion())) {
                listener.matchFound(getStandardVersion(), null,
                    "Standard Version");
            }
            if (designElementFindHelper.isMatch(getStandardDetailedName())) {
                listener.matchFound(getStandardDetailedName(), null,
                    "Standard Detailed Name");
            }
        }
    }

    /**
     * Add a new ValidationRules with the given name to this
     * AbstractExernalMessage. Once the AbstractExernalMessage is created, this
     * method can be used to add a new ValidationRules object.
     * 
     * @param name
     *            the name of the new ValidationRules.
     * @return the ValidationRules that is created.
     * 
     */
    public FieldsValidationRules addValidation(String name) {
        // The new rules are bound to the fields format current at call time, and they are named
        // before being added.
        FieldsValidationRules rules = createValidationRules(getFieldsFormat());
        rules.setName(name);
        super.addValidation(rules);
        return rules;
    }

    /**
     * Add a new ValidationRules rule to this message. Once the
     * AbstractExernalMessage is created, this method can be used to add a new
     * ValidationRules object. If the new ValidationRules is linked to DataField
     * of this AbstractExernalMessage, then a linked ValidationRules is created
     * and linked object is set.
     * 
     * @return the ValidationRules that is created.
     * 
     * @see com.ixnodor.transform.design.InternalMessage#addValidation()
     */
    public FieldsValidationRules addValidation() {
        FieldsValidationRules rules = createValidationRules(getFieldsFormat());
        super.addValidation(rules);
        return rules;
    }

    /**
     * Perform operations on initialization. Does nothing here.
     * 
     * @param cxt
     *            the serialization context.
     * @throws SerialException
     *             Can throw a serialization exception.
     * 
     * @see com.ixnodor.transform.design.IDesignElement#onInitialize(com.ixnodor.transform.design.serial.SerializationContext)
     */
    public void onInitialize(SerializationContext cxt) throws SerialException {
    }

    /**
     * Get the content name.
     * 
     * @return the content name.
     * @see com.ixnodor.transform.design.InternalMessage#getContentName()
     */
    public String getContentName() {
        return getRuleName();
    }

    /**
     * Get the batch mode. It returns false.
     * 
     * @see com.ixnodor.transform.design.InternalMessage#isBatchMode()
     */
    public boolean isBatchMode() {
        // Always false here; subclasses that support batching must override it to reach the
        // batched display name and service type.
        return false;
    }
}
