/*
 * Wraps a new OrderFlowString in MessageFlowVolante, passing 1 as the second argument.
 */
package com.evsano.flow;

import com.ixnodor.transform.runtime.volante.MessageFlowVolante;

public class OrderFlowStringVolante extends MessageFlowVolante {
   public OrderFlowStringVolante() {
      super(new OrderFlowString(), 1);
   }
}
