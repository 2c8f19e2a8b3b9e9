/*
 * Base type for the TPlus generators; a design space counts as TPlus-enabled when its TPLUS
 * property has any non-null value.
 */
package com.ixnodor.transform.design.codegen.java.tplus;

import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.DesignElementCG;

public abstract class DesignElementTPlusCG extends DesignElementCG {

    public static boolean isTplusEnabled(DesignSpace ds) {
        if(ds.getProperty("TPLUS") != null) return true;
        else return false;
    }
}
