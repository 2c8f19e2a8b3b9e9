/*
 * Pairs an isNull test with getSection returning a DataObjectSection.
 */
package com.ixnodor.transform.runtime;

/**
 * A value that may be null, read as a section.
 */
public interface NullableSection {

    boolean isNull();

    DataObjectSection getSection();
}
