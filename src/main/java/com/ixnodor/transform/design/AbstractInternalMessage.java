package com.ixnodor.transform.design;

import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.Version;

import java.util.List;

/**
 * Base class for internal messages. All methods provide empty default
 * implementations.
 * 
 * 
 */
public class AbstractInternalMessage extends CompoundDesignElement implements
    IMessage, ServiceElement, MovebleDesignElement, StandAloneElement {

    /**
     * Constructor
     * 
     * @param name
     *            - The name of the message
     */
    public AbstractInternalMessage(String name) {
        // Every member below is a placeholder: getters return null, false or 0, and setters ignore
        // their argument. Callers must therefore handle null from every getter.
        super(name);
    }

    /**
     * Validate the properties of the element
     * 
     * @see com.ixnodor.transform.design.IDesignElement#validate(com.ixnodor.transform.design.ValidationMessageListener)
     * 
     * @param listener
     *            - ValidationMessage Listener to report the validation error
     *            messages
     */
    public void validate(ValidationMessageListener listener) {
    }

    /**
     * @see com.ixnodor.transform.design.IDesignElement#getDependencies(java.util.List)
     * 
     * @param dependencies
     */
    public void getDependencies(List dependencies) {

    }

    /**
     * Get the dependencies for elementss
     * 
     * @see com.ixnodor.transform.design.ServiceElement#getDependencies(com.ixnodor.transform.design.ServiceElement,
     *      java.util.List)
     * 
     * @param elm
     * @param dependencies
     * @return false as of now
     */
    public boolean getDependencies(ServiceElement elm, List dependencies) {
        return false;
    }

    /**
     * @see com.ixnodor.transform.design.ServiceElement#getDependencies(com.ixnodor.transform.design.ServiceElement,
     *      com.ixnodor.transform.design.DataField, java.util.List)
     * 
     * @param messageElement
     *            - the messageElement whose dependencies are required
     * @param fld
     *            - the datafield whose dependencies are required
     * @param dependencies
     *            - the output list containing all the elements that this
     *            messageElement is dependent on wrt fld
     * @return false as of now
     */
    public boolean getDependencies(ServiceElement messageElement,
        DataField fld, List dependencies) {
        return false;
    }

    /**
     * Synchronize the internal message
     * 
     * @see com.ixnodor.transform.design.MovebleDesignElement#synchronize(com.ixnodor.transform.design.ValidationMessageListener)
     * 
     * @param messageListener
     *            - ValidationMessage Listener to report the unresolved
     *            elements
     */
    public void synchronize(ValidationMessageListener messageListener) {
    }

    public String getStandard() {
        // Returns null rather than "", unlike AbstractMessage, where most standard getters map
        // null to "".
        return null;
    }

    /**
     * Stores nothing, so a value set here reads back as null.
     */
    public void setStandard(String standard) {

    }

    public String getStandardName() {
        return null;
    }

    public void setStandardName(String text) {

    }

    public String getStandardVersion() {
        return null;
    }

    public void setStandardVersion(String text) {

    }

    public String getStandardReleaseQualifier() {

        return null;
    }

    public void setStandardReleaseQualifier(String text) {
    }

    public String getStandardCategory() {
        return null;
    }

    public void setStandardCategory(String standardCategory) {
    }

    public String getStandardGroup() {
        return null;
    }

    public void setStandardGroup(String group) {
    }

    public String getStandardSubGroup() {
        return null;
    }

    public void setStandardSubGroup(String subGroup) {
    }

    public String getStandardDetailedName() {
        return null;
    }

    public void setStandardDetailedName(String standardDetailedName) {
    }

    public String getServiceName() {
        return null;
    }

    public String getNamespace() {
        return null;
    }

    /**
     * Returns null, unlike AbstractExternalMessage, which defaults to version 1.0.
     */
    public Version getVersion() {

        return null;
    }

    public String getDescription() {
        return null;
    }

    public ServiceElementType getServiceType() {
        return null;
    }

    public void checkConsistency(ValidationMessageListener listener) {
    }

    public String getMessageName() {
        return null;
    }

    public void setDescription(String description) {
    }

    public MessageFormatInfo getMessageFormatInfo() {
        return null;
    }

    public void updateMessageFormatInfo(MessageFormatInfo messageFormatInfo) {
    }

    public boolean isStandardMessage() {

        return false;
    }

    public boolean isBatchedMessage() {

        return false;
    }

    public MessageStructure getMessageStructure() {

        return null;
    }

    /**
     * Returns null rather than an empty list; check for null before iterating. The aspect lists
     * below behave the same way.
     */
    public List getValidationRulesList() {

        return null;
    }

    public void addAspect(IDesignElement designElement) {
    }

    public IDesignElement getAspect(Class aClass) {

        return null;
    }

    public List getAspects(Class cls) {

        return null;
    }

    public List getAspects() {
        return null;
    }

    public void removeAllAspects() {
    }

    public IPManager getIPManager() {
        return null;
    }

    public void onInitialize(SerializationContext cxt) throws SerialException {
    }

    /**
     * Reports index 0 for any element, including ones that are not children.
     */
    public int getElementIndex(IDesignElement elm) {
        return 0;
    }

    /**
     * No reordering is ever possible; the canMove checks below agree by always returning false.
     */
    public boolean swapElements(int index, int newIndex) {
        return false;
    }

    public boolean canMoveLeft(IDesignElement elm) {
        return false;
    }

    public boolean canMoveRight(IDesignElement elm) {
        return false;
    }

    public boolean canMoveUp(IDesignElement elm) {
        return false;
    }

    public boolean canMoveDown(IDesignElement elm) {
        return false;
    }

    public StandAloneElementProperties getStandAloneElementProperties() {
        return null;
    }
}
