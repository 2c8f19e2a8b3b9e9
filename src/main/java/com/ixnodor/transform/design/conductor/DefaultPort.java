/*
 * Concrete port that adds nothing to AbstractPort beyond its constructor.
 */
package com.ixnodor.transform.design.conductor;

public class DefaultPort extends AbstractPort{
    public DefaultPort(FlowElement elm,String label){
        super(elm, label);
    }
}
