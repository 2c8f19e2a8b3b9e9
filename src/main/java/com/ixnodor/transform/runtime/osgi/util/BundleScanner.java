/*
 * Turns one bundle into a list of found items of type T.
 */
package com.ixnodor.transform.runtime.osgi.util;

import java.util.List;

import org.osgi.framework.Bundle;

public interface BundleScanner<T> {
	List<T> scan(Bundle bundle);
}
