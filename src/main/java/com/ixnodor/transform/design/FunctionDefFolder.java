/*
 * Groups function definitions, and nested folders of them, under a fixed display name, and limits
 * what may be placed inside. Its two canParent checks differ: one tests an instance and the other
 * tests a class.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.function.FunctionDef;

/**
 * The UI container for <code>FunctionDef</code> and <code>FormulaFunctionDef</code>.
 *
 */
public class FunctionDefFolder extends FolderDesignElement {
    private static final String FUNCTION_DEF_FOLDER_NAME = "Function Definitions";

    public FunctionDefFolder() {
        super(FUNCTION_DEF_FOLDER_NAME);
    }

    /**
     * The element argument is ignored; the answer depends only on whether this folder sits inside
     * another function folder.
     */
    public boolean canMoveLeft(IDesignElement elm) {
        return getParent() instanceof FunctionDefFolder;
    }

    /**
     * Accepts another FunctionDefFolder or any FunctionDef instance.
     */
    public boolean canParent(IDesignElement elm) {
        if (!(elm instanceof FunctionDefFolder ) &&
            !(elm instanceof FunctionDef )
             ) {
            return false;
        }
        return true;
    }

    /**
     * Accepts FormulaFunctionDef subclasses and any FolderDesignElement subclass, not only
     * function folders.
     */
    public boolean canParent(Class designElementClass) {
        if (  !(FormulaFunctionDef.class.isAssignableFrom(designElementClass)) &&
              !(FolderDesignElement.class.isAssignableFrom(designElementClass)))
             {
            return false;
        }
        return true;
    }

}
