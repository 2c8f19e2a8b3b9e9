/*
 * Printf-style format(pattern, values...) that returns a string. getReturnType needs at least two
 * arguments and resolves the type of each one, so errors in any argument surface during
 * validation, though the types are not used. generate emits a call to the format method of the
 * runtime class: the pattern is generated as it is, and the remaining arguments are passed as one
 * object list. For format("%s-%d", a, b) that is the class, the separator, then format(pattern,
 * list of a and b).
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.util.ArrayUtils;

import java.util.Properties;

/**
 * The format function works similar to the printf function in C
 * So, this function can take a format followed by any number of arguments
 */
public class FormatFunction extends AbstractFormulaFunction {
    /**
     * Runtime class holding format, passed through StaticMethodFunction.getImplClassName for the
     * target context.
     */
    public static final String CLASS_NAME = "com.ixnodor.transform.runtime.formula.FormatFunctions";
    public static final String FUNCTION_NAME = "format";
    public FormatFunction() {
    }

    @Override
    public void init(Properties props) throws FormulaException {
    }

    public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException {
        if (args.length < 2) {
            throw new FormulaFunctionException("The 'format' function should contain at least two arguments.");
        }
        for (int i = 0; i < args.length; i++) {
            cxt.getReturnType(args[i]);
        }
        return STRING_TYPE;
    }

    public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException {
        StringBuffer toRet = new StringBuffer("");
        String className = StaticMethodFunction.getImplClassName(cxt, CLASS_NAME);
        toRet.append(className).append(StaticMethodFunction.getImplSeparator(cxt)).append(FUNCTION_NAME).append("(");
        toRet.append(args[0].generate(cxt));
        toRet.append(", ");
        // removeFirst(args, 1) drops the pattern, leaving only the values for the object list.
        toRet.append(cxt.generateObjectList((ExpressionNode[])ArrayUtils.removeFirst(args, 1)));
        toRet.append(")");
        return toRet.toString();
    }
}
