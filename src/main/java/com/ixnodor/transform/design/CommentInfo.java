/*
 * Wraps comment text so that empty comments never exist as objects. The factory methods return
 * null for null or empty input and reuse an existing CommentInfo, and equality and hashing follow
 * the text.
 */
package com.ixnodor.transform.design;

/**
 * A comment attached to a field, a mapping, a rule or a trigger. Its text is what toString gives.
 */
public class CommentInfo {
    private final String comment;

    protected CommentInfo(String comment) {
        this.comment = comment;
    }

    /**
     * @return a comment holding the value's text, or null when the value is null or its text is
     *         empty, so that no empty comment is kept
     */
    public static CommentInfo createComment(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof CommentInfo) {
            return (CommentInfo) value;
        }
        // Any other value is reduced to its toString text, so an object whose text is empty also
        // gives null.
        return createComment(value.toString());
    }

    public static CommentInfo createComment(String comment) {
        if (comment == null || comment.length() == 0) {
            return null;
        }
        return new CommentInfo(comment);
    }

    public boolean equals(Object obj) {
        return obj instanceof CommentInfo && comment.equals(((CommentInfo) obj).comment);
    }

    public int hashCode() {
        return comment.hashCode();
    }

    public String toString() {
        return comment;
    }
}
