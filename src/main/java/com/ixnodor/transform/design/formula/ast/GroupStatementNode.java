/*
 * Lets callers reach the child statements a grouping statement holds.
 */
package com.ixnodor.transform.design.formula.ast;

public interface GroupStatementNode {
  public StatementNode[] getGroups();
}
