package com.ixnodor.transform.runtime.persistence.expression;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A simple SQL-based criterion for Criteria query.
 * Factory methods return null when the constraint has nothing to restrict.
 */
public abstract class Expression implements Serializable {
    /**
     * Shared empty arrays for expressions that bind no parameters and name no columns.
     */
    protected static final Object[] NO_OBJECTS = {};
    protected static final String[] NO_COLUMNS = {};
   
    /**
     * Apply an "equal" constraint to the named property
     */
    public static Expression eq(String propertyName, Object value) {
        // A null value yields no constraint, so a caller can pass optional filters straight
        // through and add() on a Junction drops the null.
        if(value == null) return null; 
        return new EqExpression(propertyName, value);                    
    }
    
    public static Expression eqIgnoreNull(String propertyName, Object value) {
        if(value == null) return null; 
        return new EqExpression(propertyName, value);                    
    }

    public static Expression like(String propertyName, Object value) {
        if(value == null) return null; 
        return new LikeExpression(propertyName, value);                    
    }
    
    /**
     * Apply a "greater than" constraint to the named property
     */
    public static Expression gt(String propertyName, Object value) {
        if(value == null) return null; 
        return new GtExpression(propertyName, value);                    
    }
    
    /**
     * Apply a "less than" constraint to the named property
     */
    public static Expression lt(String propertyName, Object value) {
        if(value == null) return null; 
        return new LtExpression(propertyName, value);                    
    }
    
    /**
     * Apply a "less than or equal" constraint to the named property
     */
    public static Expression le(String propertyName, Object value) {
        if(value == null) return null; 
        return new LeExpression(propertyName, value);                    
    }
    
    public static Expression ge(String propertyName, Object value) {
        if(value == null) return null; 
        return new GeExpression(propertyName, value);                    
    }
    
    /**
     *  Apply a "between" constraint to the named property
     */
    public static Expression between(String propertyName, Object lo, Object hi) {
        // Open-ended ranges become one-sided bounds, e.g. between("age", null, 10) gives le("age",
        // 10) and between("age", 5, null) gives ge("age", 5).
        if (lo == null && hi == null) return null;
        if (lo == null) return le(propertyName, hi);
        if (hi == null) return ge(propertyName, lo);
        return new BetweenExpression(propertyName, lo, hi);
    }
    
    /**
     * Apply an "in" constraint to the named property
     */
    public static Expression in(String propertyName, Object[] values) {
        // Null entries are removed first, so {null, null} yields null rather than an empty IN
        // list; a null array throws NullPointerException.
        List objList = new ArrayList();
        for (int i=0; i < values.length; i++)
            if (values[i] != null)
                objList.add(values[i]);
        // Copies only the non-null entries, in their original order.
        values = objList.toArray(new Object[objList.size()]);
        if (values.length > 0)
            return new InExpression(propertyName, values);
        return null;
    }
    
    /**
     * Apply an "in" constraint to the named property
     */
    public static Expression in(String propertyName, Collection values) {
        return in(propertyName, values.toArray() );
    }
    
    /**
     * Apply an "is null" constraint to the named property
     */
    public static Expression isNull(String propertyName) {
        return new NullExpression(propertyName);
    }
    
    /**
     * Apply an "equal" constraint to two properties
     */
    public static Expression eqProperty(String propertyName, String otherPropertyName) {
        return new EqPropertyExpression(propertyName, otherPropertyName);
    }
    
    /**
     * Apply a "less than" constraint to two properties
     */
    public static Expression ltProperty(String propertyName, String otherPropertyName) {
        return new LtPropertyExpression(propertyName, otherPropertyName);
    }
    
    /**
     * Apply a "less than or equal" constraint to two properties
     */
    public static Expression leProperty(String propertyName, String otherPropertyName) {
        return new LePropertyExpression(propertyName, otherPropertyName);
    }

    /**
     * Apply an "is not null" constraint to the named property
     */
    public static Expression isNotNull(String propertyName) {
        return new NotNullExpression(propertyName);
    }

    /**
     * Return the conjunction of two expressions
     */
    public static Expression and(Expression lhs, Expression rhs) {
        // A null side is treated as no constraint, so the other side is returned unchanged.
        if(lhs == null && rhs == null) return null;
        if(lhs == null) return rhs;
        if(rhs == null) return lhs;
        return new AndExpression(lhs, rhs);
    }


    /**
     * Return the disjuction of two expressions
     */
    public static Expression or(Expression lhs, Expression rhs) {
        if(lhs == null || rhs == null) return null;
        return new OrExpression(lhs, rhs);
    }
    
    /**
     * Return the negation of an expression
     */
    public static Expression not(Expression expression) {
        if(expression == null) return null;
        return new NotExpression(expression);
    }

    /**
     * Apply a constraint expressed in SQL, with the given JDBC
     * parameters.
     */
    public static Expression sql(String sql, Object[] values) {
        // One column slot is allocated per value so getColumns() and getValues() have the same
        // length.
        return new SQLExpression(sql, values, new String[values.length]);
    }

    /**
     * Apply a constraint expressed in SQL, with the given JDBC
     * parameter.
     */
    public static Expression sql(String sql, Object value) {
        return new SQLExpression(sql, new Object[] {value}, new String[] {"Col"});
    }

    /**
     * Apply a constraint expressed in SQL.
     */
    public static Expression sql(String sql) {
        // Binds nothing: the SQL must contain no parameter placeholders.
        return new SQLExpression(sql, NO_OBJECTS, NO_COLUMNS);
    }
    
    /**
     * Group expressions together in a single conjunction (A and B and C...)
     */
    public static Conjunction conjunction() {
        return new Conjunction();
    }
    
    /**
     * Group expressions together in a single disjunction (A or B or C...)
     */
    public static Disjunction disjunction() {
        return new Disjunction();
    }

    /**
     * Create a conjunction from a map of property-value pairs
     */
    public static Expression allEq(Map propertyNameValues) {
        // Entries with a null value are skipped, because eq returns null and add ignores it; an
        // empty or all-null map gives an empty conjunction.
        Conjunction conj = conjunction();
        Iterator iter = propertyNameValues.entrySet().iterator();
        while( iter.hasNext() ) {
            Map.Entry me = (Map.Entry) iter.next();
            conj.add( eq( (String) me.getKey(), me.getValue() ) );
        }
        return conj;
    }
    
    /**
     * SQL fragment with placeholders matching getValues() in order.
     */
    public abstract String toSqlString();
    
    /**
     * One entry per bound value, in the same order as getValues().
     */
    public abstract String[] getColumns();

    public abstract Object[] getValues();
    
    public abstract String toString();

}
