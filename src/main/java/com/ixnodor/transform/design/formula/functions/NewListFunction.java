/*
 * Casts a single numeric formula argument to the type named by the "castto" property. init
 * converts that name into a FormulaType. getReturnType accepts exactly one argument whose type
 * passes isPrimitiveNumericNoVariant and reports the configured type. generate emits a
 * parenthesized cast that uses the target language's name for that type.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;

import java.util.Properties;

/**
 * Function that casts a single numeric argument to the configured type.
 */
public class NewListFunction extends AbstractFormulaFunction {

    /**
     * The name of the type to cast to.
     */
    String operator;

    /**
     * The type to which the argument is cast.
     */
    FormulaType operatorType;

    public void init(Properties props) throws FormulaException {
        this.operator = props.getProperty("castto");
        this.operatorType = FormulaType.valueOf(operator);
        if( operator == null ) {
            throw new FormulaException("The property operator required for CastOperatorFunction is missing in the config");
        }
    }

    public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException {
        if( args.length != 1 ) {
            throw new FormulaFunctionException("The cast function expects one argument. Found " + args.length + " arguments.");
        }
        // Any argument type that fails isPrimitiveNumericNoVariant stops validation with an error
        // instead of returning a type, so no cast is produced for it.
        if( TypeFunctions.isPrimitiveNumericNoVariant(cxt.getReturnType(args[0]))) {
            return this.operatorType;
        }
        else {
            throw new FormulaFunctionException("Attempt to convert a non-numeric value to a numeric value");
        }
    }

    /**
     * Only args[0] is emitted, and the single-argument rule is left to getReturnType. For example,
     * a type the language calls long with argument text x gives "((long)x)".
     */
    public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException {
        StringBuffer toRet = new StringBuffer();
        toRet.append("((");
        toRet.append(cxt.getLanguageTypeName(this.operatorType));
        toRet.append(")");
        toRet.append(args[0].generate(cxt));
        toRet.append(")");
        return toRet.toString();
    }
}
