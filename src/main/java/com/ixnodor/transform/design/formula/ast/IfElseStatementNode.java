/*
 * Models an if statement with an optional else branch and keeps each child's parent link pointing
 * at this node. Validation requires a boolean condition and checks each branch in its own scope,
 * and both text and code generation open a scope around each branch in the same way.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

public class IfElseStatementNode extends StatementNode implements GroupStatementNode {
  protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.formula.functions");

  ExpressionNode condition;
  StatementNode thenBlock;
  StatementNode elseBlock;

  public IfElseStatementNode(ExpressionNode condition, StatementNode thenBlock) {
    this (condition, thenBlock, null);
  }

  public IfElseStatementNode(ExpressionNode condition, StatementNode thenBlock, StatementNode elseBlock) {
    this.condition = condition;
    this.thenBlock = thenBlock;
    this.elseBlock = elseBlock;
    // Links children back to this node; condition and thenBlock must be non-null, because they are
    // dereferenced here.
    initParent();
  }

  private void initParent() {
    condition.setParent(this);
    thenBlock.setParent(this);
    if (elseBlock != null) {
      elseBlock.setParent(this);
    }
  }

  @Override
  public Object clone() {
    IfElseStatementNode cloned = (IfElseStatementNode) super.clone();
    cloned.condition = (ExpressionNode) condition.clone();
    cloned.thenBlock = (StatementNode) thenBlock.clone();
    if (elseBlock != null) {
      cloned.elseBlock = (StatementNode) elseBlock.clone();
    }
    // The children are deep-cloned, and their parent links are then reset to the clone, so the
    // copied subtrees do not point back at the original node.
    cloned.initParent();
    return cloned;
  }

  public ExpressionNode getCondition() {
    return condition;
  }

  public StatementNode getThenBlock() {
    return thenBlock;
  }

  public StatementNode getElseBlock() {
    return elseBlock;
  }

  public void visit(FormulaNodeVisitor visitor) {
    // The visitor's return value for each child decides whether the walk goes into that child's
    // own subtree.
    if (condition != null && visitor.visit(condition)) {
      condition.visit(visitor);
    }
    if (thenBlock != null && visitor.visit(thenBlock)) {
      thenBlock.visit(visitor);
    }
    if (elseBlock != null && visitor.visit(elseBlock)) {
      elseBlock.visit(visitor);
    }
  }

  @Override
  public StatementNode[] getGroups() {
    // Returns one group without an else branch and two with one.
    if (elseBlock == null) {
      return new StatementNode[]{thenBlock};  
    } else {
      return new StatementNode[]{thenBlock, elseBlock};
    }
  }

  public void setElseBlock(StatementNode elseBlock) {
    this.elseBlock = elseBlock;
    // The argument must be non-null, since its parent is set straight away.
    this.elseBlock.setParent(this);
  }

  public Object getReturnType(FormulaValidationContext cxt) throws FormulaException {
    Object returnType = cxt.getReturnType(condition);
    // Only BOOLEAN_TYPE is accepted; an int condition, for example, fails with a message naming
    // the int type.
    if (!returnType.equals(FormulaTypeConstants.BOOLEAN_TYPE)) {
      throw new FormulaException("The first expression in the If statement should be"
          + " of type boolean; " + returnType + " type not allowed");
    } else {
      // Each branch is checked in a fresh scope, and endScope sits in finally so the scope stack
      // stays balanced even when a branch fails validation.
      cxt.createScope();
      try {
        cxt.getReturnType(thenBlock);
      } finally {
        cxt.endScope();
      }
      if (elseBlock != null) {
        cxt.createScope();
        try {
          cxt.getReturnType(elseBlock);
        } finally {
          cxt.endScope();
        }
      }
      // An if statement yields no value, so its type is always void.
      return FormulaTypeConstants.VOID_TYPE;
    }
  }

  public String generateStatement(FormulaContext cxt) throws FormulaException {
    StringBuffer toRet = new StringBuffer();

    // Produces, e.g., "if(c) {", the then code with its terminator, and "}", each followed by the
    // context's line terminator, then the same brace layout for the else branch when there is one.
    toRet.append("if(");
    toRet.append(condition.generate(cxt));
    toRet.append(") {").append(cxt.getLineTerminator());
      cxt.createScope();
      String arg1Code = thenBlock.generate(cxt);
      cxt.endScope();
      toRet.append(arg1Code).append(cxt.getStatementTerminator(arg1Code));
    toRet.append("}").append(cxt.getLineTerminator());
    if (elseBlock != null) {
      toRet.append(" else {").append(cxt.getLineTerminator());
      cxt.createScope();
      String arg2Code = elseBlock.generate(cxt);
      cxt.endScope();
      toRet.append(arg2Code).append(cxt.getStatementTerminator(arg2Code));
      toRet.append("}").append(cxt.getLineTerminator());
    }
    return toRet.toString();
  }

  @Override
  public String getPreprocessedFormula(FormulaValidationContext cxt) throws FormulaException {
    // The whole statement is type-checked first, so a non-boolean condition fails before any text
    // is produced.
    cxt.getReturnType(this);
    StringBuffer toRet = new StringBuffer();

    toRet.append("if(");
    toRet.append(condition.getPreprocessedFormula(cxt));
    toRet.append(") {").append(cxt.getLineTerminator());
    cxt.createScope();
    toRet.append(getPreprocessedFormulaStatement(thenBlock, cxt));
    cxt.endScope();
    toRet.append("}").append(cxt.getLineTerminator());
    if (elseBlock != null) {
      toRet.append(" else {").append(cxt.getLineTerminator());
      cxt.createScope();
      toRet.append(getPreprocessedFormulaStatement(elseBlock, cxt));
      cxt.endScope();
      toRet.append("}").append(cxt.getLineTerminator());
    }
    return toRet.toString();
  }

  @Override
  public void substituteChild(FormulaNode oldNode, FormulaNode newNode) {
    // Children are matched by identity, not equals, and the replacement gets this node as its
    // parent. An unmatched node goes to the superclass.
    if (condition == oldNode) {
      condition = (ExpressionNode) newNode;
      condition.setParent(this);
    } else if (thenBlock == oldNode) {
      thenBlock = (StatementNode) newNode;
      thenBlock.setParent(this);
    } else if (elseBlock == oldNode) {
      elseBlock = (StatementNode) newNode;
      elseBlock.setParent(this);
    } else  {
      super.substituteChild(oldNode, newNode);
    }
  }
}
