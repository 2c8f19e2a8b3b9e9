/*
 * Generator override that emits nothing: generateCode leaves its arguments untouched and always
 * returns false, the same result as ReferenceCG in this package.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;

import java.io.IOException;

public class ReferencesCG extends DesignElementCG {

    @Override
    public boolean generateCode(IDesignElement elm, DesignSpace ds)
            throws IOException, CGException {
        // Overriding to skip code generation.
        return false;
    }

}
