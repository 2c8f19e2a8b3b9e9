/*
 * Contract for a message design element: its standard identity attributes, aspects, validation
 * rules and structure, and a hook that runs after it is read back by serialization. The identity
 * getters and setters mirror MessageFormatInfo, which copies them in both directions. The string
 * constants name properties of a message.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.util.List;

public interface IMessage extends com.ixnodor.transform.design.ContainerElement {

    String VERSION = "Version";
    String STANDARD_NAME = "Standard Name";
    String STANDARD_VERSION = "Standard Version";
    String STANDARD_DETAILED_NAME = "Standard Detailed Name";
    String INTERNAL_MESSAGE_NAME = "Internal Message name";
    String BASE_MESSAGE_NAME = "Base Message Name";

    String getStandard();

    void setStandard(String standard);

    String getStandardName();

    void setStandardName(String standardName);

    String getStandardVersion();

    void setStandardVersion(String version);

    String getStandardReleaseQualifier();

    void setStandardReleaseQualifier(String qualifier);

    String getStandardCategory();

    void setStandardCategory(String category);

    String getStandardGroup();

    void setStandardGroup(String group);

    public String getStandardSubGroup();

    public void setStandardSubGroup(String subGroup);

    String getStandardDetailedName();

    void setStandardDetailedName(String detailedName);

    String getDescription();

    String getMessageName();

    void setDescription(String description);

    /**
     * The returned info and updateMessageFormatInfo together move the standard, name, version and
     * group attributes between a message and its registry identity.
     */
    MessageFormatInfo getMessageFormatInfo();

    void updateMessageFormatInfo(MessageFormatInfo mfInfo);

    boolean isStandardMessage();

    public boolean isBatchedMessage();

    MessageStructure getMessageStructure();

    List getValidationRulesList();

    void addAspect(IDesignElement aspect);

    IDesignElement getAspect(Class aspectClass);

    List getAspects(Class aspectClass);

    boolean delete(IDesignElement aspect);

    List getAspects();

    void removeAllAspects();

    IPManager getIPManager();

    void onInitialize(SerializationContext context) throws SerialException;
}
