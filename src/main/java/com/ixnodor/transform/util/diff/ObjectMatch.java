/*
 * Immutable pair: both sides are fixed in the constructor and only read afterwards, so a
 * MatchProcessor can keep the object.
 */
package com.ixnodor.transform.util.diff;

/**
 * A pair that ListMatcher matched; one side is null when its element has no partner.
 */
public class ObjectMatch {

	private final Object element1;
	private final Object element2;

	public ObjectMatch(Object element1, Object element2) {
		this.element1 = element1;
		this.element2 = element2;
	}

	public Object getElement1() {
		return element1;
	}

	public Object getElement2() {
		return element2;
	}
}
