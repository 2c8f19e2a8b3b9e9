/*
 * Combines a list of child expressions under one operator that the subclass supplies through
 * getOp. add collects non-null children in order, and getColumns, getValues and toSqlString each
 * walk that same list, so the parameter columns and values line up with the placeholders in the
 * generated SQL.
 */
package com.ixnodor.transform.runtime.persistence.expression;

import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.util.sql.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class Junction extends Expression {
    /**
     * Children are kept in insertion order, and that order fixes the order of the values returned
     * by getValues.
     */
    private List expressions;

    public Junction() {
        expressions =  new ArrayList();
    }
    
    public Junction add(Expression expression) {
        // Null is skipped, so factory results that came back null for an unconstrained property
        // can be passed straight in.
        if(expression != null) {
            expressions.add(expression);
        }
        return this;
    }
    
    abstract String getOp();

    public String[] getColumns() {
        ArrayList Strings = new ArrayList();
        Iterator iter = expressions.iterator();
        while(iter.hasNext()) {
            Expression expression = (Expression) iter.next();
            String[] subvalues = expression.getColumns();
            Collections.addAll(Strings, subvalues);
        }
        return (String[]) Strings.toArray(new String[ Strings.size() ]);
    }
    
    public Object[] getValues() {
        ArrayList values = new ArrayList();
        Iterator iter = expressions.iterator();
        while(iter.hasNext()) {
            Expression expression = (Expression) iter.next();
            Object[] subvalues = expression.getValues();
            Collections.addAll(values, subvalues);
        }
        return values.toArray();
    }

    public String toSqlString() {
        // An empty junction yields an always-true condition instead of "()".
        if(expressions.size()==0) return "1=1";
        FastStringBuffer buffer = new FastStringBuffer().append('(');
        Iterator iter = expressions.iterator();
        while(iter.hasNext()) {
            buffer.append( ( (Expression) iter.next() ).toSqlString() );
            // The operator goes only between children, so A, B, C gives (A op B op C).
            if(iter.hasNext()) buffer.append( getOp() );
        }
        return buffer.append(')').toString();
    }
    
    public String toString() {
        return '(' + StringHelper.join(getOp(), expressions.iterator())  + ')';
    }

}
