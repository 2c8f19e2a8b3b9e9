/*
 * An indirection whose get returns the object, reloading it when needed.
 */
package com.ixnodor.transform.lang;

/**
 * Gives an object, possibly loading it again.
 */
public interface ObjectReference {

	Object get();
}
