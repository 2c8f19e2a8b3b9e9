/*
 * Holds a constant value and maps its Java class to a formula type. It renders the value as
 * formula text through generateLiteral and leaves target-language output and preprocessed text to
 * the context.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.AbstractFormulaContext;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.FormulaValidationContext;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;

public class LiteralNode extends ExpressionNode {
  Object value;
  
  public LiteralNode(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  public String toString() {
    return generateLiteral(value);
  }

  public String getPreprocessedFormula(FormulaValidationContext cxt) throws FormulaException {
    return cxt.generateFormulaLiteral(value);
  }

  /**
   * A literal has no children to visit.
   */
  public void visit(FormulaNodeVisitor visitor) {
  }

  public Object getReturnType(FormulaValidationContext cxt) throws FormulaException {
    Object type;
    if(value instanceof Integer){
      type = FormulaTypeConstants.INT_TYPE;
    } else if(value instanceof Long) {
      type = FormulaTypeConstants.LONG_TYPE;
    } else if(value instanceof BigInteger) {
      type = FormulaTypeConstants.BIG_INTEGER_TYPE;
    } else if(value instanceof BigDecimal) {
      type = FormulaTypeConstants.BIG_DECIMAL_TYPE;
    } else if(value instanceof Double) {
      type = FormulaTypeConstants.DOUBLE_TYPE;
    } else if(value instanceof Float) {
      type = FormulaTypeConstants.FLOAT_TYPE;
    } else if(value instanceof String){
      type = FormulaTypeConstants.STRING_TYPE;
    } else if(value instanceof Date){
      type = FormulaTypeConstants.DATE_TYPE;
    } else if(value instanceof Calendar){
      type = FormulaTypeConstants.ISO_DATE_TYPE;
    } else if(value instanceof Boolean){
      type = FormulaTypeConstants.BOOLEAN_TYPE;
    }else if(value instanceof Character){
      type = FormulaTypeConstants.CHAR_TYPE;
    } else if(value == null) {
      type = FormulaTypeConstants.STRING_TYPE;
    } else {
      type = FormulaTypeConstants.UNKNOWN_TYPE;
      // Any other value class is reported through onError and typed as unknown.
      onError("Formula error : not a literal");
    }
    return type;
  }

  public String generate(FormulaContext cxt) throws FormulaException {
    return cxt.generateLiteral(value);
  }

  public boolean canCovertToLiteral() {
    return true;
  }

  public Object getLiteralValue(FormulaValidationContext cxt) {
    return value;
  }

  public Object getLiteralValue() {
    return value;
  }

  /**
   * Suffixes mark the numeric kind: 5L gives "5l", a BigInteger gives "7n", a BigDecimal gives
   * "1.5m", and 1.5f gives "1.5f". A string is wrapped in double quotes with its contents
   * unchanged.
   */
  public static String generateLiteral(Object value) {
    if(value instanceof Integer) {
      return value.toString();
    } else if(value instanceof Long) {
      return value.toString() + "l";
    } else if(value instanceof BigInteger) {
      return value.toString() + "n";
    } else if(value instanceof BigDecimal) {
      return value.toString() + "m";
    } else if(value instanceof Double) {
      return value.toString();
    } else if(value instanceof Float) {
      return value.toString() + "f";
    } else if(value instanceof String) {
      return "\"" + value.toString() + "\"";
    } else if(value instanceof Date) {
      return value.toString();
    } else if(value instanceof Boolean){
      return value.toString();
    } else if(value instanceof Character){
      return AbstractFormulaContext.convertToLiteral((Character)value, true);
    } else if(value == null){
      return "null";
    }
    // Any class not listed above, Calendar included, throws, even though getReturnType accepts a
    // Calendar.
    throw new IllegalArgumentException("Formula error : not a literal");
  }
}
