package com.ixnodor.transform.runtime.external.handler.http;

import java.util.TreeMap;

/**
 * CaseInsensitiveMap is a case-insensitive implementation of Map. It's used to
 * store HTTP headers in a case-insensitive manner.
 * 
 */
public class CaseInsensitiveMap extends TreeMap {
  public CaseInsensitiveMap() {
    // Keys compare ignoring case, so "Content-Type" and "content-type" share one entry.
    super(String.CASE_INSENSITIVE_ORDER);
  }
}
