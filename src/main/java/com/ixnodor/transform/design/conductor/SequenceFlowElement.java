/*
 * Defines a Sequence structured element that carries an extra EXCEPTION output port. The no-arg
 * constructor passes a null model to the structured base.
 */
package com.ixnodor.transform.design.conductor;

public class SequenceFlowElement extends AbstractStructuredFlowElement {
    public SequenceFlowElement() {
        this((MessageFlowModel)null);
    }

    public SequenceFlowElement(MessageFlowModel model) {
        super("Sequence", model);
        this.exception = new ExceptionPort(this, "EXCEPTION");
        addOutputPort(this.exception);
    }

    public FlowElement makeCopy() {
        SequenceFlowElement elm = (SequenceFlowElement)super.makeCopy();
        return elm;
    }

    protected String getInputPortName() {
        return "Sequence";
    }
}
