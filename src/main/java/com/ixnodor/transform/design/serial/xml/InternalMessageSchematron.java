/*
 * Writes an internal message's Schematron by handing its validation rules to a new
 * ValidationRulesSchematron, linked to this writer through inheritFrom, which writes directly to
 * the given writer.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xsd.DesignElementXSD;

public class InternalMessageSchematron extends DesignElementXSD {
    
    public void write(IDesignElement elm, java.io.Writer writer, SerializationContext cxt)
            throws SerialException {
        InternalMessage bt = (InternalMessage) elm;
        ValidationRulesSchematron validationRulesSchematron = new ValidationRulesSchematron();
        validationRulesSchematron.inheritFrom(this);
        validationRulesSchematron.write(bt.getValidationRules(), writer, cxt);
    }
}
