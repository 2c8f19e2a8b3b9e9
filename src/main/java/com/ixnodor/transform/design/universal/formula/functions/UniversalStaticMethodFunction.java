package com.ixnodor.transform.design.universal.formula.functions;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.FieldAccessNode;
import com.ixnodor.transform.design.formula.functions.StaticMethodFunction;

import java.util.Properties;

/**
 * This class represents general class for the universal functions which delegates
 * the execution to corresponding static method.
 * 
 */
public class UniversalStaticMethodFunction extends StaticMethodFunction {
    // ---------------------- Field Section ----------------------
    
    // The node that points to the current Record
    FieldAccessNode recordNode = new FieldAccessNode("$record");
    // The node that points to the current Delimited Entity
    FieldAccessNode entityNode = new FieldAccessNode("$entity");
    // The name of the method.
    String methodName;
    
    
    // --------------------- Method Section ----------------------
    
    @Override
    public void init(Properties props) throws FormulaException {
        // The "method" property must be present: both other methods call equals on this value, so
        // a null here fails there.
        methodName = props.getProperty("method");
        super.init(props);
    }
    
    /**
     * Validates the call as if the implicit $record or $entity argument had been written in the
     * formula, so the target static method's signature must take it first.
     */
    @Override
    public void getFunctionReturnType(FormulaValidationContext cxt, ExpressionNode[] args,
            FunctionInvocationInfo functionInvocationInfo) throws FormulaException {
        if (methodName.equals("setDelimiter")) {
            try {
                // This lookup only checks that $entity resolves in this context. Failing means the
                // formula is used outside a parser formula and is reported with a clearer message.
                cxt.getReturnType(entityNode);
            } catch (FormulaException e) {
                throw new FormulaException(
                        "Attempt to use universal parsing formula function in a different context");
            }
            // Reference comparison: only this instance's own node counts as already prepended. Any
            // other argument list gets the node added in front.
            if (args.length > 0 && args[0] == entityNode) {
                super.getFunctionReturnType(cxt, args, functionInvocationInfo);
            } else {
                super.getFunctionReturnType(cxt, prepareModifiedArgs(args, entityNode), functionInvocationInfo);
            }
        } else {
            try {
                // Every method other than setDelimiter needs $record to resolve.
                cxt.getReturnType(recordNode);
            } catch (FormulaException e) {
                throw new FormulaException(
                        "Attempt to use universal parsing formula function in a different context");
            }
            if (args.length > 0 && args[0] == recordNode) {
                super.getFunctionReturnType(cxt, args, functionInvocationInfo);
            } else {
                super.getFunctionReturnType(cxt, prepareModifiedArgs(args, recordNode), functionInvocationInfo);
            }
        }
    }
    
    @Override
    public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo)
            throws FormulaException {
        // setDelimiter works on the delimited entity; all other functions work on the current
        // record. The node is always prepended here.
        FieldAccessNode implicitPointer = methodName.equals("setDelimiter") ? entityNode : recordNode;
        return super.generate(cxt, prepareModifiedArgs(args, implicitPointer), functionInvocationInfo);
    }
    
    /**
     * Converts an array of function arguments to the array of function arguments to pass to the target method, which
     * includes prepending a {@code $record} or {@code $entity} argument.
     * 
     * @param args
     *            - original function arguments.
     * @param recordNode
     *            - a {@code $record} or {@code $entity}.
     * @return array of modified arguments.
     */
    static ExpressionNode[] prepareModifiedArgs(ExpressionNode[] args, FieldAccessNode recordNode) {
        // Builds a new array one slot longer, leaving the caller's array untouched. For example,
        // [a, b] becomes [$record, a, b], and an empty array becomes [$record].
        ExpressionNode[] modifiedArgs = new ExpressionNode[args.length + 1];
        System.arraycopy(args, 0, modifiedArgs, 1, args.length);
        modifiedArgs[0] = recordNode;
        return modifiedArgs;
    }
}
