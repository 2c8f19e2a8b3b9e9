package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.design.formula.ast.FormulaNode;

/**
 * Represents a refactoring that can be applied to the code.
 */
public interface Refactoring {
    /**
     * Returns the name of the refactoring.
     * @return the name of the refactoring.
     */
    public String toString();

    /**
     * Returns the name of the refactoring.
     * @return the name of the refactoring.
     */
    public String getName();

    /**
     * Executes the refactoring on the given formula node.
     * @param node  the formula node.
     */
    public void execute(FormulaNode node);

    /**
     * Returns whether this refactoring is applicable on the given formula node.
     * @param node the formula node.
     * @return whether this refactoring is applicable on the given formula node.
     */
    public boolean isApplicable(FormulaNode node);
}
