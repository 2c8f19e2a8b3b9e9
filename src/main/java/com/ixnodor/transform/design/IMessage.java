package com.ixnodor.transform.design;

import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.util.List;

/**
 * Represents a message in the design time. This is a superset of the runtime message itself.
 */
public interface IMessage extends ContainerElement {
    /*
     * The following are optional properties supported out of the box by IMessage
     */
    public static final String VERSION = "Version";
    /** Stores a message's associated Standard under this optional property */
    public static final String STANDARD_NAME = "Standard Name";
    /** Stores a message's associated Standard's version under this optional property */
    public static final String STANDARD_VERSION = "Standard Version";
    /** Stores a message's associated Standard's detailed name version under this optional property */
    public static final String STANDARD_DETAILED_NAME = "Standard Detailed Name";
    /** Stores message's internal naming */
    public static final String INTERNAL_MESSAGE_NAME = "Internal Message name";
    /**
     * Gets a string representation of the format (EDIFACT|X12)
     * @return <code>String</code> that represents the format
     */
    String getStandard();

    /**
     * Sets a string representation of the format
     * @param standard <code>String</code> that represents the format
     */
    void setStandard(String standard);


    /**
     * Gets a the standard that the message belongs
     * @return <code>String</code> that represents the standard
     */
    String getStandardName();

    /**
     * Sets the standard that the message belongs
     * @param standardName <code>String</code> that represents the standard
     */
    void setStandardName(String standardName);

    /**
     * Gets the version of the standard to which the message belongs to
     * @return <code>String</code> that represents the version
     */
    String getStandardVersion();

    /**
     * Sets the version of the standard to which the message belongs to
     * @param standardVersion <code>String</code> that represents the version
     */
    void setStandardVersion(String standardVersion);

    /**
     * Gets the release qualifier of the standard to which the message belongs to
     * @return <code>String</code> that represents the release qualifier
     */
    String getStandardReleaseQualifier();

    /**
     * Sets the release qualifier of the standard to which the message belongs to
     * @param releaseQualifier <code>String</code> that represents the release qualifier
     */
    void setStandardReleaseQualifier( String releaseQualifier );

    /**
     * Gets the category of the message
     * @return <code>String</code> that represents the category
     */
    String getStandardCategory();

    /**
     * Sets the category of the message
     * @param standardCategory <code>String</code> that represents the category
     */
    void setStandardCategory(String standardCategory);

    /**
     * Gets the group of the message
     * @return <code>String</code> that represents the group
     */
    String getStandardGroup();

    /**
     * Sets the group of the message
     * @param standardGroup <code>String</code> that represents the group
     */
    void setStandardGroup(String standardGroup);

    /**
     * Gets the sub group of the message within its group
     */
    String getStandardSubGroup();

    void setStandardSubGroup(String standardSubGroup);

    /**
     * Gets the detailed name of the standard that the message belongs to
     * @return <code>String</code> that represent the detailed name of the standard
     */
    String getStandardDetailedName();

    /**
     * Sets the detailed name of the standard that the message belongs to
     * @param standardDetailedName <code>String</code> that represent the detailed name of the standard
     */
    void setStandardDetailedName(String standardDetailedName);

    /**
     * Gets the user specified description of this message
     * @return <code>String</code> that represents the description of the message
     */
    String getDescription();

    /**
     * Returns the name of the message
     */
    String getMessageName();

    /**
     * Sets user specified description of the message
     * @param description A <code>String</code> containing the description
     */
    void setDescription(String description);

    /**
     * Format info that identifies this message.
     */
    MessageFormatInfo getMessageFormatInfo();

    /**
     * Updates Message Format Info with the passed parameter
     */
    void updateMessageFormatInfo(MessageFormatInfo updatedFormatInfo);

    /**
     * Distinguishes messages from a standard from other messages.
     */
    boolean isStandardMessage();

    /**
     * Reports whether the message is batched.
     */
    boolean isBatchedMessage();

    /**
     * Structural description of the message's content.
     */
    MessageStructure getMessageStructure();

    /**
     * Validation rules attached to the message.
     */
    List getValidationRulesList();

    /**
     * Adds an aspect, which can later be found by its class with getAspect or getAspects.
     */
    void addAspect(IDesignElement aspectElement);

    /**
     * Gets an aspect associated with this message
     * @param aspectTypeClass    The <code>Class</code> of the desired aspect
     * @return           The aspect that is requested or null if there was no aspect found of this type
     * @see #getAspects
     */
    IDesignElement getAspect(Class aspectTypeClass);

    /**
     * Gets all aspects of specified type associated with the message
     * @param aspectTypeClass The <code>Class</code> of the desired aspect
     * @return        a <code>List</code> containing the aspects of given type;
     *                if there is no aspect of given type then the <code>List</code> is empty
     * @see #getAspect
     */
    List getAspects(Class aspectTypeClass);

    /**
     * Counterpart of addAspect for a single aspect.
     */
    boolean delete(IDesignElement aspectElement);

    /**
     * Gets all aspects associated with the message. Note an external aspect returns all internal
     * aspects that these external aspects contain.
     * @return          a <code>List</code> containing all the aspects
     */
    List getAspects();

    /**
     * Removes every aspect from the message.
     */
    void removeAllAspects();

    /**
     * Holder of the IP ownership entries for this message.
     */
    IPManager getIPManager();

    /**
     * Receives the SerializationContext in use. May fail with SerialException.
     */
    void onInitialize(SerializationContext serializationContext) throws SerialException;
}
