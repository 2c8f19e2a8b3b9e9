/*
 * Checks the SQL text and the bound values that the Expression factories produce, on their own,
 * inside a DynamicQuery and inside junctions, including how null values and empty collections drop
 * out.
 */
package com.ixnodor.transform.runtime.persistence.expression;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixnodor.transform.runtime.DynamicQuery;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ExpressionTest {

    /**
     * A dynamic query built as generated flow code builds it: the condition's placeholders and
     * the parameter values line up.
     */
    @Test
    public void dynamicQueryConditionAndValuesLineUp() {
        DynamicQuery query = new DynamicQuery();
        query.add(Expression.eq("SYMBOL", "IBM"));
        query.add(Expression.between("PRICE", 10, 20));
        // The null in the array gets no placeholder and no value, so three entries give "in (?,
        // ?)" and only B and S are bound.
        query.add(Expression.in("TYPE", new Object[] { "B", null, "S" }));
        query.add(Expression.or(Expression.isNull("NOTE"), Expression.like("NOTE", "%x%")));
        // eq with a null value adds nothing: IGNORED appears neither in the condition nor among
        // the parameter values.
        query.add(Expression.eq("IGNORED", null));
        query.addOrder(new Order("PRICE", false));
        assertEquals("SYMBOL=? and PRICE between ? and ? and TYPE in (?, ?) and (NOTE is null or NOTE like ?)"
            + " order by PRICE desc", query.getCondition());
        assertArrayEquals(new Object[] { "IBM", 10, 20, "B", "S", "%x%" }, query.getParameterValues());
    }

    @Test
    public void junctionsJoinTheirChildren() {
        Conjunction all = Expression.conjunction();
        // An empty conjunction renders as 1=1, so it stays valid SQL when joined into a larger
        // condition.
        assertEquals("1=1", all.toSqlString());
        all.add(Expression.gt("A", 1)).add(Expression.not(Expression.le("B", 2)));
        assertEquals("(A>? AND not (B<=?))", all.toSqlString());
        assertArrayEquals(new String[] { "A", "B" }, all.getColumns());
        // toString inlines the values and prints the negation without the parentheses that
        // toSqlString adds.
        assertEquals("(A>1 AND not B<=2)", all.toString());
    }

    /** A collection of values gives the same IN constraint as an array: no nulls, none when empty. */
    @Test
    public void inOverCollectionSkipsNulls() {
        assertNull(Expression.in("TYPE", Collections.emptyList()));
        assertEquals("TYPE in (?)", Expression.in("TYPE", Arrays.asList(null, "B")).toSqlString());
    }
}
