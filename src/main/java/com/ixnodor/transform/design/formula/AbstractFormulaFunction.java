/*
 * Base for formula functions that stores a FunctionConfig and routes return-type resolution
 * through a FunctionInvocationInfo. getFunctionReturnType records the result of this class's
 * getReturnType(cxt, args) in the info object. getReturnTypeHelper then reads that info back and
 * raises FormulaFunctionException if an error was recorded. The static helpers build readable type
 * names and call signatures for messages.
 */
package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;

public abstract class AbstractFormulaFunction implements FormulaFunction  {

    /**
     * null until setFunctionConfig is called; only stored and returned here.
     */
    private FunctionConfig functionConfig;

    /**
     * By default no call can be folded into a literal.
     */
    public Object getFunctionLiteralValue(FormulaValidationContext cxt, ExpressionNode[] arguments) throws FormulaException {
        throw new FormulaException("Cannot convert to literal");
    }

    public void setFunctionConfig(FunctionConfig functionConfig) {
        this.functionConfig = functionConfig;
    }

    public FunctionConfig getFunctionConfig() {
        return functionConfig;
    }

    public boolean canIgnoreReturnValue() {
        return false;
    }


    public void getFunctionReturnType(FormulaValidationContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException
    {
        Object returnType = getReturnType(cxt, args);
        functionInvocationInfo.setReturnType(returnType);
    }

    /**
     * Builds a fresh info object per call, so no error or type carries over between invocations.
     */
    public Object getReturnTypeHelper(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException
    {
        FunctionInvocationInfo functionInvocationInfo = new FunctionInvocationInfo(this);
        getFunctionReturnType(cxt, args, functionInvocationInfo);

        String error = functionInvocationInfo.getError();
        if (error != null)
        {
                throw new FormulaFunctionException(error);
        }

        return functionInvocationInfo.getReturnType();
    }
    
    /**
     * Joins each argument's type name with ", ". An argument whose type lookup throws shows as "?"
     * instead of aborting, and with no arguments the result is "name()".
     */
    public static String getMethodSignatureString(String methodName, ExpressionNode[] args, FormulaValidationContext cxt)
    {
        StringBuffer methStr = new StringBuffer().append(methodName).append("(");
        for (int i = 0; i < args.length; i++)
        {
            if (i != 0) methStr.append(", ");

            try
            {
                Object type = cxt.getReturnType(args[i]);
                methStr.append(getFormulaTypeName(type));
            }
            catch (FormulaException e)
            {
                methStr.append("?");
            }
        }
        methStr.append(")");
        return methStr.toString();
    }
    
    /**
     * Returns "" for any unrecognized kind, including null. A section uses its format's qualified
     * name plus "*", so a section of format "a.B" gives "a.B*".
     */
    public static String getFormulaTypeName(Object returnType) {
        String typeName = "";
        if (returnType instanceof FormulaType)
        {
                typeName = ((FormulaType)returnType).getName();
        }
        else if (returnType instanceof Class)
        {
                typeName = ((Class)returnType).getName();
        }
        else if (returnType instanceof DataFormat)
        {
            typeName = ((DataFormat)returnType).getQualifiedName();
        }
        else if (returnType instanceof DataFieldSection)
        {
            typeName = ((DataFieldSection)returnType).getSectionFormat().getQualifiedName() + "*";
        }
        return typeName;
    }

}
