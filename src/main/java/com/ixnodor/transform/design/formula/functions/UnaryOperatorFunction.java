/*
 * Renders a configurable single-argument operator in generated formula code. init reads the
 * operator symbol and a typecheck mode from properties, getReturnType checks the operand against
 * that mode during validation, and generate wraps the operator and the operand's code in
 * parentheses. init must run before the other two methods, because both read the fields it sets.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;

import java.util.Properties;

public class UnaryOperatorFunction extends AbstractFormulaFunction {
    String operator;
    String typecheck;

    public void init(Properties props) throws FormulaException{
        operator = props.getProperty("operator");
        if (operator == null){
            throw new FormulaFunctionException("The property operator required for UnaryOperatorFunction is missing in the config");
        }
        typecheck = props.getProperty("typecheck");
    }

    public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException {
        // In "numeric" mode the result type is the enclosing primitive numeric type that
        // TypeFunctions computes over the arguments; a null result means no numeric type fits.
        if (typecheck.equals("numeric")){
            Object enclosingType = TypeFunctions.getEnclosingPrimitiveNumericType(cxt, args);
            if (enclosingType == null){
                throw new FormulaFunctionException("Type incompatibility for unary operator '"+operator+"'" +
                        ". Types of both the expressions must be numeric");
            }
            return enclosingType;
        }
        // "boolean" mode checks only the first argument, and the result type is always
        // BOOLEAN_TYPE.
        if (typecheck.equals("boolean")){
            if (cxt.getReturnType(args[0]).equals(BOOLEAN_TYPE)){
                return BOOLEAN_TYPE;
            }
            throw new FormulaFunctionException("Type incompatibility for unary operator '"+operator+"'" +
                        ". Expected type is boolean");
        }
        // Any typecheck value other than "numeric" or "boolean" is rejected at validation.
        throw new FormulaFunctionException("Incorrect specification for Unary Operator function");
    }


    public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo)
                            throws FormulaException {
        StringBuffer toRet = new StringBuffer();
        // For operator "-" and operand code "x" this builds "(-x)"; the outer parentheses keep the
        // operator bound to its operand inside larger generated expressions.
        toRet.append("(");
        toRet.append("").append(operator).append("");
        toRet.append(args[0].generate(cxt));
        toRet.append(")");
        return toRet.toString();
    }
}
