/*
 * Declares a cloneable port type exposing a name and a public clone method.
 */
package com.ixnodor.transform.design.conductor;

public interface MessageFlowPort extends Cloneable {
	public String getName();

	public Object clone();
}
