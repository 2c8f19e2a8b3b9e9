/*
 * Checks an XPath expression compiled by Saxon against a message structure and reports the field
 * it selects. validate unwraps Saxon's internal expression tree and walks it with getReturnType,
 * which dispatches on node type and moves a shared Context cursor step by step. A step naming a
 * field the structure lacks raises an XPathException carrying a line and column, rethrown as
 * XPathExpressionException. Operators, function calls and conditionals reset the cursor to the
 * default field before each operand and after the last, while paths, filters and variable
 * references leave it on the field reached.
 */
package com.ixnodor.transform.design.xml.saxon;

import com.martinprobst.xqpretty.Formatter;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.MessageStructure;
import com.ixnodor.transform.design.xml.CodeLineBreaker;
import com.ixnodor.transform.design.xml.NamespaceManager;
import com.ixnodor.transform.design.xml.XPathAST;
import com.ixnodor.transform.design.xml.XPathContext;
import com.ixnodor.transform.design.xml.XPathExpressionValidator;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.QName;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import net.sf.saxon.expr.Atomizer;
import net.sf.saxon.expr.AxisExpression;
import net.sf.saxon.expr.BinaryExpression;
import net.sf.saxon.expr.ContextItemExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.FilterExpression;
import net.sf.saxon.expr.FirstItemExpression;
import net.sf.saxon.expr.ForExpression;
import net.sf.saxon.expr.FunctionCall;
import net.sf.saxon.expr.Literal;
import net.sf.saxon.expr.LocalVariableReference;
import net.sf.saxon.expr.ParentNodeExpression;
import net.sf.saxon.expr.PathExpression;
import net.sf.saxon.expr.QuantifiedExpression;
import net.sf.saxon.expr.RootExpression;
import net.sf.saxon.expr.UnaryExpression;
import net.sf.saxon.instruct.Block;
import net.sf.saxon.instruct.Choose;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.Value;
import net.sf.saxon.xpath.XPathExpressionImpl;

public class SaxonExpressionValidator implements XPathExpressionValidator {

    private NamespaceManager namespaceManager;
    /**
     * Source text of the expression being checked, used to find a column when Saxon reports none.
     */
    String code;

    /**
     * The formatter escapes comparison operators as entities, and these are turned back into
     * operators. The ">=" and "<=" forms must be replaced first, otherwise "&gt;=" would become "
     * > =".
     */
    public String format(String text) throws Exception {
        String prettyText = Formatter.format(text, Formatter.Mode.TEXT).trim();
        prettyText = StringUtils.replace(prettyText, "&gt;=", ">=");
        prettyText = StringUtils.replace(prettyText, "&gt;", " > ");
        prettyText = StringUtils.replace(prettyText, "&lt;=", "<=");
        prettyText = StringUtils.replace(prettyText, "&lt;", "< ");
        return prettyText;
    }

    Map typeMap = new IdentityHashMap();

    /**
     * Only Saxon-compiled expressions are checked; for any other implementation no return type is
     * set. The Context starts at the XPath context's current field, which is also its default. The
     * field the walk ends on becomes the return type, so after a top-level operator or function
     * call it is the default field again.
     */
    public void validate(XPathAST xPathAST) throws XPathExpressionException {
        namespaceManager = xPathAST.getNamespaceManager();
        this.code = xPathAST.getCode();
        try {
            if (xPathAST.getXPathExpression() instanceof XPathExpressionImpl) {
                XPathExpressionImpl saxonPathExpression = (XPathExpressionImpl) xPathAST.getXPathExpression();
                Expression expression = saxonPathExpression.getInternalExpression();
                XPathContext xPathContext = xPathAST.getXPathContext();
                MessageStructure messageStructure = xPathContext.getMessageStructure();
                Context context = new Context(messageStructure.getNormalizedFormat(), xPathContext.getCurrent(), namespaceManager);
                getReturnType(expression, context);
                xPathAST.setReturnType(context.getCurrent());
            }
        } catch (XPathException e) {
            XPathExpressionException xPathExpressionException = new XPathExpressionException(e);
            throw xPathExpressionException;
        }
    }


