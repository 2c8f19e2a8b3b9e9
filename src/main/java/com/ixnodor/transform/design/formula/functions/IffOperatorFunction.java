/*
 * Implements the Iff function as boolean equivalence. Validation accepts exactly two boolean
 * arguments and reports a boolean result. Code generation compares the two parenthesised operands
 * with ==, so the result is true when both are true or both are false.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.Properties;

public class IffOperatorFunction extends AbstractFormulaFunction
{
    protected static Log log = LogFactory.getLog(IffOperatorFunction.class);
    
    public void init(Properties props) throws  FormulaException 
    {
        
    }
    
    public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException
    {
        Object retType;
        // Any argument count other than two is rejected here, before either argument's type is
        // looked up.
        if ( args.length != 2 )
        {
            throw new FormulaFunctionException("The 'Iff' function should have two");
        }
        if ( !cxt.getReturnType(args[0]).equals(BOOLEAN_TYPE) ) {
            throw new FormulaFunctionException("The first expression in the Iff function should be of type boolean");
        }
        
        if ( !cxt.getReturnType(args[1]).equals(BOOLEAN_TYPE) ) {
            throw new FormulaFunctionException("The second expression in the Iff function should be of type boolean");
        }
        
        // The result is always boolean, because both operands were just required to be boolean.
        retType = FormulaTypeConstants.BOOLEAN_TYPE;
        
        return retType;
    }


    
    public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException
    {
        StringBuffer toRet = new StringBuffer();
        
        Object arg1Type = cxt.getReturnType(args[0]);
        Object arg2Type = cxt.getReturnType(args[1]);
        
        toRet.append("(");
        // For operands a and b the output is "((a) == (b))". The inner parentheses keep operator
        // precedence in the generated operands from binding across the ==.
        toRet.append("(").append(args[0].generate(cxt)).append(")");
        toRet.append(" == ");
        toRet.append("(").append(args[1].generate(cxt)).append(")");
        toRet.append(")");
        
        return toRet.toString();
    }
    

}
