package com.ixnodor.transform.runtime;

/**
 * A data object of an internal message (the normalized form that mappings produce and consume).
 */
public interface NormalizedObject extends DataObject {
}
