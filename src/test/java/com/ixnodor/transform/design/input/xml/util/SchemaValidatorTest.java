/*
 * Each schema or DTD text is written to a temporary file and registered with the validator options
 * by its suffix, as a schema for .xsd and as a DTD otherwise. SchemaValidator then checks it,
 * writing its errors to the given writer, and the file is deleted afterwards.
 */
package com.ixnodor.transform.design.input.xml.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Test;

public class SchemaValidatorTest {

    private static boolean validate(String suffix, String text, StringWriter errors) throws Exception {
        File file = File.createTempFile("schema", suffix);
        try {
            Files.write(file.toPath(), text.getBytes("UTF-8"));
            SchemaValidator.SchemaOptions options = new SchemaValidator.SchemaOptions();
            if (suffix.equals(".xsd")) {
                options.addSchema(file.getPath());
            } else {
                options.addDTD(file.getPath());
            }
            return new SchemaValidator().validate(options, new PrintWriter(errors));
        } finally {
            file.delete();
        }
    }

    @Test
    public void schemasAndDTDsAreCheckedBeforeImport() throws Exception {
        String xsd = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='a' type='xs:%s'/></xs:schema>";
        StringWriter errors = new StringWriter();
        assertTrue(validate(".xsd", String.format(xsd, "string"), errors));
        // A misspelled built-in type fails validation. Both runs write to the same writer, but
        // only the bad schema contains the name xs:strin.
        assertFalse(validate(".xsd", String.format(xsd, "strin"), errors));
        assertTrue(errors.toString(), errors.toString().contains("xs:strin"));
        // A DTD that declares every element it uses validates.
        assertTrue(validate(".dtd", "<!ELEMENT a (b)*>\n<!ELEMENT b (#PCDATA)>\n", new StringWriter()));
        // The misspelled declaration keyword makes the DTD invalid.
        assertFalse(validate(".dtd", "<!ELEMNT a (b)>\n", new StringWriter()));
    }
}
