/*
 * Reuses all of IsNull's validation and only flips the generated check to the not-null form by
 * passing false.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;

public class IsNotNullFunction extends IsNullFunction
{
    
    @Override
    public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException
    {
        // A false flag selects the != comparison or the context's generateVariableIsNotNull
        // methods.
        return super.generateNullCheck(cxt,args,false);
    }
}
