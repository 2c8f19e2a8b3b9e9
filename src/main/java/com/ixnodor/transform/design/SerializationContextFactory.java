/*
 * Supplies a SerializationContext for a given design element through one factory method.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.serial.SerializationContext;

public interface SerializationContextFactory
{
	public SerializationContext createSerializationContext( IDesignElement elm );
}
