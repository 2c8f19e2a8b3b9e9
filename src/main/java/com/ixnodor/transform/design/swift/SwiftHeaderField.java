/*
 * A header or trailer field whose size is fixed when it is constructed.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DesignerType;

/** Part of header-trailer section in message format.  */
public class SwiftHeaderField extends DataField {

    int size;
    private static final long serialVersionUID = 1680338420980442123L;

    public SwiftHeaderField(String name, DesignerType type, int size) {
        super(name, type);
        this.size = size;
    }

    /**
     * @see com.ixnodor.transform.design.DataField#getMaximumLength()
     */
    public int getMaximumLength() {
        // A positive size is the maximum length; a size of zero or below yields 0.
        if (size > 0) {
            return size;
        }
        return 0;
    }

}
