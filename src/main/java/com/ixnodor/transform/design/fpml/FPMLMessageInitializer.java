/*
 * Initializer for FPML messages that acts only when the options carry no schema entry. It then
 * stores the validations choice in the context property "validations" and delegates to the XML
 * initializer; when a schema option is present, the call does nothing.
 */
package com.ixnodor.transform.design.fpml;

import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.xml.XMLMessageInitializer;

import java.util.Map;

public class FPMLMessageInitializer extends XMLMessageInitializer {

    @Override
    public void initialize(IMessage message, Map options, SerializationContext cxt)
        throws SerialException {
        String s = (String)options.get("name");
        String schemaFileName = (String) options.get(FPMLMessageFormatManager.SCHEMA_TAG);
        String validationStr = (String) options.get(FPMLMessageFormatManager.VALIDATIONS);
        // A missing option means true: {} gives "true", while {validations=no} gives "false".
        boolean includeValidations = validationStr == null || Boolean.valueOf(validationStr);

        if (schemaFileName == null) {
            cxt.setProperty(FPMLMessageFormatManager.VALIDATIONS, Boolean.toString(includeValidations));
            super.initialize(message, options, cxt);
        }
    }
    
}
