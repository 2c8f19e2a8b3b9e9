/*
 * Describes a nested table of a database structure and records which section of the normalized
 * object its rows stand for.
 */
package com.ixnodor.transform.runtime;

/**
 * A section of a database structure: a nested table, whose rows are the elements of the section
 * of the normalized object it is named after.
 */
public class DatabaseSectionMetaInfo extends SectionMetaInfoImpl {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed at construction from the constructor argument as given, with no check for null.
     */
    private final String normalizedFieldName;

    public DatabaseSectionMetaInfo(DataObjectMetaInfo tableMetaInfo, String sectionName, String normalizedFieldName) {
        super(tableMetaInfo, sectionName);
        this.normalizedFieldName = normalizedFieldName;
    }

    /** The qualified name of the section of the normalized object the table holds. */
    public String getNormalizedFieldName() {
        return normalizedFieldName;
    }
}
