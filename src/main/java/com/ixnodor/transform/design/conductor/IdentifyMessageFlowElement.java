package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.ValidationMessageListener;

public class IdentifyMessageFlowElement extends AbstractServiceFlowElement
{
    public IdentifyMessageFlowElement()
    {
        super("Identify Message");
    }

    /**
     * @inheritDoc Overrides the superclass method. Returns null as the <code>IdentifyMessageFlowElement</code>
     * does not reference a Service.
     */
    @Override
    public Class getServiceType()
    {
        return null;
    }

    public String getMessageIdentifierName()
    {
        return messageIdentifierName;
    }

    public void setMessageIdentifierName(String messageIdentifierName)
    {
        this.messageIdentifierName = messageIdentifierName;
    }

    /**
     * Overrides the superclass method and adds more semantic checks related to Identify Message element.
     * The input should be of type Binary. The output should be of the undefined message type.
     */
    @Override
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener)
    {
        ProcessMessageFlowModel model = messageFlow.getModel();
        // The input variable must exist and be binary. The output must have the undefined
        // message's format and must not be a collection.
        checkVariableType(getInputVariableName(), true, DataTypeConstants.DESIGNER_BINARY_TYPE, model, INPUT, listener);
        IMessage undefinedMessage = (IMessage) ServiceFlowElementHelper.getUndefinedServiceElement(IMessage.class);
        checkVariableType(getOutputVariableName(), false, undefinedMessage.getMessageStructure().getNormalizedFormat(),
                          false, model, OUTPUT, listener);
    }

    /**
     * Not checked by validate.
     */
    String messageIdentifierName;
}
