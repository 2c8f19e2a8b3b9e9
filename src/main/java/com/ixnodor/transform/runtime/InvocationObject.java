package com.ixnodor.transform.runtime;

/**
 * Marks the generic object that wraps the arguments of an invocation (of a mapping or a flow);
 * the mapping's real target is its field 0.
 */
public interface InvocationObject {
}
