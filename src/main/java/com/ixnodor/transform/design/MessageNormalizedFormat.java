/*
 * A normalized format that sits under a message. It takes its name from its parent and adds XML
 * target namespace, XPath namespace and secure-processing settings. Validation first checks the
 * root section's platform-specific info, then runs the inherited checks, then requires the same
 * target namespace across the whole base-message chain. diff extends the inherited comparison with
 * these extra settings and the unrecognized-field option.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.xml.NamespaceManager;
import com.ixnodor.transform.util.StringUtils;

/**
 * provides generic method for message format.
 */
public class MessageNormalizedFormat extends NormalizedFormat implements MessageStructure {

    private String xmlTargetNamespace;
    NamespaceManager xpathNamespaceManager = new NamespaceManager();
    private boolean featureSecureProcessing;

    /**
     * constructor for message format. sets the format name.
     */
    public MessageNormalizedFormat() {
        // Starts with an empty name, which setParent fills from the parent element.
        this("");
    }

    public MessageNormalizedFormat(String formatName) {
        super(formatName);
    }

    /**
     * return the message name of the format.
     *
     * @return message name of the format
     */
    public String getMessageName() {
        // Uses the owning message's name when the parent is an IMessage, so a format and its
        // message report the same name. Otherwise it falls back to the format's own name.
        IMessage parent = getMessage();
        if (parent != null) {
            return parent.getMessageName();
        } else {
            return getName();
        }
    }

    public NamespaceManager getXpathNamespaceManager() {
        return xpathNamespaceManager;
    }

    /**
     * gets the content name.
     *
     * @return content name.
     */

    public String getContentName() {
        // Example: message "Order" gives content name "OrderFormat".
        return getMessageName() + "Format";
    }

    public IMessage getMessage() {
        IDesignElement parent = getParent();
        if (parent instanceof IMessage) {
            return (IMessage) parent;
        } else {
            return null;
        }
    }

    public void setParent(IDesignElement newParent) {
        // The parent is set before the name check so that getName reflects any name already held,
        // and a name that is already set is never overwritten.
        super.setParent(newParent);
        if (newParent != null) {
            if (StringUtils.isEmpty(getName())) {
                setName(newParent.getName());
            }
        }
    }

    public MessageNormalizedFormat getNormalizedFormat() {
        return this;
    }

    public void setXMLTargetNamespace(String XMLTargetNamespace) {
        this.xmlTargetNamespace = XMLTargetNamespace;
    }

    public String getXMLTargetNamespace() {
        return xmlTargetNamespace;
    }

    public boolean isFeatureSecureProcessing() {
        return featureSecureProcessing;
    }

    public void setFeatureSecureProcessing(boolean featureSecureProcessing) {
        this.featureSecureProcessing = featureSecureProcessing;
    }

    public void validate(ValidationMessageListener msgListener) {
        // Platform-specific info is checked before super.validate. super.validate synchronizes the
        // inherited fields, so the namespace check runs against an up-to-date base chain.
        getRootSection().validatePlatformSpecificInfo(msgListener);
        super.validate(msgListener);
        validateNamespace(msgListener);
    }

    private void validateNamespace(ValidationMessageListener msgListener) {
        String targetNamespace = getXMLTargetNamespace();
        // The cast holds because getBaseNormalizeFormat only returns MessageNormalizedFormat
        // instances or null.
        MessageNormalizedFormat base = (MessageNormalizedFormat) getBaseNormalizeFormat();
        while (base != null) {
            if (!StringUtils.valueEquals(targetNamespace, base.getXMLTargetNamespace())) {
                msgListener.validationError("", " The target namespace of Message '" + getMessageName() + "' " +
                        "and its Base Message '" + base.getMessageName() + "' are different. " +
                        "The target namespace must be the same within the Inheritance Hierarchy",
                        null, "");
                // Stops at the first mismatch, so one error is reported per validation however
                // deep the chain goes.
                break;
            }
            // Stops the walk when the chain leads back to this format, which would otherwise loop
            // forever.
            if (this == base) {
                break;
            }
            base = (MessageNormalizedFormat) base.getBaseNormalizeFormat();
        }
    }

    public DataFieldSection getRootSection() {
        DataFieldSection rootSection = super.getRootSection();
        // Only a format that is not nested in a section renames its root section, keeping the root
        // section's name in step with the format name on every call.
        if (getParentSection() == null) {
            rootSection.setName(getName());
        }
        return rootSection;
    }

    public void diff(IDesignElement with, DiffMessageListener listener) {
        super.diff(with, listener);
        // The cast assumes both sides of the diff are message formats, so super.diff is called
        // with a matching type.
        MessageNormalizedFormat mnf = (MessageNormalizedFormat) with;

        DiffHelper.diffObject(getXMLTargetNamespace(),
                mnf.getXMLTargetNamespace(), this, mnf,
                "Target Namespace", listener, false);

        getXpathNamespaceManager().diff(mnf.getXpathNamespaceManager(), this, mnf, listener);

        DiffHelper.diffBoolean(isFeatureSecureProcessing(), mnf.isFeatureSecureProcessing(), this, mnf, "Feature Secure Processing", listener);
        // The options are compared by their display text, for example "Report Error".
        DiffHelper.diffObject(getUnrecognizedFieldOption().toString(),
                mnf.getUnrecognizedFieldOption().toString(), this, mnf,
                "Unrecognized Fields", listener, false);

    }
}
