/*
 * Wraps a new OrderFlowPOJO in MessageFlowVolante, passing 0 as the second constructor argument.
 */
package com.evsano.flow.orderflowpojo;

import com.ixnodor.transform.runtime.volante.MessageFlowVolante;

public class OrderFlowPOJOVolante extends MessageFlowVolante {
    public OrderFlowPOJOVolante() {
        super(new OrderFlowPOJO(), 0);
    }
}
