/*
 * Models a call to a named function, or an operator applied to its arguments, and renders it three
 * ways: formula text through toString, preprocessed formula text after type checking, and
 * target-language code through generate. Type checks go through the validation context, while
 * literal evaluation and code generation use the function held in functionInvocationInfo, so that
 * field must be set before those calls. Functions flagged as closure functions take a separate
 * path: their last argument is wrapped as a closure, the function body is emitted as a statement
 * ahead of the current one, and the call itself becomes a temporary variable.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunction;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.functions.TypeFunctions;
import com.ixnodor.transform.design.formula.functions.designer.CartridgeFunction;

public class FunctionNode extends AbstractInvocationNode {
  String name;
  protected String operator;
  private boolean dotSyntax;
  public FunctionNode(String name, ExpressionNode[] arguments) {
    this(name, null, arguments);
  }

  public FunctionNode(String name, ExpressionNode[] arguments, boolean dotSyntax) {
    this(name, null, arguments, dotSyntax);
  }

  public FunctionNode(String name, ExpressionNode argument) {
    this(name, new ExpressionNode[] { argument });
  }

  public FunctionNode(String name, ExpressionNode argument1, ExpressionNode argument2) {
    this(name, new ExpressionNode[] { argument1, argument2 });
  }

  public FunctionNode(String name, String operator, ExpressionNode argument) {
    this(name, operator, new ExpressionNode[] { argument });
  }

  public FunctionNode(String name, String operator, ExpressionNode[] arguments) {
    this(name, operator, arguments, false);
  }

  public FunctionNode(String name, String operator, ExpressionNode[] arguments, boolean dotSyntax) {
    super(arguments);
    this.name = name;
    this.operator = operator;
    this.dotSyntax = dotSyntax;
  }

  public boolean isDotSyntax() {
    return dotSyntax;
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return toString(name, operator, this.arguments);
  }

  public static String toString(String name, ExpressionNode[] arguments) {
    return toString(name, null, arguments);
  }

  /**
   * With a null operator the result is call syntax, e.g. "Max(a, b)"; with two or more arguments
   * the operator goes between them, e.g. "a + b + c"; otherwise it is a prefix on the first
   * argument, e.g. "!x", so a unary form needs at least one argument.
   */
  public static String toString(String name, String operator, ExpressionNode[] arguments) {
    StringBuffer toRet = new StringBuffer();

    if (operator == null) {
      toRet.append(name);
      toRet.append("(");

      for (int i = 0; i < arguments.length; i++) {
        if (i > 0) {
          toRet.append(", ");
        }
        toRet.append(arguments[i].toString());
      }

      toRet.append(")");
    } else {
      if (arguments.length >= 2) {
        for (int i = 0; i < arguments.length; i++) {
          if (i > 0) {
            toRet.append(" ").append(operator).append(" ");
          }
          toRet.append(arguments[i].toString());
        }
      } else {
        toRet.append(operator);
        toRet.append(arguments[0].toString());
      }
    }
    return toRet.toString();
  }

  @Override
  public String getPreprocessedFormula(FormulaValidationContext cxt) throws FormulaException {
    // Type checking runs before any text is built, so a badly typed call fails here. The output
    // always uses call syntax, even for operator nodes.
    cxt.getReturnType(this);
    // The name match ignores case, so "exists" and "EXISTS" also take this branch.
    if (name.equalsIgnoreCase("Exists")) {
      //This is special since we do not want to call getPreprocessedFormula on the argument of Exists
      StringBuffer toRet = new StringBuffer(name);
      toRet.append("(");

      for (int i = 0; i < arguments.length; i++) {
        if (i > 0) {
          toRet.append(", ");
        }
        toRet.append(arguments[i].toString());
      }

      toRet.append(")");
      return toRet.toString();
    } else {
      StringBuffer toRet = new StringBuffer(name);
      toRet.append("(");

      for (int i = 0; i < arguments.length; i++) {
        if (i > 0) {
          toRet.append(", ");
        }
        toRet.append(arguments[i].getPreprocessedFormula(cxt));
      }

      toRet.append(")");
      return toRet.toString();
    }
  }

  @Override
  public Object getReturnType(FormulaValidationContext cxt) throws FormulaException {
    try {
      // Any failure is tagged with this node's start and end location before it is rethrown, so
      // errors point at the call in the formula.
      return cxt.getFunctionReturnType(this, name, arguments);
    } catch (FormulaException e) {
      e.updateLocation(getStartLocation(), getEndLocation());
      throw e;
    }
  }

  @Override
  public Object getLiteralValue(FormulaValidationContext cxt) throws FormulaException {
    try {
      // Relies on the function resolved into functionInvocationInfo during validation.
      FormulaFunction function = getFunction();
      return function.getFunctionLiteralValue(cxt, arguments);
    } catch (FormulaException e) {
      e.updateLocation(getStartLocation(), getEndLocation());
      throw e;
    }
  }

  /**
   * This base version always throws, so any caller of it reports that the call cannot be folded to
   * a literal.
   */
  protected Object getFunctionLiteralValue(String name, ExpressionNode[] arguments, FormulaValidationContext cxt) throws FormulaException {
    throw new FormulaException("Cannot convert to literal");
  }

  public String generate(FormulaContext cxt) throws FormulaException {
    FormulaFunction computedFunction = getFunction();
    if(computedFunction instanceof CartridgeFunction){
      CartridgeFunction functionDefinition = (CartridgeFunction) computedFunction;
      if(functionDefinition.isClosureFunction()) {
        //Pass the closure arguments as a closure
        ExpressionNode[] clonedArgs = arguments.clone();
        clonedArgs[clonedArgs.length -1] = CartridgeFunction.wrapExpressionAsClosure(clonedArgs[clonedArgs.length -1], cxt);
        return invokeFunctionWithClosure((FunctionDefinition) computedFunction, clonedArgs, cxt);
      }
    }
    // Ordinary calls, including unresolved ones for which getFunction returns null, leave code
    // generation to the context.
    return cxt.generateFunctionCode(this, name, arguments);
  }

  /**
   * True only when the last argument is a ClosureExpressionNode; an empty argument list gives
   * false.
   */
  boolean conatinsClosureArg() {
    if (arguments.length > 0) {
      if (arguments[arguments.length - 1] instanceof ClosureExpressionNode) {
        return true;
      }
    }
    return false;
  }

  protected String invokeFunctionWithClosure(FunctionDefinition function, ExpressionNode[] arguments, FormulaContext cxt) throws FormulaException {
    Object computedReturnType = this.getComputedReturnType();
    String varName = cxt.synthesizeTemporaryVariableName("callRetVar");
    // The last argument must already be a closure node, which generate ensures by wrapping it
    // first.
    ClosureExpressionNode closureExpressionNode = (ClosureExpressionNode) arguments[arguments.length -1];
    closureExpressionNode.setComputedReturnType(null);
    // The generated definition is inserted as a statement before the current one, and it stores
    // the call's result in varName.
    String functionBody = Function.generateFunctionDefinition(function, cxt, arguments,
                computedReturnType, null, true, varName, false);
      cxt.insertStatementBefore(functionBody);
    boolean voidType = TypeFunctions.isVoid(computedReturnType);
    // A void call yields an empty expression; any other call yields the temporary variable that
    // holds its result.
    return voidType ? "" : varName;
  }


  public boolean isFunction(String functionName, int argCount) {
    return isFunctionNode(this, functionName, argCount);
  }

  public String getOperator() {
    return operator;
  }

  public boolean isSpecial() {
    return false;
  }

  /**
   * Builds a "Set" node with the "=" operator, so toString gives, e.g., "total = x".
   */
  public static FunctionNode createAssignment(String fieldName, ExpressionNode rhs) {
    return new FunctionNode("Set", "=", new ExpressionNode[]{new FieldAccessNode(fieldName), rhs});
  }

  public static FunctionNode createAssignment(FieldAccessNode lhs, ExpressionNode rhs) {
    return new FunctionNode("Set", "=", new ExpressionNode[]{lhs, rhs});
  }

  public static FunctionNode createNotFunction(ExpressionNode node) {
    return new FunctionNode("Not", "!", node);
  }

  /**
   * Names are compared ignoring case, and an argCount of -1 accepts any number of arguments, e.g.
   * ("sum", -1) matches Sum(a, b, c).
   */
  public static boolean isFunctionNode(FormulaNode node, String functionName, int argCount) {
    if (node instanceof FunctionNode) {
      FunctionNode functionNode = (FunctionNode) node;
      if (functionNode.getName().equalsIgnoreCase(functionName)) {
        if (!(argCount == -1 || functionNode.getArguments().length == argCount)) {
          return false;
        }
        return true;
      }
    }
    return false;
  }

  public FormulaFunction getFunction() {
    return (functionInvocationInfo != null) ? functionInvocationInfo.getFunction() : null;
  }

  public boolean canIgnoreReturnValue() {
    // Delegate to the resolved function; an unresolved call must keep its value
    FormulaFunction function = getFunction();
    if(function != null) {
      return function.canIgnoreReturnValue();
    }
    return false;
  }

  public FunctionInvocationInfo getFunctionInvocationInfo() {
    return functionInvocationInfo;
  }

  public void setFunctionInvocationInfo(FunctionInvocationInfo functionInvocationInfo) {
    this.functionInvocationInfo = functionInvocationInfo;
  }

  /**
   * Stays null until setFunctionInvocationInfo is called, and getFunction returns null while it is
   * unset.
   */
  public FunctionInvocationInfo functionInvocationInfo;


}
