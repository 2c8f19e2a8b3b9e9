/*
 * Supplies the XML-specific generators for an external message by overriding the factory methods
 * of ExternalMessageCG: a new XMLParserCG, XMLFieldsValidationRulesCG, XMLOutputWriterCG or
 * XMLFieldsFormatCG on each call. It also writes a getDefaultEncoding method into the generated
 * class and appends the XML runtime jar to the libraries the base class reports. shouldAlwaysPool
 * answers true for every element.
 */
package com.ixnodor.transform.design.xml.codegen.java;

import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.java.DesignElementCG;
import com.ixnodor.transform.design.codegen.java.ExternalMessageCG;
import com.ixnodor.transform.design.codegen.java.FieldsFormatCG;
import com.ixnodor.transform.design.codegen.java.FieldsValidationRulesCG;
import com.ixnodor.transform.design.codegen.java.ParserCG;
import com.ixnodor.transform.design.xml.XMLAttributeInfo;
import com.ixnodor.transform.design.xml.XMLExternalMessage;
import com.ixnodor.transform.util.ArrayUtils;

import java.io.PrintWriter;

public class XMLExternalMessageCG extends ExternalMessageCG {

    @Override
    public ParserCG createParserCG() {
        return new XMLParserCG();
    }

    @Override
    public FieldsValidationRulesCG createValidationCG() {
        return new XMLFieldsValidationRulesCG();
    }

    @Override
    public DesignElementCG createWriterCG(ExternalMessage outputFormat) {
        return new XMLOutputWriterCG();
    }

    @Override
    public FieldsFormatCG createFieldsFormatCG() {
        return new XMLFieldsFormatCG();
    }

    public boolean shouldAlwaysPool(IDesignElement elm) {
        return true;
    }

    @Override
    protected void writeAdditionalMethods(ExternalMessage externalMessage, PrintWriter pw) {
        // The cast requires an XMLExternalMessage, so any other message type fails here with a
        // ClassCastException.
        XMLExternalMessage xmlExternalMessage = (XMLExternalMessage) externalMessage;
        XMLAttributeInfo info = xmlExternalMessage.getXMLFieldsFormat().getXMLAttribute("encoding");
        // With no "encoding" attribute on the fields format, the generated method returns the
        // quoted UTF-8 literal; otherwise it returns the attribute's value, quoted by
        // getQuotedString.
        String encoding = info != null ? info.getValue() : "UTF-8";
        pw.println("protected String getDefaultEncoding() {");
        pw.print("return ");
        pw.print(getQuotedString(encoding, true));
        pw.println(";");
        pw.println("}");
    }
    
    @Override
    public String[] getRuntimeLibraries(IDesignElement elm) {
        // Keeps the base libraries and adds the XML runtime entry after them.
        return  (String[]) ArrayUtils.add(super.getRuntimeLibraries(elm), getRuntimeLibraries0());
    }

    /**
     * Static so that XMLInputFormatCG and XMLOutputFormatCG can return this single-entry list
     * directly, without the base class libraries.
     */
    public static String[] getRuntimeLibraries0() {
        return new String[] {"xmlrt.jar"};
    }
    
}
