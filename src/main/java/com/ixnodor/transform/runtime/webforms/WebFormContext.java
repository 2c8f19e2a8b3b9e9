/*
 * A field renderer writes its output through this context and asks it how the current page
 * overrides a field's choices, default value or enabled state, and whether the whole form is
 * read-only.
 */
package com.ixnodor.transform.runtime.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.webforms.UIDataField;

import java.util.List;

/**
 * What a field renderer needs from the form being written: the output, and the page's overrides
 * of each field.
 */
public interface WebFormContext {
    void write(String s);

    void write(char c);

    void writeLine(String s);

    FieldOverride getFieldOverride(DataField field);

    List getOverridingChoiceList(UIDataField field);

    String getOverridingDefaultValue(UIDataField field);

    boolean isEnabled(UIDataField field);

    boolean isReadOnly();
}
