/*
 * Matches any object that equals the stored one, judged by the stored object's equals method.
 */
package com.ixnodor.transform.util;

public class ValueEqualsPredicate implements Predicate{
  Object matchWith;

  public ValueEqualsPredicate(Object matchWith) {
    this.matchWith = matchWith;
  }

  public boolean evaluate(Object obj) {
    return matchWith.equals(obj);
  }
}
