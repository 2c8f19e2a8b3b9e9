/*
 * Writes an internal message as a DTD by handing its normalized format to a fresh
 * NormalizedFormatDTD. Reading uses the inherited base behaviour.
 */
package com.ixnodor.transform.design.serial.dtd;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.io.Writer;

public class InternalMessageDTD extends DesignElementDTD {
	
	public void write(IDesignElement elm, Writer writer,
			SerializationContext cxt) throws SerialException {
		// Any other element type fails here with a ClassCastException.
		InternalMessage bt = (InternalMessage) elm;
		NormalizedFormatDTD normalizedFormatDTD = new NormalizedFormatDTD();
		normalizedFormatDTD.write(bt.getNormalizedFormat(), writer, cxt);
	}	
}
