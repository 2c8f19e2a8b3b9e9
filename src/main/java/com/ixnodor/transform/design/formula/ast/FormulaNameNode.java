/*
 * Formula node that carries only a name, which can be extended in place by appendToName. It has no
 * children. Asking it for a return type, for generated code or for a preprocessed formula always
 * throws a FormulaException.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;

public class FormulaNameNode extends FormulaNode {
    String name;
    
    public FormulaNameNode(String name) {
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
    
    /**
     * Concatenates onto the current name, so repeated calls accumulate, for example "a" then "b"
     * gives "ab".
     */
    public void appendToName(String toAppend) {
        this.name = name+toAppend;
    }
    
    public void visit(FormulaNodeVisitor visitor) {
        // Nothing to do.
    }
    
    public Object getReturnType(FormulaValidationContext cxt) throws FormulaException {
        throw new FormulaException("Unexpected code generation for FormulaNameNode");
    }
    
    public String generate(FormulaContext cxt) throws FormulaException {
        throw new FormulaException("Unexpected code generation for FormulaNameNode");
    }

    public String getPreprocessedFormula(FormulaValidationContext cxt) throws FormulaException {
        throw new FormulaException("Unexpected code generation for FormulaNameNode");
    }
}
