/*
 * Identity Function: apply returns its argument unchanged, including null.
 */
package com.ixnodor.transform.util;

public class NoOpFunction implements Function {
    public Object apply(Object obj) {
        return obj;
    }
}
