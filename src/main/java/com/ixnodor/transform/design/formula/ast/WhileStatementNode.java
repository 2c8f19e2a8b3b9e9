package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.FormulaValidationContext;

/**
 * Statement node for 'while' statement use cases - to help in creating loops in
 * the transform.
 * 
 */
public class WhileStatementNode extends LoopStatementNode {

    public WhileStatementNode(ExpressionNode condition, StatementNode forBody) {
        super(condition, forBody);
        initParent();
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
        // Using try/finally so that the scope is cleaned up at end of loop.
        cxt.createScope();
        try {
            // Visit everything to see existence and types of
            // identifiers etc

            if (this.condition != null) {
                // A missing condition skips this check. Otherwise the type must equal
                // BOOLEAN_TYPE.
                if (!cxt.getReturnType(condition).equals(FormulaTypeConstants.BOOLEAN_TYPE)) {
                    // [ERR]condition expressions in the while statement can only
                    // evaluate to boolean expressions
                    throw new FormulaException("The expression in the while statement "
                            + "should be of type boolean");
                }
            }

            // The body is typed inside the loop scope, so names it declares are gone after
            // endScope.
            cxt.getReturnType(this.body);
        } finally {
            cxt.endScope();
        }
        return FormulaTypeConstants.VOID_TYPE;
    }

    /**
     * Returns the string of the while statement.
     * 
     * @param cxt
     * @return Returns the string of the generated statement.
     */
    @Override
    public String generateStatement(FormulaContext cxt) throws FormulaException {
        // Opens the same scope as in getReturnType, so names in the body resolve the same way
        // during generation.
        cxt.createScope();
        StringBuffer toRet = new StringBuffer();
        toRet.append("while(");
        if (this.condition != null) {
            toRet.append(this.condition.generate(cxt));
        } else {
            // A missing condition makes the loop unconditional.
            toRet.append("true"); 
        }
        toRet.append(") {").append(cxt.getLineTerminator());
        String arg1Code = body.generate(cxt);
        // The context picks the terminator from the body's generated code.
        toRet.append(arg1Code).append(cxt.getStatementTerminator(arg1Code));
        toRet.append("}").append(cxt.getLineTerminator());
        cxt.endScope();
        return toRet.toString();
    }

    /**
     * Returns the preprocessed formula of the while statement.
     * 
     * @param cxt
     * @return Returns the string of the generated statement.
     */
    @Override
    public String getPreprocessedFormula(FormulaValidationContext cxt) throws FormulaException {
        cxt.getReturnType(this);
        StringBuffer toRet = new StringBuffer();
        toRet.append("while(");
        // With no condition the text reads "while()", whereas the generated code uses "true".
        if (this.condition != null) {
            toRet.append(condition.getPreprocessedFormula(cxt));
        }
        toRet.append(") {").append(cxt.getLineTerminator());
        toRet.append(body.getPreprocessedFormula(cxt));
        toRet.append("}").append(cxt.getLineTerminator());       
        return toRet.toString();
    }
}
