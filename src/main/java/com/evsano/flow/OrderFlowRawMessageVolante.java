/*
 * Wraps a new OrderFlowRawMessage in the MessageFlowVolante base, passing 1 as its second
 * argument.
 */
package com.evsano.flow;

import com.ixnodor.transform.runtime.volante.MessageFlowVolante;

public class OrderFlowRawMessageVolante extends MessageFlowVolante {

    public OrderFlowRawMessageVolante() {
        super(new OrderFlowRawMessage(), 1);
    }
}
