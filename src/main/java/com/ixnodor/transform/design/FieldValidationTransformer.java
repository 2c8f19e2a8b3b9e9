/*
 * Converts field validation rules in both directions between simple rule types and formula rules.
 * The to50 overloads walk the header, data and trailer rule sets and drop Guideline, BD and
 * NotUsed rules. They rewrite Mandatory, MinOccurs and MaxOccurs rules on sections into FORMULA
 * rules that test the section's $size from its parent section. The normalize overloads go the
 * other way: they parse each FORMULA rule and, when it is a single call of a known shape, turn it
 * back into Enumeration, Mandatory, MinOccurs, MaxOccurs or NotAllowed through the private handle
 * methods. A FormulaException on one rule is printed and the walk moves on to the next rule.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.ExpressionStatementNode;
import com.ixnodor.transform.design.formula.ast.FieldAccessNode;
import com.ixnodor.transform.design.formula.ast.FormulaAST;
import com.ixnodor.transform.design.formula.ast.FunctionNode;
import com.ixnodor.transform.design.formula.ast.LiteralNode;
import com.ixnodor.transform.design.formula.ast.StatementListNode;
import com.ixnodor.transform.design.formula.ast.StatementNode;
import com.ixnodor.transform.design.formula.parser.FormulaParser;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.StringUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and message patterns, and keeps no state between calls.
 */
public class FieldValidationTransformer {

    /**
     * MessageFormat patterns in which doubled single quotes print as one quote, so section A.B
     * with count 2 reads: The number of elements in the section 'A.B' should not be less than '2'.
     */
    public static final String minOccursFormat = "The number of elements " +
    "in the section ''{0}'' should not be less than ''{1}''";
    public static final String maxOccursFormat = "The number of elements " +
    "in the section ''{0}'' should not be more than ''{1}''";
    public static final String mandatoryFormat = "Field ''{0}'' is mandatory.";

