package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.FormulaValidationContext;

/**
 * Statement node for 'throw' statement use cases - to help throw an exception
 * to the parent execution unit. Example -
 * 
 * if(someCondition) {
 *     throw ("Input value not found for element A");
 * }
 */
public class ThrowStatementNode extends StatementNode {

    /**
     * The expression which captures the error.
     */
    private ExpressionNode expr;

    /**
     * Creates a throw statement node
     */
    public ThrowStatementNode() {
        super();
    }

    /**
     * Creates a statement node for throw statement
     * @param expr The ExpressionNode which defines the exception body. 
     */
    public ThrowStatementNode(ExpressionNode expr) {
        this.expr = expr;
        // expr must be non-null, because it is linked back to this node here.
        expr.setParent(this);
    }

    @Override
    public Object clone() {
        return super.clone();
    }

    public ExpressionNode getExpression() {
        return expr;
    }
    
    @Override
    public void visit(FormulaNodeVisitor visitor) {
        // Only the expression is passed to the visitor, not this node.
        visitor.visit(expr);
    }

    /**
     * Returns the type of the statement.
     * 
     * @param cxt
     * @return the void type
     * @throws FormulaException
     */
    @Override
    public Object getReturnType(FormulaValidationContext cxt) throws FormulaException {
        // The expression is type-checked but its type is not constrained. The statement itself is
        // void.
        cxt.getReturnType(expr);
        return FormulaTypeConstants.VOID_TYPE;
    }

    /**
     * Returns the string s.t. it invokes DataObjectFunctions.<br>
     * throwException
     * passing the argument represented by the expr.
     * 
     * @see com.ixnodor.transform.design.formula.ast.StatementNode#generateStatement(com.ixnodor.transform.design.formula.FormulaContext)
     */
    @Override
    public String generateStatement(FormulaContext cxt) throws FormulaException {
        StringBuffer toRet = new StringBuffer();

        // The fully qualified name means the generated code needs no import.
        toRet.append("com.ixnodor.transform.runtime.formula.DataObjectFunctions.")
             .append("throwException(");
        toRet.append(expr.generate(cxt));
        toRet.append(")").append(cxt.getLineTerminator());

        return toRet.toString();
    }

    /**
     * Creates a string which looks like:<i> 'throw
     * expr.getPreprocessedFormula(cxt);'</i>
     * 
     * @see com.ixnodor.transform.design.formula.ast.StatementNode#getPreprocessedFormula(com.ixnodor.transform.design.formula.FormulaValidationContext)
     */
    @Override
    public String getPreprocessedFormula(FormulaValidationContext cxt) throws FormulaException {
        // Type-checking first makes invalid expressions raise FormulaException before any text is
        // built.
        cxt.getReturnType(this);
        StringBuffer toRet = new StringBuffer();
        // Unlike generateStatement, this keeps formula syntax rather than emitting the
        // throwException call.
        toRet.append("throw ");
        toRet.append(expr.getPreprocessedFormula(cxt));
        toRet.append(";");

        return toRet.toString();
    }
}
