package com.ixnodor.transform.runtime;

import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.runtime.persistence.expression.Expression;
import com.ixnodor.transform.runtime.persistence.expression.Order;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a dynamic query, a query built on the fly from expressions and orderings.
 *
 */
public class DynamicQuery extends Query {
    /**
     * A convenience constant for the symbol used to represent the dynamic query class.
     */
    public static final String DYNAMIC = "Dynamic";

    /**
     * Constructs an empty dynamic query.
     */
    public DynamicQuery() {
        super(DYNAMIC);
    }

    /**
     * Adds an expression to this query.
     *
     * @param expression   The expression to add.
     * @return  The same query instance for chaining.
     */
    public DynamicQuery add(Expression expression) {
        // Null expressions are dropped, so they never reach the condition or the parameter list.
        if (expression != null) {
            expressions.add(expression);
        }
        return this;
    }

    /**
     * Iterates over the selected expressions for this query
     */
    public Iterator iterateExpressions() {
        return expressions.iterator();
    }

    /**
     * Iterates over the orderings for this query
     */
    public Iterator iterateOrderings() {
        return orderings.iterator();
    }

    /**
     * Prints a string representation of all the expressions of this query.
     */
    public String toString() {
        return expressions.toString();
    }

    /**
     * Adds an ordering to this query.
     *
     * @param ordering The ordering to add to this query.
     * @return The same query instance for chaining.
     */
    public DynamicQuery addOrder(Order ordering) {
        orderings.add(ordering);
        return this;
    }

    /**
     * Values are flattened in expression order, the same order the expressions appear in
     * getCondition. For example, expressions with values [a] and [b, c] give [a, b, c].
     */
    public Object[] getParameterValues() {
        List values = new ArrayList();
        Iterator iter = iterateExpressions();
        while (iter.hasNext()) {
            Expression expr = (Expression) iter.next();
            Object[] tv = expr.getValues();
            Collections.addAll(values, tv);
        }
        return values.toArray();
    }

    public String getCondition() {
        FastStringBuffer condition = new FastStringBuffer(30);
        Iterator iter = iterateExpressions();
        // With no expressions the condition is the always-true "1=1", so an order by clause can
        // still follow it.
        if (!iter.hasNext()) {
            condition.append("1=1");
        }
        while (iter.hasNext()) {
            Expression expr = (Expression) iter.next();
            condition.append(expr.toSqlString());
            if (iter.hasNext()) {
                condition.append(" and ");
            }
        }
        FastStringBuffer orderBy = new FastStringBuffer(30);
        iter = iterateOrderings();
        while (iter.hasNext()) {
            Order ord = (Order) iter.next();
            orderBy.append(ord.toSqlString());
            if (iter.hasNext()) {
                orderBy.append(", ");
            }
        }
        // The condition comes first, and " order by " is added only when at least one ordering
        // exists. For example, two expressions and one ordering give "A and B order by X".
        FastStringBuffer toRet = new FastStringBuffer();
        toRet.append(condition);
        if (orderBy.length() > 0) {
            toRet.append(" order by ");
            toRet.append(orderBy);
        }

        return toRet.toString();
    }

    /**
     * The list of expressions for this query
     */
    private List expressions = new ArrayList();

    /**
     * The list of orderings for this query
     */
    private List orderings = new ArrayList();
}
