/*
 * Records a Locator and comments for the object as a whole and for each of its fields, where every
 * field can be addressed either by index or by name.
 */
package com.ixnodor.transform.runtime;

/**
 * Where a data object and each of its fields were found in the parsed input, and the comments
 * that came with them.
 */
public interface LocationInfo {

    Locator getLocation();

    void setLocation(Locator locator);

    Locator getFieldLocation(int fieldIndex);

    Locator getFieldLocation(String fieldName);

    void setFieldLocation(int fieldIndex, Locator locator);

    void setFieldLocation(String fieldName, Locator locator);

    /** Comments of the object itself, or null. */
    CommentInfo getComment();

    /**
     * Field comments use the same index-or-name addressing as field locations.
     */
    CommentInfo getComment(int fieldIndex);

    CommentInfo getComment(String fieldName);

    void addComment(String comment);

    void addComment(int fieldIndex, String comment);

    void addComment(String fieldName, String comment);
}
