package com.ixnodor.transform.runtime;

/**
 * Marks a section whose elements are cached outside memory; sections built from it, and output
 * written from its elements, are handled element by element.
 */
public interface Cacheble {
}
