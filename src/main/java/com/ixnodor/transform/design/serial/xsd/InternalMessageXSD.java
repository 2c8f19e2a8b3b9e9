/*
 * Writes an internal message's schema by delegating to a new NormalizedFormatXSD. That writer
 * first inherits settings from this one, then writes the message's normalized format to the same
 * writer and context.
 */
package com.ixnodor.transform.design.serial.xsd;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.io.Writer;

public class InternalMessageXSD extends DesignElementXSD {
	
	public void write(IDesignElement elm, Writer writer, SerializationContext cxt) throws SerialException {
		InternalMessage bt = (InternalMessage)elm;
		NormalizedFormatXSD normalizedFormatXSD = new NormalizedFormatXSD();
		normalizedFormatXSD.inheritFrom(this);
		normalizedFormatXSD.write(bt.getNormalizedFormat(), writer, cxt);
	}
}
