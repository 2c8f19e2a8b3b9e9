/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.ixnodor.transform.runtime.external;

public class PropertyConfigs {
}
