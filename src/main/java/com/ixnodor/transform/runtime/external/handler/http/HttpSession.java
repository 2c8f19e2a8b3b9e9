/*
 * Keeps session properties by name in an unsynchronized HashMap. A repeated setProperty replaces
 * the earlier value, and an unknown name reads as null.
 */
package com.ixnodor.transform.runtime.external.handler.http;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds named properties of an HTTP session.
 * 
 */

class HttpSession {
  Map table = new HashMap();

  public void setProperty(String name, String value) {
    this.table.put(name, value);
  }

  public Iterator getPropertyNames() {
    return table.keySet().iterator();
  }

  public Object getProperty(Object name) {
    return table.get(name);
  }
}
