/*
 * Code generator for external messages that plugs this package's generators into the inherited
 * ExternalMessageCG. The factory methods return the fields-format, parser, writer and validation
 * generators. The runtime libraries are the inherited list plus two jars, and pooling is requested
 * for every element. The jar pair comes from getRuntimeLibraries0, which the input and output
 * format generators also return.
 */
package com.ixnodor.transform.design.swift.codegen.java;

import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.java.DesignElementCG;
import com.ixnodor.transform.design.codegen.java.ExternalMessageCG;
import com.ixnodor.transform.design.codegen.java.FieldsFormatCG;
import com.ixnodor.transform.design.codegen.java.FieldsValidationRulesCG;
import com.ixnodor.transform.design.codegen.java.ParserCG;
import com.ixnodor.transform.util.ArrayUtils;

public class SwiftExternalMessageCG extends ExternalMessageCG {

    public FieldsFormatCG createFieldsFormatCG() {
        return new SwiftFieldsFormatCG();
    }

    public ParserCG createParserCG() {
        return new SwiftInputParserCG();
    }

    /**
     * The output format argument is not used; each call returns a new writer generator.
     */
    public DesignElementCG createWriterCG(ExternalMessage outputFormat) {
        return new SwiftOutputWriterCG();
    }

    public FieldsValidationRulesCG createValidationCG() {
        return new SwiftFieldsValidationRulesCG();
    }

    public String[] getRuntimeLibraries(IDesignElement elm) {
        // ArrayUtils.add appends the two jars to the inherited list.
        return (String[]) ArrayUtils.add(super.getRuntimeLibraries(elm), getRuntimeLibraries0());
    }

    public boolean shouldAlwaysPool(IDesignElement elm) {
        return true;
    }

    /**
     * A new array is built on each call, so changing one result does not affect another caller.
     */
    static String[] getRuntimeLibraries0() {
        return new String[] { "swiftrt.jar", "swiftresources.jar" };
    }
}
