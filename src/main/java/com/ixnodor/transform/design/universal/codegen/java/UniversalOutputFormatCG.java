/*
 * Output format generator for the universal standard. Generated classes extend the universal
 * runtime output format, writing uses the universal writer generator, and the universal runtime
 * jar is the only runtime library listed.
 */
package com.ixnodor.transform.design.universal.codegen.java;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.OutputFormat;
import com.ixnodor.transform.design.codegen.java.DesignElementCG;
import com.ixnodor.transform.design.codegen.java.OutputFormatCG;

public class UniversalOutputFormatCG extends OutputFormatCG {

    protected String getOutputFormatBaseClass(OutputFormat outputFormat) {
        return "com.ixnodor.transform.runtime.universal.UniversalOutputFormat";
    }

    protected DesignElementCG createWriterCG(OutputFormat outputFormat) {
        return new UniversalOutputWriterCG();
    }

    public String[] getRuntimeLibraries(IDesignElement elm) {
        return UniversalExternalMessageCG.getRuntimeLibraries0();
    } 
}
