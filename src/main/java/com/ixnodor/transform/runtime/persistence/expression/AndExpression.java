/*
 * Joins two expressions with the operator from getOp, keeping placeholders, columns and values in
 * the same left-then-right order. OrExpression reuses all of this with another operator.
 */
package com.ixnodor.transform.runtime.persistence.expression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * "(lhs and rhs)": the left side's columns and values come before the right side's, as their
 * placeholders do.
 */
public class AndExpression extends Expression {
    protected final Expression lhs;
    protected final Expression rhs;

    public AndExpression(Expression lhs, Expression rhs) {
        this.lhs = lhs;
        this.rhs = rhs;
    }

    String getOp() {
        return " and ";
    }

    public String toSqlString() {
        // The outer parentheses keep a nested pair as one operand.
        return '(' + lhs.toSqlString() + getOp() + rhs.toSqlString() + ')';
    }

    public String[] getColumns() {
        // Example: lhs a=? with 1 and rhs b>? with 2 give "(a=? and b>?)", columns [a, b] and
        // values [1, 2]. The list is copied because Arrays.asList cannot grow.
        List columns = new ArrayList(Arrays.asList(lhs.getColumns()));
        columns.addAll(Arrays.asList(rhs.getColumns()));
        return (String[]) columns.toArray(new String[columns.size()]);
    }

    public Object[] getValues() {
        List values = new ArrayList(Arrays.asList(lhs.getValues()));
        values.addAll(Arrays.asList(rhs.getValues()));
        return values.toArray();
    }

    public String toString() {
        return "(" + lhs + getOp() + rhs + ")";
    }
}
