/*
 * Produces XSL for an element's field validation rules in two stages: a
 * FieldsValidationRulesSchematron writes the rules as Schematron into a temporary .sch file, and
 * that file is read back and transformed to XSL onto the caller's writer. The class only exports;
 * import is reported unsupported and read does nothing.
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
import java.util.Map;

import javax.xml.transform.TransformerException;

/** 
 * Writes field validation rules as XSL, generated from their Schematron form.
 */
public class FieldsValidationRulesXSL extends DesignElementXML 
{
	/**
	 * Used for both stages: it writes the .sch content and supplies the encoding that content is
	 * read back with.
	 */
	private FieldsValidationRulesSchematron fieldsValidationRulesSchematron = new FieldsValidationRulesSchematron();
	
	public boolean isImportSupported() {
		return false;
	}

	public String getRootTag() {
		return null;
	}

	@Override
	public void read(IDesignElement designElement, org.w3c.dom.Element nd, SerializationContext cxt) throws SerialException {}
	
	@Override
	public void write(IDesignElement elm, java.io.Writer xslWriter, SerializationContext cxt) throws SerialException {
		try {
			String schFile = File.createTempFile("xxx", ".sch").getAbsolutePath();
			fieldsValidationRulesSchematron.write(elm, schFile, cxt);
			// Reading with the Schematron writer's own encoding makes the bytes decode as they
			// were written.
			Reader reader = new BufferedReader(new InputStreamReader(new FileInputStream(schFile), fieldsValidationRulesSchematron.getEncoding()));
			try {
	            Map params = ValidationRulesXSL.prepareSchematronParams();
				SchematronToXSL.transformSchematronToXSL(reader, xslWriter, params);
			}
			catch (TransformerException e) {
				throw new SerialException(e.getMessage(), e);
			}
			catch (IOException e) {
				throw new SerialException(e.getMessage(), e);
			}
			finally {
				// The temporary file is removed whether or not the transformation succeeds.
				new File(schFile).delete();
				reader.close();
			}
		}
		catch (IOException e) {
			// I/O failures from creating the temporary file, writing it or closing the reader are
			// rethrown as SerialException with the same message.
			throw new SerialException(e.getMessage(), e);
		}
	}
}
