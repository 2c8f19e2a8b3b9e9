package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.ValidationMessageListener;

/** 
 * Represents the phased serialize message flow element.
 */
public class PhasedSerializeFlowElement extends SerializeFlowElement implements ScopedFlowElement {
    private String scopeActivityName;
    private String serializerId;

    public PhasedSerializeFlowElement() {
        super("Phased Serialize");
    }

    public Class getServiceType() {
        return IMessage.class;
    }

    public String getScopeActivityName() {
        return scopeActivityName;
    }

	public String getSerializerId() {
		return serializerId;
	}

	public void setSerializerId(String serializerId) {
		this.serializerId = serializerId;
	}
	
    /**
     * The input must be a non-repeating section holding the serialised message's format. The
     * output must be of the raw message type only.
     */
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
        ProcessMessageFlowModel model = messageFlow.getModel();
        // check if the MessageElementName is a valid message
        // if not report a validation error.
        IMessage message = (IMessage) checkServiceElement(messageFlow, getMessageName(), IMessage.class, "Message",
                listener);

        if (message != null) {

            // check if the inputVariable is a Section no-repeating message Type
            checkVariableType(getInputVariableName(), true,
                              message.getMessageStructure().getNormalizedFormat(), false, model, INPUT,
                              listener);
            // check if the outputVariable is a RawData Buffer type
            DesignerType[] requiredTypes = new DesignerType[] { DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE };
            checkVariableType(getOutputVariableName(), false, requiredTypes, model, OUTPUT, listener);
        }
        // Transform context properties are checked even when the message lookup failed.
        super.validateTransformContextProperties(messageFlow, listener);
    }
}
