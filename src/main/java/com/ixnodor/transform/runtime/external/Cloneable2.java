/*
 * Makes clone() a public method that every implementor must provide.
 */
package com.ixnodor.transform.runtime.external;

public interface Cloneable2 extends Cloneable {
    Object clone();
}
