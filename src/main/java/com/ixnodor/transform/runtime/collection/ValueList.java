package com.ixnodor.transform.runtime.collection;

import java.util.List;

/**
 * Base interface for all one-dimensional lists.
 */
public interface ValueList<E> extends List<E> {

  /**
   * Redeclared from List. The list classes here implement ValueList raw, without a type argument.
   */
  public boolean add(E element);
  public boolean contains(Object o);

  /** Get a string representation of all the elements. */
  public String toString();

  /** returns the number of elements in the list. */
  public int size();
}
