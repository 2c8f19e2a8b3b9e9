/*
 * Supplies a nanosecond-scale timestamp by calling System.nanoTime through reflection, looked up
 * once in the static block.
 */
package com.ixnodor.transform.util;

import java.lang.reflect.Method;

public class TimeProviderImpl implements TimeProvider{
  static Method meth;
  static {
    try {
      Class cls = Class.forName("java.lang.System");
      meth = cls.getMethod("nanoTime");
    } catch (NoSuchMethodException e){
    } catch (ClassNotFoundException e) {
    }
  }

  public long getTime() {
    try {
      if(meth!=null)
        return ((Long)meth.invoke(null)).longValue();
      // Fallback for when nanoTime was not found: the milliseconds are reduced modulo
      // Integer.MAX_VALUE and then multiplied by a million to give nanosecond units.
      return System.currentTimeMillis() % Integer.MAX_VALUE * 1000 * 1000;
    }      catch (Exception e) {
      return 0;
    }

  }
}
