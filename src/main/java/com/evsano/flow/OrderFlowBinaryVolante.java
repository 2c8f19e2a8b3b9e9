/*
 * Wraps a new OrderFlowBinary in the runtime's MessageFlowVolante with argument 1.
 */
package com.evsano.flow;

import com.ixnodor.transform.runtime.volante.MessageFlowVolante;

public class OrderFlowBinaryVolante extends MessageFlowVolante {

	public OrderFlowBinaryVolante() {
		super(new OrderFlowBinary(), 1);
	}

}
