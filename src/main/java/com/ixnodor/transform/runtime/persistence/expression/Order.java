/*
 * Describes one item of an order by clause.
 */
package com.ixnodor.transform.runtime.persistence.expression;

import java.io.Serializable;

/**
 * One ordering of a query's result: a property, ascending or descending.
 */
public class Order implements Serializable {
    private final String propertyName;
    private final boolean ascending;

    public Order(String propertyName, boolean ascending) {
        this.propertyName = propertyName;
        this.ascending = ascending;
    }

    /**
     * The order by item, e.g. "name asc".
     */
    public String toSqlString() {
        // For example, name with ascending false gives "name desc".
        return propertyName + (ascending ? " asc" : " desc");
    }

    public String toString() {
        // The same text as the SQL.
        return toSqlString();
    }
}
