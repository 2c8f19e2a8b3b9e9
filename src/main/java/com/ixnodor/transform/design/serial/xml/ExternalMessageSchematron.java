/*
 * Writes an external message's validation rules as Schematron by handing them to a
 * FieldsValidationRulesSchematron helper that is set up from this writer. Import is not offered
 * for this format.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xsd.DesignElementXSD;

import java.io.Writer;

public class ExternalMessageSchematron extends DesignElementXSD {
  
    public ExternalMessageSchematron() {
    }
 
	public void write(IDesignElement elm, Writer writer, SerializationContext cxt) throws SerialException {
        ExternalMessage bt = (ExternalMessage)elm;
        FieldsValidationRulesSchematron fieldsFormatXSD = new FieldsValidationRulesSchematron();
        // The helper is linked to this writer through inheritFrom before it writes.
        fieldsFormatXSD.inheritFrom(this);
        fieldsFormatXSD.write(bt.getValidationRules(), writer, cxt);
    }

    /**
     * Reports that this format cannot be read back in.
     */
    public boolean isImportSupported() {
        return false;
    }

}