    /**
     * Runs the rule-level pass over the header, data and trailer rule sets in that order, each set
     * handled on its own.
     */
    public static void to50 (FieldsValidationRules validationRules) {
        to50 (validationRules.getHeaderValidationRules());
        to50 (validationRules.getDataValidationRules());
        to50 (validationRules.getTrailerValidationRules());

    }
    public static void to50 (ValidationRules validationRules) {
        // Entries are removed from this list in place, and after a removal i is stepped back so
        // the element that slid into slot i is not skipped. For example, removing a Guideline at
        // index 3 turns the old index 4 into index 3, which the loop visits next.
        List list = validationRules.getAllValidationRules();
        for (int i = 0; i < list.size(); i++) {
            FieldValidationRule rule = (FieldValidationRule)list.get(i);
            try {
                ValidationType type = rule.getRuleType();
                if (type == ValidationType.Guideline ||
                    type == ValidationType.BD ||
                    type == ValidationType.NotUsed) {
                    list.remove(i);
                    i--;
                } else {
                    to50 (rule, validationRules);
                }
            } catch (FormulaException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The three branches run in sequence on the same rule, but each rewrite sets the type to
     * FORMULA, so at most one applies, and rules whose target is not a DataFieldSection keep their
     * type. The rule moves to the parent section and reaches the counted section through $value.
     * For example, a Mandatory rule on section S with mangled name M inside a parent gets
     * "$value.M.$size > 0". A top-level section has no parent, so the target becomes null and the
     * formula is "M.$size > 0".
     */
    public static void to50 (FieldValidationRule fieldValidationRule, ValidationRules rules) throws FormulaException {
        if (fieldValidationRule.ruleType == ValidationType.Mandatory) {
            DataField iField = fieldValidationRule.getAppliesTo();
            if (iField instanceof DataFieldSection) {
                // Change to formula type
                DataFieldSection section = (DataFieldSection)iField;
                DataFieldSection parentSec = ((DataField)section).getParentSection();
                fieldValidationRule.setAppliesTo(parentSec);
                fieldValidationRule.setRuleType(ValidationType.FORMULA);
                String qName = (parentSec != null) ? "$value." : "";
                rules.setValidationRule(fieldValidationRule, qName + section.getMangledName() + ".$size > 0");
                rules.setActionMessage(fieldValidationRule, quote(MessageFormat.format (mandatoryFormat, section.getQualifiedName())));
            }
        }

        if (fieldValidationRule.ruleType == ValidationType.MinOccurs) {
            DataField iField = fieldValidationRule.getAppliesTo();
            if (iField instanceof DataFieldSection) {
                // Change to formula type
                DataFieldSection section = (DataFieldSection)iField;
                // The rule's current validation string is taken as the count and pasted into the
                // formula unchanged, so "3" gives "$value.M.$size >= 3".
                String occurs = fieldValidationRule.getValidationRule();
                DataFieldSection parentSec = ((DataField)section).getParentSection();
                fieldValidationRule.setAppliesTo(parentSec);
                fieldValidationRule.setRuleType(ValidationType.FORMULA);
                String qName = (parentSec != null) ? "$value." : "";
                rules.setValidationRule(fieldValidationRule, qName + section.getMangledName() + ".$size >= " + occurs);
                rules.setActionMessage(fieldValidationRule,
                	quote (MessageFormat.format (minOccursFormat,section.getQualifiedName(), occurs)));
            }
        }
        if (fieldValidationRule.ruleType == ValidationType.MaxOccurs) {
            DataField iField = fieldValidationRule.getAppliesTo();
            if (iField instanceof DataFieldSection) {
                // Change to formula type
                DataFieldSection section = (DataFieldSection)iField;
                // Same as the MinOccurs branch but with <=, so a count of "5" gives
                // "$value.M.$size <= 5".
                String occurs = fieldValidationRule.getValidationRule();
                DataFieldSection parentSec = ((DataField)section).getParentSection();
                fieldValidationRule.setAppliesTo(parentSec);
                fieldValidationRule.setRuleType(ValidationType.FORMULA);
                String qName = (parentSec != null) ? "$value." : "";
                rules.setValidationRule(fieldValidationRule, qName + section.getMangledName() + ".$size <= " + occurs);
                rules.setActionMessage(fieldValidationRule,
                	quote(MessageFormat.format (maxOccursFormat,section.getQualifiedName(), occurs)));
            }
        }
    }

    /**
     * Wraps the message in double quotes so it is stored as a string literal. Quotes inside the
     * message are not escaped.
     */
    private static String quote(String message) {
        return "\"" + message + "\"";
    }

    /**
     * Runs the formula-to-rule pass over the header, data and trailer rule sets.
     */
    public static void normalize (FieldsValidationRules rules) {
        normalize (rules.getHeaderValidationRules());
        normalize (rules.getDataValidationRules());
        normalize (rules.getTrailerValidationRules());

    }
    /**
     * Unlike to50, this pass removes nothing: each rule is changed in place, and a
     * FormulaException leaves that rule as it was.
     */
    public static void normalize (ValidationRules rules) {
        List list = rules.getAllValidationRules();
        for (int i = 0; i < list.size(); i++) {
            FieldValidationRule rule = (FieldValidationRule)list.get(i);
            try {
                normalize (rule);
            } catch (FormulaException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Only FORMULA rules holding exactly one expression statement whose expression is a function
     * call are considered, and anything else is left untouched. The function name picks a handler.
     * A handler that returns true ends the search.
     */
    public static void normalize (FieldValidationRule fieldValidationRule) throws FormulaException {
        // normalize the Formula Rules
        if (fieldValidationRule.ruleType == ValidationType.FORMULA) {
            String formula = fieldValidationRule.getValidationRule();
            FormulaAST formulaAST = FormulaParser.parseString(formula);
            StatementListNode statementListNode = formulaAST.getStatementListNode();
            int statementCount = statementListNode.getStatementCount();
            // Allow only if the length of the statementCount is 1
            if (statementCount == 1) {
                StatementNode statementNode = statementListNode.getNode(0);
                // ExpressionStatementNode
                if (statementNode instanceof ExpressionStatementNode) {
                    ExpressionStatementNode expressionStatementNode = (ExpressionStatementNode)statementNode;
                    ExpressionNode expressionNode = expressionStatementNode.getExpressionNode();
                    // FunctionNode
                    if (expressionNode instanceof FunctionNode) {
                        FunctionNode functionNode = (FunctionNode)expressionNode;
                        String functionName = functionNode.getName();
                        // If the function name is 'In' then it is fixed values. Enumeration.
                        if (functionName.equals("In")) {
                            // In is final whatever handleInFunction returns, so an In formula
                            // never reaches the size check.
                            handleInFunction(fieldValidationRule, functionNode);
                            return;
                        } else if (functionName.equalsIgnoreCase("Equal")){
                        	//If the function name is Equal then it could be a single Enumeration value.
                            if (handleEqual (fieldValidationRule, functionNode))
                              	return;
                        } else if (functionName.equalsIgnoreCase("IsNotNull")) {
                            if (handleIsNotNull(fieldValidationRule, functionNode))
                                return;
                        } else if (functionName.equalsIgnoreCase("Not")) {
                            // Not(IsNull(x)) is read as IsNotNull(x) by passing the inner IsNull
                            // call, whose single argument is the field, to the same handler.
                            ExpressionNode[] args = functionNode.getArguments();
                            // Not (isNull )
                            if (args[0] instanceof FunctionNode) {
                                FunctionNode subFuncNode = (FunctionNode)args[0];
                                if (subFuncNode.getName().equalsIgnoreCase("IsNull")) {
                                    if(handleIsNotNull(fieldValidationRule, subFuncNode))
                                        return;
                                }
                            }
                        }

                        // The size check runs last and also catches an Equal that handleEqual
                        // declined, such as one whose first argument is not a field of the
                        // section.
                        if(functionName.equalsIgnoreCase("Greater") || functionName.equalsIgnoreCase("GreaterEqual") ||
                           functionName.equalsIgnoreCase("Equal") || functionName.equalsIgnoreCase("LessEqual")) {
                            if (handleSize (fieldValidationRule, functionNode))
                                return;
                        }
                    }
                }
            }
        }
    }

    // ---- Handle Sizes Should be handled finally, as there could be many matching for handleSize
    private static boolean handleSize(FieldValidationRule fieldValidationRule, FunctionNode functionNode) {
        // Accepts "fn(<path>.$size, literal)". It returns true as soon as the first argument is a
        // ".$size" field access, even when nothing is rewritten (the second argument is not a
        // literal, the section is not found, or a Greater count is no integer). The caller then
        // stops trying other handlers.
        String functionName = functionNode.getName();
        ExpressionNode[] args = functionNode.getArguments();
        // 2 arguments with First argument as FieldAccess with occurs
        if (args.length == 2 && args[0] instanceof FieldAccessNode) {
            String occursRef = args[0].toString();
            if(!occursRef.endsWith(".$size"))
              return false;

            if(args[1] instanceof LiteralNode) {
                String occursCount = args[1].toString();
                DataField dataField = fieldValidationRule.appliesTo.getAppliesTo();
                // Only $value paths on a rule whose target is a section are rewritten. The section
                // name comes from midStr with a leading dot dropped, and an empty name keeps the
                // rule's own section as the one counted.
                if(dataField instanceof DataFieldSection && occursRef.startsWith("$value.")) {
                    String secName = StringUtils.midStr(occursRef, "$value", ".$size");
                    if (secName.startsWith("."))
                      secName = secName.substring(1);
                    // Get the section
                    DataFieldSection section = (DataFieldSection)dataField;
                    if (secName.length() > 0)
                      section = (DataFieldSection)((DataFieldSection)dataField).getSectionFormat().getField(secName, true);
                    fieldValidationRule.setValidationString(null);
                    if (section != null) {
                        // With literal n, the mapping is: Greater 0 and GreaterEqual 0 give
                        // Mandatory; Greater n gives MinOccurs n+1; GreaterEqual n gives MinOccurs
                        // n; Equal 0 gives NotAllowed; Equal n and LessEqual n give MaxOccurs n.
                        if(functionName.equalsIgnoreCase("Greater")) {
                            if (occursCount.equals("0")) {
                                fieldValidationRule.setRuleType(ValidationType.Mandatory);
                                fieldValidationRule.setActionMessage(null);
                            }
                            else {
                                // A strict "greater than" becomes an inclusive minimum. For
                                // example, "> 2" gives MinOccurs "3". A non-integer literal is no
                                // count, so the rule stays the formula it was.
                                int minOccurs;
                                try {
                                    minOccurs = Integer.parseInt(occursCount) + 1;
                                } catch (NumberFormatException e) {
                                    return true;
                                }
                                fieldValidationRule.setRuleType(ValidationType.MinOccurs);
                                fieldValidationRule.setValidationString(Integer.toString(minOccurs));
                                fieldValidationRule.setActionMessage(null);
                            }
                        }
                        if(functionName.equalsIgnoreCase("GreaterEqual")) {
                            if (occursCount.equals("0")) {
                                fieldValidationRule.setRuleType(ValidationType.Mandatory);
                                fieldValidationRule.setActionMessage(null);
                            }
                            else {
                                fieldValidationRule.setRuleType(ValidationType.MinOccurs);
                                fieldValidationRule.setValidationString(occursCount);
                                fieldValidationRule.setActionMessage(null);
                            }
                        }
                        if(functionName.equalsIgnoreCase("Equal")) {
                            if (occursCount.equals("0")) {
                                fieldValidationRule.setRuleType(ValidationType.NotAllowed);
                                fieldValidationRule.setActionMessage(null);
                            }
                            else {
                                fieldValidationRule.setRuleType(ValidationType.MaxOccurs);
                                fieldValidationRule.setValidationString(occursCount);
                                fieldValidationRule.setActionMessage(null);
                            }
                        }
                        if(functionName.equalsIgnoreCase("LessEqual")) {
                            fieldValidationRule.setRuleType(ValidationType.MaxOccurs);
                            fieldValidationRule.setValidationString(occursCount);
                            fieldValidationRule.setActionMessage(null);
                        }
                        // Each completed rewrite moves the rule from the parent section to the
                        // counted section, the reverse of the move made in to50.
                        fieldValidationRule.setAppliesTo(section); // Override with section
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Accepts one field access of the form $value.<path> and looks the path up, passing true, in
     * the rule's section format. When the field is found, the rule becomes Mandatory on that field
     * with no validation string or message. Any other shape returns false, and since IsNotNull and
     * Not are not size functions, normalize then leaves the formula as it was.
     */
    private static boolean handleIsNotNull(FieldValidationRule fieldValidationRule, FunctionNode functionNode) {
        ExpressionNode[] args = functionNode.getArguments();
        // 1 arguments with First argument as FieldAccess
        if (args.length == 1 && args[0] instanceof FieldAccessNode) {
            String formula = args[0].toString();
            if (formula.startsWith("$value.")) {
                String fieldRef = formula.substring("$value.".length());
                DataField dataField = fieldValidationRule.appliesTo.getAppliesTo();
                if(dataField instanceof DataFieldSection) {
                    DataFieldSection section = (DataFieldSection)dataField;
                    dataField = section.getSectionFormat().getField(fieldRef, true);
                    if (dataField != null) {
                        fieldValidationRule.setRuleType(ValidationType.Mandatory);
                        fieldValidationRule.setValidationString(null);
                        fieldValidationRule.setActionMessage(null);
                        fieldValidationRule.setAppliesTo(dataField); // Override with field
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Turns Equal($value..., literal) into a one-value Enumeration holding the literal after
     * stripQuote. A bare $value, or a $value path on a target that is not a section, keeps the
     * rule's own target. A $value. path on a section is looked up in that section's format without
     * the deep flag, and a missing field returns false. For example, Equal($value.Code, "A") on a
     * section with field Code becomes an Enumeration applied to Code.
     */
    private static boolean handleEqual(FieldValidationRule fieldValidationRule,
                                       FunctionNode functionNode) {
        ExpressionNode[] args = functionNode.getArguments();
        String fieldRef = args[0].toString();
        DataField dataField = fieldValidationRule.appliesTo.getAppliesTo();
        DataField laf = dataField;
        if (fieldRef.startsWith("$value")) {
            if (fieldRef.startsWith("$value.") && dataField instanceof DataFieldSection) {
                fieldRef = fieldRef.substring("$value.".length());
                laf = ((DataFieldSection)dataField).getSectionFormat().getField(fieldRef);
                if (laf == null)
                  return false;
            }
            // 2nd argument should be constant
            if (args[1] instanceof LiteralNode && laf != null) {
                fieldValidationRule.setRuleType(ValidationType.Enumeration);
                fieldValidationRule.setValidationString(FieldValidationRule.stripQuote(args[1].toString()));
                fieldValidationRule.setAppliesTo(laf);
                fieldValidationRule.setActionMessage(null);
            } else
              return false;
            return true;
        }
        return false;
    }

    /**
     * Turns In($value, l1, l2, ...) into an Enumeration whose validation string is toCSV of the
     * literals after stripQuote, keeping the rule's target and action message. If any later
     * argument is not a literal, it returns true with nothing changed, so the rule stays a
     * formula. Example: In($value, "A", "B") stores A and B joined by toCSV.
     */
    private static boolean handleInFunction(FieldValidationRule fieldValidationRule, FunctionNode functionNode) {
        ExpressionNode[] args = functionNode.getArguments();
        if (args[0].toString().equalsIgnoreCase("$value")) {
            // Collect it as Enumeration
            List enumList = new ArrayList();
            for (int i = 1; i < args.length; i++) {
                ExpressionNode arg = args[i];
                if (!(arg instanceof LiteralNode))
                  // fall back to validation Rule
                  return true;
                LiteralNode literalNode = (LiteralNode)arg;
                enumList.add(FieldValidationRule.stripQuote(literalNode.getValue().toString()));
            }
            fieldValidationRule.setRuleType(ValidationType.Enumeration);
            fieldValidationRule.setValidationString(ListUtil.toCSV(enumList));
            return true;
        }
        return false;
    }



}
