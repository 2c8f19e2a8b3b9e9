/*
 * Checks that the XML schema written for a SWIFT MT format loads and validates a sample message
 * when several fields share a subfield name but carry different codes or formats. The field helper
 * builds one field from a tag, an option, a format and a subfield spec, plus at most one code. The
 * test adds five such fields to an MT599 format, writes the schema, compiles it with the JDK
 * schema factory and validates a document against it.
 */
package com.ixnodor.transform.design.swift.serial.xml;

import com.ixnodor.transform.design.swift.SwiftExternalMessage;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftTypeOptions;
import com.ixnodor.transform.design.swift.validation.CodeValidationPattern;
import com.ixnodor.transform.design.swift.validation.SubFieldValidationType;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidations;

import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.junit.Test;

/**
 * A SWIFT MT message format is written as an XML schema.
 */
public class SwiftFieldsFormatMTXMLTest {

    /**
     * Builds a non-generic field definition with a single option; when a code is given, the
     * subfield named inside the spec's brackets gets a code validation that allows only that code.
     */
    private static SwiftField field(String tag, String option, String format, String spec, String code) {
        SwiftFieldDef def = new SwiftFieldDef(tag);
        def.setGeneric(false);
        def.addOption(new SwiftFieldOptionDef(option, format, spec));
        if (code != null) {
            // The first and last characters of the spec are dropped, so (Type) gives Type; when a
            // code is given, a spec shorter than two characters throws
            // StringIndexOutOfBoundsException.
            String subField = spec.substring(1, spec.length() - 1);
            SwiftSubFieldValidations validations = new SwiftSubFieldValidations(subField);
            SwiftSubFieldValidation validation = validations.addValidation(SubFieldValidationType.CODE);
            ((CodeValidationPattern) validation.getValidationPattern()).addCode(code, code, code);
            def.getValidations().setSubFieldValidations(subField, validations);
        }
        SwiftFieldInstance instance = new SwiftFieldInstance(def);
        instance.addOption(option, false, true);
        return new SwiftField(instance.getFieldName(), instance, SwiftTypeOptions.DEFAULT);
    }

    @Test
    public void subFieldsOfOneFormatKeepTheirOwnCodes() throws Exception {
        SwiftExternalMessage message = new SwiftExternalMessage();
        message.setStandardName("MT599");
        message.setStandardVersion("SRG 2009");
        SwiftFieldsFormat format = (SwiftFieldsFormat) message.getFieldsFormat();
        // Fields 23 and 26 both have a Type subfield with format 4!c but different codes (CRED and
        // SPAY); field 12 also has a Type subfield, with format 3!n and code 940; fields 25 and 13
        // have no codes.
        format.getDataFormat().addField(field("23", "B", "4!c", "(Type)", "CRED"));
        format.getDataFormat().addField(field("26", "T", "4!c", "(Type)", "SPAY"));
        format.getDataFormat().addField(field("25", "", "4!c", "(Reference)", null));
        format.getDataFormat().addField(field("12", "", "3!n", "(Type)", "940"));
        format.getDataFormat().addField(field("13", "", "3!n", "(Number)", null));
        String xsd = new SwiftFieldsFormatMTXML().writeNode(format, null).toString();
        // Each type is declared once, so the schema loads, and each field takes its own codes.
        Schema schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                .newSchema(new StreamSource(new StringReader(xsd)));
        // Element names follow tag and option: F23a wraps F23B, while a field with an empty
        // option, such as 25, uses F25. The namespace must match the schema's target namespace.
        String document = "<Document xmlns=\"urn:swift:xsd:fin.599.2009\"><MT599>"
                + "<F23a><F23B>CRED</F23B></F23a><F26a><F26T>SPAY</F26T></F26a><F25a><F25>AB12</F25></F25a>"
                + "<F12a><F12>940</F12></F12a><F13a><F13>123</F13></F13a></MT599></Document>";
        // validate throws a SAXException on any violation, for example if F26T accepted only CRED,
        // so the test passes only when no exception escapes.
        schema.newValidator().validate(new StreamSource(new StringReader(document)));
    }
}
