package com.ixnodor.transform.util.diff;

/**
 * A comparator for ListMatcher that also handles the matches it finds.
 */
public abstract class AbstractElementComparator implements ElementComparator, MatchProcessor {
}
