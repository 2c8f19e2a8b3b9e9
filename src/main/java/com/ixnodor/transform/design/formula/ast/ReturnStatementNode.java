/*
 * Return statement in a formula, with an optional expression; type checking rejects void
 * expressions and yields VOID_TYPE. When setReturnReplacement has supplied a label,
 * generateStatement assigns the value to a given variable and then jumps to that label. Without a
 * label it emits a plain return.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.functions.TypeFunctions;

public class ReturnStatementNode extends StatementNode{

    ExpressionNode returnExpression;
    /**
     * Declared type of the replacement variable. When it is set and is not the same object as the
     * expression's type, generation applies an implicit cast.
     */
    private Object assignToLanguageVariableType;

    String breakToLabel;
   
    String assignToLanguageVariable;

    public ReturnStatementNode(ExpressionNode returnExpression){
        this.returnExpression = returnExpression;
        if (returnExpression != null){
            returnExpression.setParent(this);
        }
    }
    
    public Object clone(){
        ReturnStatementNode cloned = (ReturnStatementNode) super.clone();
        if (returnExpression != null){
            cloned.returnExpression = (ExpressionNode) returnExpression.clone();
            cloned.returnExpression.setParent(cloned);
        }
        return cloned;
    }

    public void visit(FormulaNodeVisitor visitor) {
        if (returnExpression != null){
            if (visitor.visit(returnExpression)){
                returnExpression.visit(visitor);
            }
        }
    }
    
    public Object getReturnType(FormulaValidationContext cxt) throws FormulaException{
        // An expression of void type is an error; a bare return is accepted.
        if (returnExpression != null){
            Object returnType = cxt.getReturnType(returnExpression);
            if (TypeFunctions.isVoid(returnType)){
                throw new FormulaException("Return statement expression cannot be of type void");
            }
        }
        return FormulaTypeConstants.VOID_TYPE;
    }

    /**
     * Switches this return to the assign-and-jump form for generation; a null breakToLabel keeps
     * the plain return.
     */
    public void setReturnReplacement(String assignToLanguageVariable, Object assignToLanguageVariableType, String breakToLabel) {
        this.assignToLanguageVariable = assignToLanguageVariable;
        this.assignToLanguageVariableType = assignToLanguageVariableType;
        this.breakToLabel = breakToLabel;
    }
    
    public ExpressionNode getReturnExpression(){
        return returnExpression;
    }

    public String getPreprocessedFormula(FormulaValidationContext cxt) throws FormulaException {
        cxt.getReturnType(this);
        StringBuffer toRet = new StringBuffer();
        toRet.append("return ");
        if (returnExpression != null){
            toRet.append(returnExpression.getPreprocessedFormula(cxt));
        }
        toRet.append( ";" ).append(cxt.getLineTerminator());
        return toRet.toString();
        
    }

    public void substituteChild(FormulaNode oldNode, FormulaNode newNode){
        if (returnExpression == oldNode){
            returnExpression = (ExpressionNode) newNode;
            returnExpression.setParent(this);
        } else {
            super.substituteChild(oldNode, newNode);
        }
    }

    public String generateStatement(FormulaContext cxt) throws FormulaException {
        StringBuffer toRet = new StringBuffer();
        // With a label, any value is assigned to assignToLanguageVariable, and then control jumps:
        // Java uses a labeled break, other languages use goto. For label L, variable r and
        // expression x in Java this gives r = x followed by break L, each ended by the context's
        // terminators.
        if (breakToLabel != null){
            if (returnExpression != null){
                String retCode = returnExpression.generate(cxt);
                Object returnType = cxt.getReturnType(returnExpression);
                // Types are compared by identity; on a mismatch, the generated code is replaced by
                // the context's implicit cast of the expression to the variable's type.
                if (assignToLanguageVariableType != null && returnType != assignToLanguageVariableType){
                    retCode = cxt.applyImplicitCast(assignToLanguageVariableType, returnExpression);
                }
                toRet.append(assignToLanguageVariable).append(" = ");
                toRet.append(retCode);
                toRet.append(cxt.getStatementTerminator()).append(cxt.getLineTerminator());
            }
            if (breakToLabel != null){
                if (cxt.getLanguageName().equals("java")){
                    toRet.append("break ").append(breakToLabel);  
                } else {
                    toRet.append("goto ").append(breakToLabel);  
                }
                toRet.append(cxt.getStatementTerminator()).append(cxt.getLineTerminator());
            }
        } else {
            // Without a label, the expression's code, if any, follows return, and the line is
            // ended by the context's statement and line terminators.
            toRet.append("return ");
            if (returnExpression != null){
                String retCode = returnExpression.generate(cxt);
                toRet.append(retCode);
            }
            toRet.append(cxt.getStatementTerminator()).append(cxt.getLineTerminator());
        }
        return toRet.toString();
    }

}
