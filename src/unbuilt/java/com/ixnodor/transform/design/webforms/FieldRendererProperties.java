/*
 * Base for renderer settings: a serializable holder of a custom attribute list whose diff and
 * validate hooks do nothing here; the text-field and text-area subclasses override diff and call
 * this one first.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FieldRendererProperties implements Serializable {
    /**
     * getCustomAttributes hands out this same list, so callers edit it in place.
     */
    List customAttributes = new ArrayList();

    public void diff(FieldRendererProperties properties, Object o1, Object o12, DiffMessageListener diffMessageListener) {
    }

    public void validate(UIDataField uiDataField, ValidationMessageListener validationMessageListener) {
    }

    public List getCustomAttributes() {
        return customAttributes;
    }

    private static final long serialVersionUID = 8506978077146188871L;


}
