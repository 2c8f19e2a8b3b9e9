/*
 * Accepts an object when the wrapped list contains it, as judged by equals.
 */
package com.ixnodor.transform.util;

import java.util.List;

public class OneOfPredicate implements Predicate {
    private List toList;

    public OneOfPredicate(List toList) {
        this.toList = toList;
    }

    public boolean evaluate(Object obj) {
        return toList.contains(obj);
    }
}