    /**
     * Branches are tried in the order listed, so a node of several listed types goes to the first
     * match; unlisted kinds fall to getReturnTypeOther. Results are Literal values, DataFields or
     * null, and validate reads the Context's cursor rather than this result.
     */
    Object getReturnType(Expression expression, Context cxt) throws XPathException {
        if (expression instanceof Literal) {
            return getReturnType((Literal) expression);
        } else if (expression instanceof ParentNodeExpression) { //..
            return getReturnType((ParentNodeExpression) expression, cxt);
        } else if (expression instanceof ContextItemExpression) { // .
            return getReturnType((ContextItemExpression) expression, cxt);
        } else if (expression instanceof PathExpression) { //test/test
            return getReturnType((PathExpression) expression, cxt);
        } else if (expression instanceof AxisExpression) {
            return getReturnType((AxisExpression) expression, cxt);
        } else if (expression instanceof RootExpression) {
            return getReturnType((RootExpression) expression, cxt);
        } else if (expression instanceof FilterExpression) { //test[filter]
            return getReturnType((FilterExpression) expression, cxt);
        } else if (expression instanceof ForExpression) {
            return getReturnType((ForExpression) expression, cxt);
        } else if (expression instanceof QuantifiedExpression) {//some and every expressions
            return getReturnType((QuantifiedExpression) expression, cxt);
        } else if (expression instanceof LocalVariableReference) {
            return getReturnType((LocalVariableReference) expression, cxt);
        } else if (expression instanceof Atomizer) {
            return getReturnType((Atomizer) expression, cxt);
        } else if (expression instanceof FunctionCall) {
            return getReturnType((FunctionCall) expression, cxt);
        } else if (expression instanceof BinaryExpression) {
            return getReturnType((BinaryExpression) expression, cxt);
        } else if (expression instanceof FirstItemExpression) {
            return getReturnType((FirstItemExpression) expression, cxt);
        } else if (expression instanceof UnaryExpression) {
            return getReturnType((UnaryExpression) expression, cxt);
        } else if (expression instanceof Choose) {
            return getReturnType((Choose) expression, cxt);
        } else if (expression instanceof Block) {
            return getReturnType((Block) expression, cxt);
        } else {
            return getReturnTypeOther(expression, cxt);
        }
    }


    /**
     * No reset between subexpressions, so each starts where the previous one left the cursor; the
     * result is null.
     */
    private Object getReturnTypeOther(Expression expression, Context cxt) throws XPathException {
        for (Iterator iterator = expression.iterateSubExpressions(); iterator.hasNext();) {
            Expression subExpr = (Expression) iterator.next();
            getReturnType(subExpr, cxt);
        }
        return null;
    }


    /**
     * Resolves the binding sequence, binds the variable to the field the cursor reached, walks the
     * body, then removes the binding. For 'for $x in a/b return $x/c', $x is bound to field b and
     * c is resolved under b.
     */
    private Object getReturnType(ForExpression expression, Context cxt) throws XPathException {
        Expression sequence = expression.getSequence();
        Expression action = expression.getAction();
        expression.getPositionVariableName();
        StructuredQName variableName = expression.getVariableQName();
        getReturnType(sequence, cxt);
        cxt.bindLocal(variableName, cxt.getCurrent());
        Object type = getReturnType(action, cxt);
        cxt.clearLocal(variableName);
        return type;
    }


    /**
     * Same binding scheme as for-expressions, used for some and every.
     */
    private Object getReturnType(QuantifiedExpression expression, Context cxt) throws XPathException {
        Expression sequence = expression.getSequence();
        Expression action = expression.getAction();
        StructuredQName variableName = expression.getVariableQName();

        getReturnType(sequence, cxt);
        cxt.bindLocal(variableName, cxt.getCurrent());
        Object type = getReturnType(action, cxt);
        cxt.clearLocal(variableName);
        return type;
    }


    /**
     * An unbound name reads as null, which places the cursor above the root.
     */
    private Object getReturnType(LocalVariableReference expression, Context cxt) throws XPathException {
        StructuredQName variableQName = expression.getBinding().getVariableQName();
        DataField type = cxt.getLocalType(variableQName);
        cxt.setCurrent(type);
        return type;
    }


    /**
     * Each operand is resolved from the default field, so in 'a = b' both a and b are children of
     * the starting node; the trailing reset leaves the cursor on the default field.
     */
    private Object getReturnType(BinaryExpression binaryExpression, Context cxt) throws XPathException {
        Expression[] arguments = binaryExpression.getOperands();
        for (int i = 0; i < arguments.length; i++) {
            Expression argument = arguments[i];
            cxt.reset();
            getReturnType(argument, cxt);
        }
        cxt.reset();
        return null;
    }


    /**
     * Taking the first item keeps the field reached by the base expression.
     */
    private Object getReturnType(FirstItemExpression firstItemExpression, Context cxt) throws XPathException {
        Expression argument = firstItemExpression.getBaseExpression();
        getReturnType(argument, cxt);
        return cxt.getCurrent();
    }


    /**
     * Unlike the operator handlers, there is no trailing reset, so the cursor stays where the
     * operand left it.
     */
    private Object getReturnType(UnaryExpression unaryExpression, Context cxt) throws XPathException {
        Expression argument = unaryExpression.getBaseExpression();
        cxt.reset();
        getReturnType(argument, cxt);
        return null;
    }


