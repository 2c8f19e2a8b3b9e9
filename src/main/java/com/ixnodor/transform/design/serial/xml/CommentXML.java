/*
 * Both directions use the single "comment" child of the element's tag.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.CommentInfo;
import org.w3c.dom.Element;

/**
 * Reads and writes the comment of an element as its "comment" child tag.
 */
public class CommentXML {
    public static final String COMMENT_TAG = "comment";

    public static CommentInfo readComment(DesignElementXML xml, Element elm) {
        // The child's text goes to CommentInfo.createComment, which decides what an absent tag
        // yields.
        return CommentInfo.createComment(DesignElementXML.getSingleChildElementValue(elm, COMMENT_TAG));
    }

    /**
     * Writes nothing for a null comment.
     */
    public static void writeComment(DesignElementXML xml, CommentInfo comment, StringBuffer toRet) {
        if (comment != null) {
            // The text written is comment.toString(), so reading it back gives createComment of
            // that same text.
            toRet.append(xml.tagValue(COMMENT_TAG, comment.toString()));
        }
    }
}
