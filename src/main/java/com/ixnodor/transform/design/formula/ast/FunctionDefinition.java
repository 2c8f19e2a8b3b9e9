package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;

import java.util.List;

public interface FunctionDefinition  {
  String getName();

  //List parameters can be empty if there are no formal parameters
  List getFunctionParameters();

  StatementListNode getFunctionBody() throws FormulaException;
  StatementListNode getFunctionBodyForCall(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException;

  /**
   * When true, FunctionNode.generate wraps the last call argument as a closure and inlines the
   * function body.
   */
  boolean isClosureFunction();
}
