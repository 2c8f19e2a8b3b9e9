/*
 * Walks a formula syntax tree and records an error for each optional field without a default value
 * that is read outside a not-null guard. visit dispatches If statements, If functions and field
 * accesses. Each If pushes a Scope, fills it from its condition through addConditionToScope, which
 * follows Not, And and Or down to IsNull, IsNotNull and Exists on a field. It then walks the
 * branches, inverting the scope's sense for else parts, and pops the scope. An access is accepted
 * when any scope on the stack lists the field as not-null checked. Errors accumulate in
 * exceptions, at most one per field.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.FieldAccessNode;
import com.ixnodor.transform.design.formula.ast.FormulaNode;
import com.ixnodor.transform.design.formula.ast.FormulaNodeVisitor;
import com.ixnodor.transform.design.formula.ast.FunctionNode;
import com.ixnodor.transform.design.formula.ast.IfElseStatementNode;
import com.ixnodor.transform.design.formula.ast.StatementNode;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

/**
 * This class traverses a formula AST in order to identify usages 
 * of optional fields without a preceding not-null check.
 * 
 */
public class OptionFieldAccessChecker implements FormulaNodeVisitor {
    /**
     * Guards from one If condition: the fields tested as null and the fields tested as not-null.
     * The inverse flag swaps which list counts as not-null, so the same scope serves the then
     * branch and the else branch.
     */
    static class Scope {
        boolean inverse = false;

        void setInverse(boolean inverse)
        {
            this.inverse = inverse;
        }
        /**
         * checks if the given field is not-null checked.
         */
        boolean isNotNullChecked(DataField fld) {
            // Fields are matched by identity, not equals, so a guard only counts if the context
            // returned the same field object for the check and for the access.
            List fields = getNotNullCheckedFields();
            for (int i = 0; i < fields.size(); i++) {
                DataField notNullChecked = (DataField) fields.get(i); 
                if (notNullChecked == fld)
                    return true;
            }
            return false;
        }
        void addNullCheckedField(DataField fld) {
            if (nullCheckedFields == null) { 
                nullCheckedFields = new ArrayList();
            }
            nullCheckedFields.add(fld);
        }
        void addNotNullCheckedField(DataField fld) {
            if (notNullCheckedFields == null) { 
                notNullCheckedFields = new ArrayList();
            }
            notNullCheckedFields.add(fld);
        }
        List getNotNullCheckedFields() {
            if (inverse)
            {
                // When inverted, a field that the condition tested as null is the one known to be
                // present, as in the else branch of If(IsNull(a), x, a).
                return nullCheckedFields == null ? Collections.EMPTY_LIST : nullCheckedFields;
            }
            else
            {
                return notNullCheckedFields == null ? Collections.EMPTY_LIST : notNullCheckedFields;
            }
        }
        List notNullCheckedFields;
        List nullCheckedFields;
    }
    public static Log log = LogFactory.getLog("com.ixnodor.transform.design");
    /**
     * Holds one Scope for each If node currently being walked. It is empty outside any If, where
     * no optional field counts as checked.
     */
    Stack scopeStack = new Stack();

    DataFormatContext cxt;
    /**
     * exceptions holds the reported FormulaExceptions, and errorFields holds the fields already
     * reported, so each field is reported once per checker.
     */
    List exceptions = new ArrayList();
    List errorFields = new ArrayList();

    public OptionFieldAccessChecker(DataFormatContext cxt) {
        this.cxt = cxt;
    }

    public List getExceptions() {
        return exceptions;
    }

    /**
     * The result tells whether the node's children should still be walked. The If handlers walk
     * their own parts and return false, as do the null-check functions and Val.
     */
    public boolean visit(FormulaNode node) {
        if (node instanceof IfElseStatementNode)
            return handleIfStatementNode((IfElseStatementNode) node);
        if (node instanceof FunctionNode)
            return handleFunctionNode((FunctionNode) node);
        if (node instanceof FieldAccessNode)
            handleFieldAccessNode((FieldAccessNode) node);
        return true;
    }

    private void handleFieldAccessNode(FieldAccessNode fieldAccessNode) {
        ExpressionNode primary = fieldAccessNode.getPrimaryExpression();
        String fieldName = fieldAccessNode.getName();
        // Names that start with "self." are never checked.
        if (fieldName.indexOf("self.") == 0)
            return;
        DataField fld;
        // Unqualified names resolve through the context. Qualified accesses resolve the primary's
        // type and look the name up there when that type is a data format. A name that resolves to
        // no field is ignored.
        if (primary == null) {
            fld = cxt.getField(fieldName);
            if (fld != null) {
                checkAndAddFieldAccessError(fld,fieldAccessNode);
            }
        } else {
            try {
                Object primaryType = cxt.getReturnType(primary);
                if (primaryType instanceof DataFormat) {
                    DataFormat df = (DataFormat) primaryType;
                    fld = df.getQualifiedField(fieldName, true);
                    if (fld != null) {
                        checkAndAddFieldAccessError(fld,fieldAccessNode);
                    }
                }
            } catch (FormulaException e) {
                // the accessor cannot be resolved; it is not checked
            }
        }
    }

