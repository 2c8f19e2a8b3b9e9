/*
 * Produces an XSL stylesheet for validation rules in two steps. A ValidationRulesSchematron writes
 * the rules as Schematron to a temporary file. That file is then read back in the same encoding
 * and passed through SchematronToXSL into the caller's writer, with a fixed set of parameters.
 * Reading does nothing and import is reported as unsupported, so the class serves output only.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.xml.schematron.SchematronToXSL;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;

/**
 * Generates an XSL file implementing the validation rules.
 * @see ValidationRulesSchematron
 */
public class ValidationRulesXSL extends DesignElementXML {
    /**
     * Writes the intermediate Schematron; its getEncoding() must also be used when the file is
     * read back, so the characters decode as they were written.
     */
    private ValidationRulesSchematron validationRulesSchematron = new ValidationRulesSchematron();

    public boolean isImportSupported() {
        return false;
    }

    public String getRootTag() {
        return null;
    }

    public void read(IDesignElement designElement, Element nd, SerializationContext cxt) throws SerialException {
    }

    public void write(IDesignElement elm, Writer xslWriter, SerializationContext cxt) throws SerialException {
        try {
            // A new uniquely named temporary file is created on each call, so separate writes
            // never share the intermediate file.
            String schFile = File.createTempFile("xxx", ".sch").getAbsolutePath();
            this.validationRulesSchematron.write(elm, schFile, cxt);
            Reader reader = new BufferedReader(new InputStreamReader(new FileInputStream(schFile), validationRulesSchematron.getEncoding()));
            try {
                Map params = prepareSchematronParams();
                SchematronToXSL.transformSchematronToXSL(reader, xslWriter, params);
            } catch (TransformerException e) {
                throw new SerialException(e.getMessage(), e);
            } catch (IOException e) {
                throw new SerialException(e.getMessage(), e);
            } finally {
                // The finally block removes the temporary file whether or not the transform
                // succeeded.
                new File(schFile).delete();
                reader.close();
            }
        } catch (IOException e) {
            // Failures creating, writing or closing the temporary file surface as SerialException,
            // with the original exception as the cause.
            throw new SerialException(e.getMessage(), e);
        }
    }
    
    /**
     * Parameters for SchematronToXSL, built fresh on each call; every value is a string, including
     * the numeric one.
     */
    static Map prepareSchematronParams() {
        Map params = new HashMap();
        params.put("generate-fired-rule", "false");
        params.put("diagnose", "false");
        params.put("property", "false");
        params.put("full-path-notation", "2");
        params.put("allow-foreign", "true");
        return params;
    }
}
