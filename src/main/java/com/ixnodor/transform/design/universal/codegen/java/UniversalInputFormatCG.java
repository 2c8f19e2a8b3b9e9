/*
 * Input format generator that uses the universal parser generator and lists the universal runtime
 * jar as its only runtime library.
 */
package com.ixnodor.transform.design.universal.codegen.java;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.java.InputFormatCG;
import com.ixnodor.transform.design.codegen.java.ParserCG;

public class UniversalInputFormatCG extends InputFormatCG {


    protected ParserCG createParserCG() {
        return new UniversalParserCG();
    }

    public String[] getRuntimeLibraries(IDesignElement elm) {
        return UniversalExternalMessageCG.getRuntimeLibraries0();
    }


}
