/*
 * Callback for the items found in a bundle, told on adding and removing.
 */
package com.ixnodor.transform.runtime.osgi.util;

import java.util.List;

import org.osgi.framework.Bundle;

public interface BundleObserver<T> {
  void addingEntries(Bundle bundle, List<T> items);
  void removingEntries(Bundle bundle, List<T> items);
}
