/*
 * Supplies " AND " as getOp for Junction's joining of children.
 */
package com.ixnodor.transform.runtime.persistence.expression;

/**
 * Children joined by AND.
 */
public class Conjunction extends Junction {
    String getOp() {
        return " AND ";
    }
}
