package com.ixnodor.transform.runtime.webforms.renderer;

import com.ixnodor.transform.design.webforms.UIDataField;
import com.ixnodor.transform.runtime.webforms.WebFormContext;

import java.util.List;

/**
 *  Like Swing Renderers
 */

public interface FieldRenderer {
    /**
     * Sets the context the renderer writes to.
     */
    public void setWebFormContext(WebFormContext webFormContext);

    /**
     * Writes the HTML for one field under fldName, given its current value and its validation
     * errors.
     */
    public void render(String FormName,UIDataField fld,String fldName,String value,List errors);


    /**
     * Retrieves the input supplied by the user and converts that data into
     * a format suitable for use in a NormalizedObject.
     */
    public String decode(UIDataField fld, String html);
}
