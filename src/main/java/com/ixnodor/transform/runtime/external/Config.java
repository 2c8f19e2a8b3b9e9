package com.ixnodor.transform.runtime.external;

import java.io.Serializable;

/**
 * An interface for handling different configurations.
 */
public interface Config extends Cloneable2, Serializable {

  String getName();

  /**
   * Type of configuration.
   * @return A string denoting type of configuration.
   */
  String getConfigType();
}
