/*
 * Supplies " OR " as getOp for Junction's joining of children.
 */
package com.ixnodor.transform.runtime.persistence.expression;

/**
 * Children joined by OR.
 */
public class Disjunction extends Junction {
    String getOp() {
        return " OR ";
    }
}
