package com.ixnodor.transform.runtime;

/**
 * The definition of a section field: the meta info of its elements and how often they occur.
 */
public interface SectionMetaInfo extends FieldMetaInfo {

    /** The meta info of the section's elements, or null for a section of any data object. */
    DataObjectMetaInfo getDataObjectMetaInfo();
}
