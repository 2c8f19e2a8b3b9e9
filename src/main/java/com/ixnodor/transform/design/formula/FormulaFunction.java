package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.design.formula.ast.ExpressionNode;

import java.util.Properties;

/**
 * All functions called from a Formula should implement this interface.
 */
public interface FormulaFunction extends FormulaTypeConstants {
    /**
     * This is conveninet if you want to return an empty
     * array of FormulaFunction.
     */
    public static final FormulaFunction[] FORMULA_FUNCTION_EMPTY_ARRAY = new FormulaFunction[0];

    /**
     * Initializes the function with name value pairs.
     */
    public void init(Properties properties) throws FormulaException;

    /**
     * Returns the type information for function invocation. This is useful if
     * return type varies with context.
     */
    public void getFunctionReturnType(FormulaValidationContext c,
                                             ExpressionNode[] arguments,
                                             FunctionInvocationInfo info) throws FormulaException;

    /**
     * Gets the return type of this function. The return type should be a subclass of
     * primitive type, Object or one of the Collection types : ValueList,
     * DataObject, DataFormat, InputStream or OutputStream.
     */
    public Object getReturnType(FormulaValidationContext c,
                                       ExpressionNode[] nodes) throws
            FormulaException;

    /**
     * Generates code for the formula function.
     */
    public String generate(FormulaContext c,
                                  ExpressionNode[] node,
                                  FunctionInvocationInfo info) throws
            FormulaException;

    /**
     * Gets the literal value represented by the function, if function
     * result does not depend on values in source document.
     */
    public Object getFunctionLiteralValue(FormulaValidationContext c,
                                                 ExpressionNode[] nodes) throws
            FormulaException;

    /**
     * If you implement CustomFunction to wrap FormulaFunction, then you can
     * pass the FunctionConfig by calling this method. This may be useful
     * to retrieve information about function, like whether it supports
     * scalars or vectors like +,-,*,/ or string functions like trim.
     */
    public void setFunctionConfig(FunctionConfig functionConfig);

    /**
     * Gets the function config.
     */
    public FunctionConfig getFunctionConfig();

    /**
     * Reports whether a call to this function may appear where its result is not used.
     */
    public boolean canIgnoreReturnValue();

}
