/*
 * Wires the XML parser, fields format and validation generators into the input format generation
 * of InputFormatCG, creating a new instance on each call. Its runtime libraries are only the XML
 * runtime jar, not a list added to the base class libraries.
 */
package com.ixnodor.transform.design.xml.codegen.java;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.java.FieldsFormatCG;
import com.ixnodor.transform.design.codegen.java.FieldsValidationRulesCG;
import com.ixnodor.transform.design.codegen.java.InputFormatCG;
import com.ixnodor.transform.design.codegen.java.ParserCG;

public class XMLInputFormatCG extends InputFormatCG {

    @Override
    protected ParserCG createParserCG() {
        return new XMLParserCG();
    }

    @Override
    protected FieldsFormatCG createFieldsFormatCG() {
        return new XMLFieldsFormatCG();
    }

    @Override
    protected FieldsValidationRulesCG createValidationCG() {
        return new XMLFieldsValidationRulesCG();
    }
    
    @Override
    public String[] getRuntimeLibraries(IDesignElement elm) {
        // Replaces the inherited list rather than extending it, unlike XMLExternalMessageCG.
        return XMLExternalMessageCG.getRuntimeLibraries0();
    }
}
