package com.ixnodor.license;

import java.io.InputStream;

/**
 * Gives the licence classes the resources (such as key files) of the program that uses them.
 */
public interface ResourceHook {

	/**
	 * The resource of that name, or null when there is none.
	 */
	InputStream getResourceStream(String name);
}