    private void checkAndAddFieldAccessError(DataField fld,FieldAccessNode fieldAccessNode) {
        // An unsafe access that is a direct argument of Set, Equal, NotEqual or In is let through.
        if (!isAccessSafe(fld) ) {
            if (isNullSafeAccessNode(fieldAccessNode))
                return;
            // contains uses equals, so a second unsafe read of an already reported field adds no
            // new exception.
            if (! errorFields.contains(fld)) {
                addUnsafeAccess(new FormulaException(
                    "Optional field '"
                        + fld.getQualifiedName()
                        + "' is accessed without an isNotNull() guard.",
                    fieldAccessNode.getStartLocation(),
                    fieldAccessNode.getEndLocation()));
                errorFields.add(fld);
            }
        }
    }

    private boolean isNullSafeAccessNode(FieldAccessNode fieldAccessNode) {
        FormulaNode parent = fieldAccessNode.getParent();
        if (parent instanceof FunctionNode) {
            FunctionNode functionNode = (FunctionNode)parent;
            String name = functionNode.getName();
            // Names match case-insensitively, and only the immediate parent is examined, so a
            // field nested one level deeper inside Equal is still reported.
            if (name.equalsIgnoreCase("Set") ||
            	name.equalsIgnoreCase("Equal") ||
            	name.equalsIgnoreCase("NotEqual") ||
            	name.equalsIgnoreCase("In"))
                return true;
        }
        return false;
    }

    private void addUnsafeAccess(FormulaException e) {
        exceptions.add(e);
    }

    boolean handleFunctionNode(FunctionNode node) {
        String name = node.getName();
        // If is routed to handleIfFunction so that its condition can guard its branches.
        if (name.equalsIgnoreCase("If"))
            return handleIfFunction(node);
        if (name.equalsIgnoreCase("IsNull")
            || name.equalsIgnoreCase("IsNotNull")
            || name.equalsIgnoreCase("Exists"))
            return false; // null checks access the field safely; children are not visited
        if (name.equalsIgnoreCase("Val"))
            // arguments of Val are not visited
            return false;
        return true;
    }

    /**
     * Pushes a scope holding the null checks of the condition, then visits
     * the branches; even-numbered arguments see the inverted checks.
     */
    boolean handleIfFunction(FunctionNode node) {
        // args[0] is the condition, so at least one argument must be present.
        ExpressionNode[] args = node.getArguments();
        Scope scope = new Scope();
        scopeStack.push(scope);
        {
             ExpressionNode conditionNode = args[0];
            // When the condition is recognized as a null check, the condition itself is not
            // walked, so the field inside the check is never reported.
            if (!addConditionToScope(conditionNode, false)) {
                if (visit(args[0])) // handle nested ifs
                    args[0].visit(this);
            }
            for (int i = 1; i < args.length; i++) {
                // Odd arguments see the condition as written and even arguments see it inverted.
                // For If(IsNotNull(a), a, b, c), a is guarded in argument 1, while in argument 2
                // only fields the condition tested with IsNull count.
                scope.setInverse(i%2 == 0);
                if (visit(args[i]))
                    args[i].visit(this);
            }
        }
        // The popped scope is compared with the pushed one, so an unbalanced push or pop by a
        // nested handler throws instead of leaving guards in force.
        Object popped = scopeStack.pop();
        if (popped != scope)
            throw new IllegalStateException("Scope Stack corrupted");
        return false;
    }

    boolean handleIfStatementNode(IfElseStatementNode node) {
        ExpressionNode conditionNode = node.getCondition();
        Scope scope = new Scope();
        scopeStack.push(scope);
        {
            if (!addConditionToScope(conditionNode, false)) {
                if (visit(conditionNode)) // handle nested ifs
                    conditionNode.visit(this);
            }
            // The then block sees the condition as written; the else block sees it inverted.
            StatementNode thenBlock = node.getThenBlock();
            if (thenBlock != null)
                if (visit(thenBlock))
                    thenBlock.visit(this);
            StatementNode elseBlock = node.getElseBlock();
            if (elseBlock != null) {
                scope.setInverse(true);
                if (visit(elseBlock))
                    elseBlock.visit(this);
            }
        }
        Object popped = scopeStack.pop();
        if (popped != scope)
            throw new IllegalStateException("Scope Stack corrupted");
        return false;
    }
    
     Scope getCurrentScope() {
        return (Scope) scopeStack.peek();
    }

