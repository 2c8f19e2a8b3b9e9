package com.ixnodor.transform.design.formula.util;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.ast.ClosureBlock;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;

import java.util.Properties;

/**
 * A formula function that also takes a closure block. getReturnType answers the result type during
 * validation, and generate returns Java source text; both receive the argument nodes and the
 * closure block separately.
 */
public interface FormulaClosureFunction extends FormulaTypeConstants {

    /**
     * Initializes the Closure function with the given properties.
     * @param properties the properties used during initialization.
     */
    void init(Properties properties) throws FormulaException;

    /**
     * Returns the type of the result of this function.
     */
    Object getReturnType(FormulaValidationContext context, ExpressionNode[] nodes, ClosureBlock closureBlock) throws FormulaException;

    /**
     * Generates the Java code for this function.
     */
    String generate(FormulaContext context, ExpressionNode[] nodes,  ClosureBlock closureBlock) throws FormulaException;
}
