/*
 * Base for elements with one input and one output port; the exception port is null unless
 * overridden.
 */
package com.ixnodor.transform.design.conductor;

public abstract class DirectedFlowElement extends AbstractFlowElement{

    public DirectedFlowElement(String label){
        super(label);
    }

    public abstract Port getInputPort();

    public abstract Port getOutputPort();

    public Port getExceptionPort(){
        return null;
    }
}
