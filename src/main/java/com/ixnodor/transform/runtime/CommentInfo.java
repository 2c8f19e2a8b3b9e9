/*
 * Collects comment strings for a data object or one of its fields; the static helpers look them up
 * in the object's location info, where each field's comments are kept under the field's index.
 */
package com.ixnodor.transform.runtime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The comments found with a data object or one of its fields, in input order.
 */
public class CommentInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List comments = new ArrayList();

    public void addComment(String comment) {
        comments.add(comment);
    }

    /** The comments (Strings) in the order they were added; the list is live. */
    public List getComments() {
        return comments;
    }

    /**
     * Empties the same list that getComments handed out.
     */
    public void removeAll() {
        comments.clear();
    }

    /** The comments kept for the field of obj, or null when there are none. */
    public static List getFieldComments(DataObject obj, FieldMetaInfo fieldMetaInfo) {
        // For a DataObjectBase, getLocationInfo creates the location info on demand, so only the
        // CommentInfo can be missing.
        CommentInfo commentInfo = obj.getLocationInfo().getComment(fieldMetaInfo.getIndex());
        return commentInfo != null ? commentInfo.getComments() : null;
    }

    /** The comments kept for obj itself, or null when there are none. */
    public static List getObjectComments(DataObject obj) {
        CommentInfo commentInfo = obj.getLocationInfo().getComment();
        return commentInfo != null ? commentInfo.getComments() : null;
    }
}
