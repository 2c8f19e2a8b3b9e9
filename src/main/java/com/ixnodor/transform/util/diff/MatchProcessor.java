/*
 * A one-method callback that receives ObjectMatch pairs, either side of which may be null.
 */
package com.ixnodor.transform.util.diff;

/**
 * Handles each pair that ListMatcher matches.
 */
public interface MatchProcessor {

	void applyMatch(ObjectMatch match);
}