    /**
     * breaks down the condition based on functions And,Or,Not and then checks
     * for isNull,isNotNull,exists.
     * 
     * @return true if the condition is of the form isNull,isNotNull, exists
     *         applied to a field access.
     */
    private boolean addConditionToScope(
        ExpressionNode conditionNode,
        boolean negate) {
        // Only function nodes are considered. Any other condition returns false and is then walked
        // as ordinary code by the caller.
        if (conditionNode instanceof FunctionNode) {
        	FunctionNode functionNode = (FunctionNode)conditionNode;
        	String name = functionNode.getName();
            boolean negateFunction = name.equalsIgnoreCase("Not");
            ExpressionNode[] arguments = functionNode.getArguments();
            ExpressionNode zeroArg = (arguments.length > 0) ? arguments[0] : null;
            if (negateFunction) {
                // Not flips negate and recurses into its first argument; a Not with no argument
                // passes null and so returns false.
                return addConditionToScope(zeroArg,!negate);
            }
            boolean andFunction = name.equalsIgnoreCase("And");
            if (andFunction) {
                // And adds the guards of both sides to the current scope; only its first two
                // arguments are examined.
                boolean b1 = addConditionToScope(zeroArg, negate);
                boolean b2 = addConditionToScope(arguments[1], negate);
                if (!b1 && !b2)
                    return false; // did not handle any.
                return true;
            }
            boolean orFunction = name.equalsIgnoreCase("Or");
            if (orFunction) {
                // The checks of an Or are gathered apart. Only the null checks hold for the else
                // branch, and only the not-null checks hold when the Or is negated.
                Scope orScope = new Scope();
                scopeStack.push(orScope);
                boolean b1 = addConditionToScope(zeroArg, negate);
                boolean b2 = addConditionToScope(arguments[1], negate);
                scopeStack.pop();
                // When not negated, the Or's null-checked fields go into the current scope as
                // null-checked. For example, Or(IsNull(a), IsNull(b)) puts a and b there, so the
                // else branch treats both as present, and any IsNotNull inside the Or is dropped.
                orScope.setInverse(!negate);
                List kept = orScope.getNotNullCheckedFields();
                for (int i = 0; i < kept.size(); i++) {
                    if (negate)
                        getCurrentScope().addNotNullCheckedField((DataField) kept.get(i));
                    else
                        getCurrentScope().addNullCheckedField((DataField) kept.get(i));
                }
                if (!b1 && !b2)
                    return false; // did not handle any.
                return true;
            }
            
            boolean nullCheck = name.equalsIgnoreCase("IsNull");
            boolean notNullCheck = name.equalsIgnoreCase("IsNotNull") || name.equalsIgnoreCase("Exists");
            // Only a check applied directly to a field access counts; IsNull of any other
            // expression returns false.
            if ((nullCheck || notNullCheck) &&
                  (zeroArg instanceof FieldAccessNode)) {
                FieldAccessNode nullCheckedFieldNode = (FieldAccessNode) zeroArg;
                
                ExpressionNode primary = nullCheckedFieldNode.getPrimaryExpression();
                String fieldName = nullCheckedFieldNode.getName();
                if (primary == null) {
                    DataField fld = cxt.getField(fieldName);
                    if (fld != null) {
                        // negate flips the sense: Not(IsNull(a)) records a as not-null checked,
                        // and Not(IsNotNull(a)) records a as null checked.
                        boolean notNull = negate ? !notNullCheck : notNullCheck;
                        if (notNull)
                            getCurrentScope().addNotNullCheckedField(fld);
                        else
                        	getCurrentScope().addNullCheckedField(fld);
                    }
                } else {
                    try {
                        Object primaryType = cxt.getReturnType(primary);
                        if (primaryType instanceof DataFormat) {
                            DataFormat df = (DataFormat) primaryType;
                            DataField fld = df.getQualifiedField(fieldName, true);
                            if (fld != null) {
                                boolean notNull = negate ? !notNullCheck : notNullCheck;
                                if (notNull)
                                    getCurrentScope().addNotNullCheckedField(fld);
                                else
                                    getCurrentScope().addNullCheckedField(fld);
                            }
                        }
                    } catch (FormulaException e) {
                        // A primary that fails to resolve is printed and skipped, and the check
                        // still counts as handled.
                        e.printStackTrace();
                    }
                }
                
                
                return true;
            }
        }
        return false;
    }

    
    
    boolean isAccessSafe(DataField fld) {
        // Sections, required fields and fields with a default value are always allowed; only
        // optional plain fields without a default need a guard.
        if (!fld.isSection() && fld.isOptional() && (!fld.hasDefaultValue()) ) {
            return isNotNullChecked(fld);
        }
        return true;
    }

    boolean isNotNullChecked(DataField fld) {
        // need to look at scopes inside out.
        for (int i = scopeStack.size() - 1; i >= 0; i--) {
            // A guard in any enclosing scope is enough, so a check in an outer If also covers
            // accesses inside nested Ifs.
            Scope scope = (Scope) scopeStack.get(i);
            if (scope.isNotNullChecked(fld))
                return true;
        }
        return false;
    }

}
