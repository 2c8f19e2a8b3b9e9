package com.ixnodor.transform.util;

/**
 * Maps one object to another.
 */
public interface Function {

    Object apply(Object obj);
}