    /**
     * Conditions and then branch actions are each resolved from the default field, and the cursor
     * ends on it.
     */
    private Object getReturnType(Choose choose, Context cxt) throws XPathException {
        Expression[] arguments = choose.getConditions();
        for (int i = 0; i < arguments.length; i++) {
            Expression argument = arguments[i];
            cxt.reset();
            getReturnType(argument, cxt);
        }

        arguments = choose.getActions();
        for (int i = 0; i < arguments.length; i++) {
            Expression argument = arguments[i];
            cxt.reset();
            getReturnType(argument, cxt);
        }
        cxt.reset();
        return null;
    }


    /**
     * Each member of the block is checked from the default field.
     */
    private Object getReturnType(Block block, Context cxt) throws XPathException {
        for (Iterator iterator = block.iterateSubExpressions(); iterator.hasNext();) {
            Expression subExpr = (Expression) iterator.next();
            cxt.reset();
            getReturnType(subExpr, cxt);
        }
        cxt.reset();
        return null;
    }


    /**
     * Arguments are checked one by one from the default field; no type is derived for the
     * function's result.
     */
    private Object getReturnType(FunctionCall functionCall, Context cxt) throws XPathException {
        Expression[] arguments = functionCall.getArguments();
        for (int i = 0; i < arguments.length; i++) {
            Expression argument = arguments[i];
            cxt.reset();
            getReturnType(argument, cxt);
        }
        cxt.reset();
        return null;
    }


    /**
     * Resetting first means an atomized path is resolved from the default field, and the field it
     * reaches is returned.
     */
    private Object getReturnType(Atomizer atomizer, Context cxt) throws XPathException {
        cxt.reset();
        return getReturnType(atomizer.getBaseExpression(), cxt);
    }


    /**
     * Literals carry no field; the Saxon value is returned and the cursor is untouched.
     */
    private Object getReturnType(Literal literal) throws XPathException {
        Value value = literal.getValue();
        return value;
    }

    /**
     * While the predicate is walked, the base's field is made the default, so '.', relative steps
     * and operator resets inside the predicate refer to the filtered node. Restoring both
     * afterwards keeps the predicate from changing the result: in 'a[b > 1]/c', b is checked under
     * a and c is then resolved under a.
     */
    private Object getReturnType(FilterExpression expr, Context cxt) throws XPathException {
        getReturnType(expr.getBaseExpression(), cxt);

        DataField oldCurrent = cxt.getCurrent();
        DataField oldDefaultField = cxt.getDefaultField();
        cxt.setDefaultField(cxt.getCurrent());
        cxt.reset();
        getReturnType(expr.getFilter(), cxt); //discarded (example: '.' means the current node)
        cxt.setCurrent(oldCurrent);
        cxt.setDefaultField(oldDefaultField);

        return cxt.getCurrent();
    }

    /**
     * Absolute paths start above the root section, so the next child step must match the message
     * name.
     */
    private Object getReturnType(RootExpression expr, Context cxt) throws XPathException {
        cxt.toRoot();
        return cxt.getCurrent();
    }

    /**
     * Context.parent stays on the root section rather than moving above it.
     */
    private Object getReturnType(ParentNodeExpression parentNodeExpression, Context cxt) throws XPathException {
        cxt.parent();
        return cxt.getCurrent();
    }


    private Object getReturnType(ContextItemExpression expr, Context cxt) throws XPathException {
        return cxt.getCurrent();
    }


    /**
     * The step is resolved from wherever the start expression left the cursor, so nested paths
     * chain from left to right.
     */
    private Object getReturnType(PathExpression expr, Context cxt) throws XPathException {
        Expression startExpression = expr.getStartExpression();
        getReturnType(startExpression, cxt);
        Expression stopExpression = expr.getStepExpression();
        getReturnType(stopExpression, cxt);

        return cxt.getCurrent();
    }


    /**
     * Splits a name written as '{namespace}local'; without a brace the whole text is the local
     * name and the namespace is null. For '{urn:a}item' this gives namespace 'urn:a' and local
     * name 'item'.
     */
    public static QName toNameInfo(String str) {
        String ns = null;
        String name = str;

        int nsIndex = str.indexOf('{');
        if (nsIndex != -1) {
            ns = StringUtils.rightStr(str, "{");
            ns = StringUtils.leftStr(ns, "}").trim();
            name = StringUtils.rightStr(str, "}").trim();
        }
        return new QName(ns, name);
    }

