/*
 * Expression node wrapping already-generated code and a known type. generate returns the stored
 * code, and getReturnType returns the stored type, which is also recorded as the computed return
 * type at construction. toString returns the stored display text. It has no children, so visit
 * does nothing, and getPreprocessedFormula always throws.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;

/**
 * An expression node used in the conversion of TransformLanguagefragments to 
 * Formula. Holds a precoded code fragment and its corresponding return type  
 *
 */
public class PrecomputedExpressionNode extends ExpressionNode {

    Object returnType;
    String code;
    String toString;

    public PrecomputedExpressionNode(Object returnType, String code, String toString){
        this.returnType = returnType;
        this.code = code;
        this.toString = toString;
        setComputedReturnType(returnType);
    }

    public String toString() {
        return toString;
    }

    public void visit(FormulaNodeVisitor visitor) {
        
    }

    public String getPreprocessedFormula(FormulaValidationContext cxt) throws FormulaException{
        throw new FormulaException("Cannot call getPreprocessedFormula on PrecomputedExpressionNode");
    }
    
    public Object getReturnType(FormulaValidationContext cxt) throws FormulaException {
        return returnType;
    }

    public String generate(FormulaContext cxt) throws FormulaException {
        return code;
    }
    
}
