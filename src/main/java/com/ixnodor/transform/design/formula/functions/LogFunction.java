package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.PrecomputedExpressionNode;
import com.ixnodor.transform.util.log.Log;

/**
 * The LogFunction is a static function used for logging from a formula. When java code is
 * generated, a logger is passed as an additional first argument and the call is guarded by
 * a check that the log level is enabled.
 * 
 */
public class LogFunction extends StaticMethodFunction {
    /**
     * Determine the return type for this function for validation.
     * 
     * @param cxt    Context for crawling the parse tree during validation.
     * @param args   Arguments passed to the function.
     * @throws FormulaException
     */
    public void getFunctionReturnType(FormulaValidationContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException {

        // Check if the log object is available or not.
        if (!isLogAvailable(cxt)) {
            throw new FormulaException("Attempt to use log formula function in a " + "context where it is not available");
        }

        // A PrecomputedExpressionNode in first place means the logger is already prepended.
        // Prepending again would shift the arguments off the method's parameters.
        if (args.length > 0 && args[0] instanceof PrecomputedExpressionNode) {
            // The log argument has already been added, so check the arguments as they are.
            super.getFunctionReturnType(cxt, args, functionInvocationInfo);
        } else {
            // Only a FormulaContext carries a language name. Other validation contexts fall
            // through to the java path with the logger prepended.
            if (cxt instanceof FormulaContext) {
                if (!((FormulaContext) cxt).getLanguageName().equals("java")) {
                    super.getFunctionReturnType(cxt, args, functionInvocationInfo);
                    return;
                }
            }

            // The code is written into java, so modify the arguments to
            // accomodate the log argument.

            ExpressionNode[] modifiedArgs = prepareModifiedArgs(args);
            super.getFunctionReturnType(cxt, modifiedArgs, functionInvocationInfo);
        }
    }

    private boolean isLogAvailable(FormulaValidationContext cxt) {
        return true;
    }

    public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException {

        String name = getFunctionConfig().getName();

        if (cxt.getLanguageName().equals("java")) {
            // In java the call is preceded by a guard statement built from the configured function
            // name, e.g. name "debug" gives "if(isdebugEnabled())".
            cxt.insertStatementBefore("if(is" + name + "Enabled())" + cxt.getLineTerminator());
        } else {
            return super.generate(cxt, args, functionInvocationInfo);
        }

        ExpressionNode[] modifiedArgs = prepareModifiedArgs(args);
        return super.generate(cxt, modifiedArgs, functionInvocationInfo);
    }

    /**
     * Returns a new array shifted right by one with the logger at index 0, so (a, b) becomes (log,
     * a, b). The input array is not changed.
     */
    ExpressionNode[] prepareModifiedArgs(ExpressionNode[] args) {
        ExpressionNode[] modifiedArgs = new ExpressionNode[args.length + 1];
        System.arraycopy(args, 0, modifiedArgs, 1, args.length);
        modifiedArgs[0] = new PrecomputedExpressionNode(Log.class, "getLogger()", "log");
        return modifiedArgs;
    }

}
