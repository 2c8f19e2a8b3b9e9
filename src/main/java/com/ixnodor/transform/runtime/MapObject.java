package com.ixnodor.transform.runtime;

/**
 * Marks a data object whose values can also be read by name as a map of fields, beyond the
 * fields of its meta info.
 */
public interface MapObject {
}
