/*
 * Base for formula functions backed by a FunctionDef: init takes the FunctionDef stored under the
 * "functiondef" key, and the field stays null when that key is absent.
 */
package com.ixnodor.transform.design.formula.functions.designer;

import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.function.FunctionDef;

import java.util.Properties;

public abstract class DesignerFunction extends AbstractFormulaFunction {
    public static final String FUNCTION_DEF = "functiondef";
    
    FunctionDef functionDef;

    public void init(Properties props) throws FormulaException {
        // Properties.get is used because the value is not a String, and getProperty returns null
        // for non-String values.
        functionDef = (FunctionDef) props.get(FUNCTION_DEF);
    }

}
