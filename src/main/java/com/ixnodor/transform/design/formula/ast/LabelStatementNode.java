/*
 * Attaches a label to a single statement and generates it in a form that depends on the target
 * language. Both validation and code generation delegate to the wrapped statement, whose parent is
 * always this node.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.FormulaValidationContext;

public class LabelStatementNode extends StatementNode implements GroupStatementNode {
  private String label;
  private StatementNode statementNode;

  public LabelStatementNode(String label, StatementNode statementNode) {
    this.label = label;
    this.statementNode = statementNode;
    // The wrapped statement must be non-null, because its parent is set here.
    this.statementNode.setParent(this);
  }

  @Override
  public StatementNode[] getGroups() {
    return new StatementNode[] { statementNode };
  }

  public Object clone() {
    LabelStatementNode cloned = (LabelStatementNode) super.clone();
    cloned.statementNode = (StatementNode) statementNode.clone();
    // The cloned child is re-parented to the clone, not the original.
    cloned.statementNode.setParent(cloned);
    return cloned;
  }

  public String getLabel() {
    return label;
  }

  public StatementNode getStatementNode() {
    return statementNode;
  }

  /**
   * Visits the labelled statement.
   */
  public void visit(FormulaNodeVisitor visitor) {
    if (visitor.visit(statementNode)) {
      statementNode.visit(visitor);
    }
  }

  public Object getReturnType(FormulaValidationContext cxt) throws FormulaException {
      cxt.getReturnType(statementNode);
      // Labels yield no value; only the wrapped statement is checked.
      return FormulaTypeConstants.VOID_TYPE;
  }

  public String generateStatement(FormulaContext cxt) throws FormulaException {
    StringBuffer toRet = new StringBuffer();
    // The context's unique identifier is appended to the label, e.g. "L" with "_3" becomes "L_3".
    String languageLabel = label + cxt.getUniqueContextIdentifier();
    if (cxt.getLanguageName().equals("java")) {
      toRet.append(languageLabel).append(":").append(cxt.getLineTerminator());
      // A statement list, or any statement when debug info is on, is wrapped in braces, so the
      // Java label applies to a single block.
      boolean useBrace = statementNode instanceof StatementListNode || cxt.isDebugInfo();
      if (useBrace) {
        toRet.append("{").append(cxt.getLineTerminator());
      }
      String stmtCode = statementNode.generate(cxt);
      toRet.append(stmtCode).append(cxt.getStatementTerminator(stmtCode));
      if (useBrace) {
        toRet.append("}").append(cxt.getLineTerminator());
      }
    } else if (cxt.getLanguageName().equals("cpp") ||
               cxt.getLanguageName().equals("c#")) {
      String stmtCode = statementNode.generate(cxt);
      toRet.append(stmtCode).append(cxt.getStatementTerminator(stmtCode));
      toRet.append(languageLabel).append(":");
    }
    return toRet.toString();
  }

  public String getPreprocessedFormula(FormulaValidationContext cxt) throws FormulaException {
    cxt.getReturnType(this);
    StringBuffer toRet = new StringBuffer();

    // The preprocessed statement follows "label:" directly, with no separator.
    toRet.append(label + ":");
    toRet.append(statementNode.getPreprocessedFormula(cxt));
    return toRet.toString();
  }
}
