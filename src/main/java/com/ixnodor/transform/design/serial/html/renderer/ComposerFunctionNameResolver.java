/*
 * Tells a text marker whether a slice of characters names a function known to the given function
 * manager.
 */
package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.formula.FunctionManager;
import com.ixnodor.transform.swing.text.marker.FunctionNameResolver;

/**
 * Marks as function names the names that the function manager of a scope knows, so that
 * exported formulas show the functions of their cartridge highlighted.
 */
public class ComposerFunctionNameResolver implements FunctionNameResolver {
    private final FunctionManager functionManager;

    public ComposerFunctionNameResolver(FunctionManager functionManager) {
        this.functionManager = functionManager;
    }

    public boolean isValid(char[] str, int offset, int count) {
        // Without a manager, no name counts as a function, so nothing is marked.
        if (functionManager == null) {
            return false;
        }
        // Builds a String from count characters starting at offset; the name is valid exactly when
        // the manager finds a function under it.
        return functionManager.getFunctionByName(new String(str, offset, count)) != null;
    }
}
