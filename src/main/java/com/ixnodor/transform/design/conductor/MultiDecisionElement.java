/*
 * Declares index-based management of a multi-decision element's cases: each case is added or
 * inserted from a label and a Formula condition, read back as a DecisionCasePort, and removed,
 * located or swapped by position.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.Formula;

/**
 *
 * This interface defines methods common to the MultiDecision FlowElement.
 */
public interface MultiDecisionElement {
    public void insertCase(int index, String label, Formula condition);

    public void addCase(String label, Formula condition);

    public void removeCase(int index);

    public DecisionCasePort getCase(int index);

    public int getCaseIndex(DecisionCasePort decisionCase);

    public int getCaseCount();

    public boolean swapCase(int index1, int index2);
}
