/*
 * Callback for walking formula nodes; returning true descends further.
 */
package com.ixnodor.transform.design.formula.ast;

public interface FormulaNodeVisitor {
    
    public boolean visit(FormulaNode node);
}
