/*
 * Code generator for a design element kind that produces no output: generateCode ignores its
 * element and design space and always returns false.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;

import java.io.IOException;

public class ReferenceCG extends DesignElementCG {

    @Override
    public boolean generateCode(IDesignElement elm, DesignSpace ds)
            throws IOException, CGException {
        return false;
    }

}
