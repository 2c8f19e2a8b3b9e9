/*
 * Models a flow step that persists, updates or persists-or-updates an internal message, chosen by
 * persistType, which is PERSIST unless set. Validation requires the named message to resolve to an
 * InternalMessage, checks the input variable against its normalized format and reports error
 * MFL125 when the message has no persistence manager. The persist type also changes the label verb
 * and takes part in diffs.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.persistence.PersistenceManager;

/**
 * Represents the persist flow element.
 */
public class PersistInternalMessageFlowElement extends InternalMessageFlowElement {
    private static final String PERSISTENCE_MANAGER = "Persistence Manager";

    PersistType persistType = PersistType.PERSIST;

    public PersistInternalMessageFlowElement() {
        this("Persist");
    }

    public PersistInternalMessageFlowElement(String name) {
        super(name);
    }

    public String getLabelVerb() {
        // Only UPDATE replaces the inherited verb, with the type's name; PERSIST_OR_UPDATE keeps
        // the inherited one.
        if (persistType == PersistType.UPDATE) {
            return persistType.getName();
        }
        return super.getLabelVerb();
    }

    public PersistType getPersistType() {
        return persistType;
    }

    public void setPersistType(PersistType persistType) {
        this.persistType = persistType;
    }

    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
        ProcessMessageFlowModel model = messageFlow.getModel();
        InternalMessage internalMessage = (InternalMessage) checkServiceElement(messageFlow, getMessageName(),
                InternalMessage.class, "Internal Message", listener);
        if (internalMessage != null) {
            // update requires the inputVariable to be a non-repeating message
            Boolean collectionRequired = null;
            if (persistType == PersistType.PERSIST_OR_UPDATE || persistType == PersistType.UPDATE) {
                collectionRequired = Boolean.FALSE;
            }

            checkVariableType(getInputVariableName(), true, internalMessage.getMessageStructure()
                    .getNormalizedFormat(), collectionRequired, model, this, OUTPUT, listener);

            // The undefined-message placeholder is compared by identity and excluded from this
            // check.
            if (internalMessage.getPersistenceManager() == null
                    && internalMessage != UndefinedMessage.getUndefinedMessage()) {
                listener.validationErrorFormatted("MFL125", internalMessage.getMessageName(), this, PERSISTENCE_MANAGER);
            }
        }
    }

    public String[] getAccessedServiceElementNames(MessageFlow messageFlow) {
        // Reports both the message and the persistence manager service whose name is derived from
        // the message name.
        return new String[]{getMessageName(), PersistenceManager.getServiceName(getMessageName())};
    }

    public void diff(FlowElement o, DiffMessageListener listener) {
        super.diff(o, listener);
        // o must be a PersistInternalMessageFlowElement, or the cast fails.
        PersistInternalMessageFlowElement other = (PersistInternalMessageFlowElement) o;
        DiffHelper.diffObject(persistType, other.persistType, this, other, "Persist Type", listener, false);
    }

}
