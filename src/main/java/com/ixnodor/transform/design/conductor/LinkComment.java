/*
 * Holds the display settings of a link's note as plain mutable fields, and clone gives a
 * field-by-field copy that can be edited without changing the original.
 */
package com.ixnodor.transform.design.conductor;

/**
 * The note of a link: its text, whether it is shown, and its offset from the link.
 */
public class LinkComment implements Cloneable {
    String comment;
    /**
     * A new note is shown until setLinkVisible(false) is called, and both offsets start at 0.
     */
    boolean linkVisible = true;
    int xOffset;
    int yOffset;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isLinkVisible() {
        return linkVisible;
    }

    public void setLinkVisible(boolean linkVisible) {
        this.linkVisible = linkVisible;
    }

    public int getxOffset() {
        return xOffset;
    }

    public void setxOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    public int getyOffset() {
        return yOffset;
    }

    public void setyOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here, and the catch
            // only satisfies the checked exception.
            throw new InternalError(e.toString());
        }
    }
}
