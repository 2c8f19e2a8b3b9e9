/*
 * Generates XML output formats by supplying XML-specific generators to OutputFormatCG and choosing
 * the runtime base class for the generated format. A fields format in batch mode extends
 * XMLBatchOutputFormat, any other extends XMLSimpleOutputFormat. Runtime libraries are only the
 * XML runtime jar.
 */
package com.ixnodor.transform.design.xml.codegen.java;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.OutputFormat;
import com.ixnodor.transform.design.codegen.java.DesignElementCG;
import com.ixnodor.transform.design.codegen.java.FieldsFormatCG;
import com.ixnodor.transform.design.codegen.java.FieldsValidationRulesCG;
import com.ixnodor.transform.design.codegen.java.OutputFormatCG;
import com.ixnodor.transform.design.xml.XMLFieldsFormat;
import com.ixnodor.transform.design.xml.XMLOutputFormat;

public class XMLOutputFormatCG extends OutputFormatCG {

    @Override
    protected String getOutputFormatBaseClass(OutputFormat outputFormat) {
        // Both casts require XML types; a non-XML output format or fields format throws a
        // ClassCastException here.
        XMLOutputFormat xmlfmt = (XMLOutputFormat) outputFormat;
        return ((XMLFieldsFormat) xmlfmt.getFieldsFormat()).isBatchMode()
                ? "com.ixnodor.transform.runtime.xmlrt.XMLBatchOutputFormat"
                : "com.ixnodor.transform.runtime.xmlrt.XMLSimpleOutputFormat";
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
    protected DesignElementCG createWriterCG(OutputFormat outputFormat) {
        return new XMLOutputWriterCG();
    }

    @Override
    public String[] getRuntimeLibraries(IDesignElement elm) {
        // Returns the shared single-entry list from XMLExternalMessageCG without the base class
        // libraries.
        return XMLExternalMessageCG.getRuntimeLibraries0();
    }
    
}
