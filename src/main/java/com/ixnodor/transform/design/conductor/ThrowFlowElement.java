package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.exception.ExceptionMessage;

/**
 * Throws the specified exception.
 */
public class ThrowFlowElement extends AbstractFlowElement {

    DefaultPort input;
    public static final String CODE = "Code";
    
    /**
     * Return the input port of the ThrowFlowElement.
     * @return the input port of the ThrowFlowElement.
     */
    public Port getInputPort() {
        return input;
    }

    /**
     * Creates an empty ThrowFlowElement.
     */
    public ThrowFlowElement() {
        super("Throw");
        // Input port only and no output port, so the flow graph does not continue past a throw.
        addInputPort(input = new DefaultPort(this, "Throw"));
    }
    
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener){
        ProcessMessageFlowModel model = messageFlow.getModel();
        // The input variable must be typed as ExceptionMessage. A mismatch is reported to the
        // listener against INPUT.
        checkVariableType(getInputVariableName(), true, ExceptionMessage.class, model, INPUT, listener);
    }
    
}
