/*
 * Runs a fixed SQL text with positional values; every instance carries the query name Static.
 */
package com.ixnodor.transform.runtime;

/**
 * A query given as SQL text and the values of its positional parameters.
 */
public class StaticQuery extends Query {

    private static final long serialVersionUID = 1L;

    /** The name of every static query. */
    public static final String STATIC = "Static";

    private final String sql;
    private final Object[] parameterValues;

    public StaticQuery(String sql, Object[] parameterValues) {
        super(STATIC);
        this.sql = sql;
        // The array is kept as given, not copied.
        this.parameterValues = parameterValues;
    }

    public String getSQL() {
        return sql;
    }

    public Object[] getParameterValues() {
        return parameterValues;
    }
}