    /**
     * Reads the axis and name test from the step's printed form: the text before '::' is the axis,
     * and the name is the text inside the parentheses up to any comma.
     */
    private Object getReturnType(AxisExpression expr, Context cxt) throws XPathException {
        String s = expr.toString();
        String axis = StringUtils.leftStr(s, "::");
        String qName = StringUtils.midStr(s, "(", ")");
        qName = StringUtils.leftStr(qName, ",");

        StringUtils.midStr(s, "::", "(");

        QName nameInfo = SaxonExpressionValidator.toNameInfo(qName);

        DataField matchField = null;
        if ("child".equals(axis)) {
            // An empty local name cannot be matched by name, so the cursor becomes unknown and
            // later steps go unchecked.
            if (nameInfo.getLocalPart().length() == 0) {
                return cxt.toUnknown();
            }

            matchField = cxt.toChild(nameInfo);
        } else if ("attribute".equals(axis)) {
            // Attributes are looked up among the same children as elements.
            matchField = cxt.toChild(nameInfo);
        } else if ("parent".equals(axis)) {
            matchField = cxt.toParent(nameInfo);
        } else if ("preceding-sibling".equals(axis)) {
            matchField = cxt.toSibling(nameInfo);
        } else if ("following-sibling".equals(axis)) {
            matchField = cxt.toSibling(nameInfo);
        } else if ("self".equals(axis)) {
            matchField = cxt.toSelf(nameInfo);
        } else if ("ancestor".equals(axis) ||
                "ancestor-or-self".equals(axis) ||
                "descendant".equals(axis) ||
                "descendant-or-self".equals(axis) ||
                "preceding".equals(axis) ||
                "following".equals(axis)) {
            // Axes that can reach more than one level make the result unknown instead of being
            // checked.
            return cxt.toUnknown();
        }
        // A null match, including one from an axis not handled above, ends in an error.
        if (matchField == null) {
            int column = expr.getColumnNumber();
            matchField = cxt.toChild(nameInfo);
            // When Saxon gives no column, the first occurrence of the name on the reported line is
            // used, counted from 1; failing that, column 1.
            if (column == -1) {
                String toFind = nameInfo.getLocalPart();
                CodeLineBreaker lineBreaker = new CodeLineBreaker(code);
                String line = lineBreaker.getLine(expr.getLineNumber() - 1);
                if (line != null) {
                    int match = line.indexOf(toFind);
                    if (match != -1) {
                        column = match + 1;
                    }
                }
            }
            if (column == -1) {
                column = 1;
            }
            // The location comes from getCurrentName, which is '/' at or above the root.
            throw new XPathException("Missing child '" + nameInfo.getLocalPart() + "' in '" + cxt.getCurrentName() + "' at char " + column + " on line " + expr.getLineNumber());
        }
        return matchField;
    }


    /**
     * For debugging.
     */
    private static void print(Expression expression) {
        // Prints the tree built by toString; an error is printed as a stack trace.
        try {
            System.out.println(toString(expression));
        } catch (XPathException e) {
            e.printStackTrace();
        }
    }

    /**
     * For debugging.
     */
    private static String toString(Expression expression) throws XPathException {
        // Renders a node as its short class name, a literal with its value in brackets, a filter
        // as base[[predicate]], a path as start/step, and axis, context-item and root nodes by
        // Saxon's own text; other nodes list their subexpressions in angle brackets.
        Iterator iterator = expression.iterateSubExpressions();
        String className = StringUtils.lastRightStr(expression.getClass().getName(), ".");
        String out = className;
        if (expression instanceof Literal) {
            Literal literal = (Literal) expression;
            Value value = literal.getValue();
            String s = value.getStringValue();
            out += "[" + s + "]";
        }

        // Replaces the class name but still goes on to list subexpressions.
        if (expression instanceof ParentNodeExpression) {
            ParentNodeExpression parentNodeExpression = (ParentNodeExpression) expression;
            out = parentNodeExpression.toString();
        }

        if (expression instanceof FilterExpression) {
            FilterExpression filterExpr = (FilterExpression) expression;
            out = toString(filterExpr.getBaseExpression());
            out += "[[" + toString(filterExpr.getFilter()) + "]]" ;
            return out;
        }

        if (expression instanceof PathExpression) {
            PathExpression pathExpr = (PathExpression) expression;
            Expression startExpression = pathExpr.getStartExpression();
            Expression stopExpression = pathExpr.getStepExpression();
            out = toString(startExpression);
            out += "/" + toString(stopExpression);
            return out;
        }

        if (expression instanceof AxisExpression) {
            AxisExpression axisExpr = (AxisExpression) expression;
            return axisExpr.toString() + "\n";
        }

        if (expression instanceof ContextItemExpression) {
            ContextItemExpression contextItemExpr = (ContextItemExpression) expression;
            return contextItemExpr.toString();
        }

        if (expression instanceof RootExpression) {
            RootExpression rootExpr = (RootExpression) expression;
            return rootExpr.toString();
        }

        String args = "";
        while (iterator.hasNext()) {
            Expression subExpr = (Expression) iterator.next();
            if (args.length() > 0) {
                args += ", ";
            }
            args += toString(subExpr);
        }
        if (args.length() > 0) {
            out += "<" + args + ">";
        }
        return out;
    }
}
