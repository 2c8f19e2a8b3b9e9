/*
 * Represents a call whose closure block is kept in a field and also as a trailing
 * ClosureExpressionNode argument, so the array holds the visible arguments plus one. Printing,
 * preprocessing and getActualArguments strip that last element and render the block separately.
 * Typing and visiting see the full array. Generation needs the resolved function to be a
 * FunctionDefinition and hands it every argument, closure included.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunction;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.util.ArrayUtils;

/**
 * ClosureFunctionNode represents a node in the TPlus formula abstract syntax tree.
 * This node represents a function invocation that takes a closure block,
 * kept as the last argument.
 * 
 * @see FormulaNodeVisitor
 */
public class ClosureFunctionNode extends FunctionNode {
    private ClosureBlock closureBlock;

    public ClosureFunctionNode(String name, ExpressionNode[] arguments) {
        // With a null closure nothing is appended, so the last argument is a regular one.
        this(name, null, arguments, null);
    }

    public ClosureFunctionNode(String name, ExpressionNode[] arguments,
            ClosureBlock closureBlock) {
        this(name, null, arguments, closureBlock);
    }

    public ClosureFunctionNode(String name, ExpressionNode argument,
            ClosureBlock closureBlock) {
        this(name, new ExpressionNode[] { argument }, closureBlock);
    }

    public ClosureFunctionNode(String name, ExpressionNode argument1,
            ExpressionNode argument2, ClosureBlock closureBlock) {
        this(name, new ExpressionNode[] { argument1, argument2 }, closureBlock);
    }

    public ClosureFunctionNode(String name, String operator,
            ExpressionNode argument, ClosureBlock closureBlock) {
        this(name, operator, new ExpressionNode[] { argument }, closureBlock);
    }

    public ClosureFunctionNode(String name, String operator,
            ExpressionNode[] arguments, ClosureBlock closureBlock) {
        // The superclass receives the arguments first and the closure is appended afterwards,
        // which is why it always ends up last.
        super(name, operator, arguments);
        setClosureBlock(closureBlock);
    }

    /**
     * Each non-null call appends a new closure argument; closure arguments from earlier calls stay
     * in the array.
     */
    public void setClosureBlock(ClosureBlock closureBlock) {
        this.closureBlock = closureBlock;
        if (closureBlock != null) {
            ClosureExpressionNode closureExpr = new ClosureExpressionNode(
                    closureBlock);
            super.addArgument(closureExpr);
        }
    }

    public ClosureBlock getClosureBlock() {
        return this.closureBlock;
    }

    public void substituteChild(FormulaNode child, FormulaNode newChild) {
        super.substituteChild(child, newChild);
    }

    public String toString() {
        // Example: for Map(list){x->f} the arguments are [list, closure]; the closure is removed,
        // the rest printed by the inherited helper, then the block text appended.
        ExpressionNode[] toPass = (ExpressionNode[]) ArrayUtils
                .removeLast(arguments);
        String toRet = toString(name, operator, toPass);
        toRet += closureBlock.toString();
        return toRet;
    }

    public void visit(FormulaNodeVisitor visitor) {
        for (int i = 0; i < this.arguments.length; i++) {
            if (visitor.visit(arguments[i]))
                arguments[i].visit(visitor);
        }
    }

    public String getPreprocessedFormula(FormulaValidationContext cxt)
            throws FormulaException {
        StringBuffer toRet = new StringBuffer(name);
        toRet.append("(");
        // Stops one short of the end to skip the trailing closure argument; the block's plain
        // toString form is appended instead.
        for (int i = 0; i < arguments.length - 1; i++) {
            if (i > 0)
                toRet.append(", ");
            toRet.append(arguments[i].getPreprocessedFormula(cxt));
        }
        toRet.append(")");
        toRet.append(closureBlock.toString());
        return toRet.toString();
    }

    public Object getReturnType(FormulaValidationContext cxt)
            throws FormulaException {
        try {
            // The full array, closure expression included, goes to the context's lookup; a failure
            // gets this node's source range before rethrowing.
            return cxt.getFunctionReturnType(this, name, arguments);
        } catch (FormulaException e) {
            e.updateLocation(getStartLocation(), getEndLocation());
            throw e;
        }
    }

    public String generate(FormulaContext cxt) throws FormulaException {
        // Any resolved function other than a FunctionDefinition, null included, fails with a
        // FormulaException.
        FormulaFunction computedFunction = super.getFunction();
        if( computedFunction instanceof FunctionDefinition ){
        	return invokeFunctionWithClosure( (FunctionDefinition)computedFunction , arguments ,cxt);
        }else{
        	throw new FormulaException( "Function definition not available for a closure function call" );
        }
    }

    /**
     * @return Returns the arguments without the trailing closure expression.
     */
    public ExpressionNode[] getActualArguments() {
        return (ExpressionNode[]) ArrayUtils.removeLast(arguments);
    }

}
