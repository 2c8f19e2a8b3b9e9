package com.ixnodor.transform.runtime.external.router;

import com.ixnodor.transform.runtime.DataObject;

/**
 * Used to determine the type of the message. Once the type is determined, a route will be selected.
 */
public interface MessageMatcher {
  /**
   * Returns true when the message is of the type this matcher represents.
   */
  public boolean match(DataObject message);

}
