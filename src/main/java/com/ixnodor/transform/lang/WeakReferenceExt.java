/*
 * Pairs a weak reference with an optional strong one, so the object stays reachable until unpin is
 * called.
 */
package com.ixnodor.transform.lang;

import java.lang.ref.WeakReference;

/**
 * A weak reference that can be pinned: while pinned it also holds its object strongly, so the
 * object cannot be collected; unpin() leaves only the weak reference.
 */
public class WeakReferenceExt extends WeakReference {

	/**
	 * The strong hold; once it is null, nothing in this class sets it again, so unpinning is
	 * final.
	 */
	private Object pinned;

	/**
	 * A reference that starts pinned.
	 */
	public WeakReferenceExt(Object referent) {
		this(referent, true);
	}

	public WeakReferenceExt(Object referent, boolean pin) {
		super(referent);
		if (pin)
			pinned = referent;
	}

	public void unpin() {
		pinned = null;
	}
}
