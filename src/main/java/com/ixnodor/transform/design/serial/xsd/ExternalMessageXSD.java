/*
 * Writes the schema for an ExternalMessage by handing its fields format to a new FieldsFormatXSD.
 * Reading from a schema is not supported.
 */
package com.ixnodor.transform.design.serial.xsd;

import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.io.Writer;

public class ExternalMessageXSD extends DesignElementXSD {
    
	public void write(IDesignElement e, Writer writer, SerializationContext cxt)
		throws SerialException {
			
		ExternalMessage bt = (ExternalMessage)e;
		FieldsFormatXSD fieldsFormatXSD = new FieldsFormatXSD();
		// Called before write, so the delegate writes with whatever inheritFrom takes over from
		// this writer.
		fieldsFormatXSD.inheritFrom( this );
		fieldsFormatXSD.write( bt.getFieldsFormat(), writer, cxt );
	}
	
	public boolean isImportSupported() {
		return false;
	}
	
}
