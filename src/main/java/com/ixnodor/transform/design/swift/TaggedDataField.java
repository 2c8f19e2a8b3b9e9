/*
 * A string-typed field that carries a tag and a length, where a non-negative length takes the
 * place of the inherited maximum length. Diff and find extend the inherited versions. Diff
 * compares the length and tag of two such fields, and find searches the tag and the length.
 * Results are reported under the LENGTH and TAG property names.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FindMessageListener;

public class TaggedDataField extends DataField {

    /**
     * Property labels used when reporting diff differences and find matches.
     */
    public static final String LENGTH = "Length";

    public static final String TAG = "Tag";

    /**
     * A negative value means the inherited maximum length is used; for example, -1 defers to
     * super, while 0 means 0.
     */
    private int length;

    private String tag;

    private static final long serialVersionUID = -4277027289021145670L;

    public TaggedDataField(String name, String tag, int length) {
        super(name, DataTypeConstants.DESIGNER_STRING_TYPE);
        this.tag = tag;
        this.length = length;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    /**
     * For example, a length of 12 returns 12, and a length of -1 returns super.getMaximumLength().
     */
    public int getMaximumLength() {
    	if (length >= 0) {
    		return length;
    	} else {
    		return super.getMaximumLength();
    	}
    }

    public void diff(DataField that, DiffMessageListener listener) {
        super.diff(that, listener);
        // The other element must be a TaggedDataField, or this cast throws.
        TaggedDataField other = (TaggedDataField)that;

        // Lengths are compared as decimal text, using the same string diff as the tag.
        DiffHelper.diffString(Integer.toString(getLength()), Integer.toString(other.getLength()), this, other, LENGTH,
                listener, false);
        DiffHelper.diffString(getTag(), other.getTag(), this, other, TAG, listener, false);
    }

    public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
        super.find(findProperties, listener);

        // The tag is searched only when the "Search.Tag" property is true (false by default). The
        // length is searched when the helper allows other properties, and it is matched as decimal
        // text, so 35 is tested as "35".
        boolean shouldSearchTag = findProperties.getBooleanProperty("Search.Tag", false);
        DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);
        if (shouldSearchTag && designElementFindHelper.isMatch(tag)) {
        	listener.matchFound( tag, this, TAG);
        }
        if (designElementFindHelper.isShouldSearchOthers() && designElementFindHelper.isMatch(String.valueOf(length))) {
            listener.matchFound(String.valueOf(length), this, LENGTH);
        }
    }

}
