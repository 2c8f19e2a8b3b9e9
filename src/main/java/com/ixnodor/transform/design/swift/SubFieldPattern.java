/*
 * A predicate over SwiftSubField values that a search applies one sub field at a time.
 */
package com.ixnodor.transform.design.swift;

/**
 * Selects the sub fields of a SWIFT data format that a search collects.
 */
public interface SubFieldPattern {

	public boolean matches(SwiftSubField subField);
}
