/*
 * Writes a custom field as a single text input element. Its attributes are built from the field's
 * custom properties, the form context and any validation errors.
 */
package com.ixnodor.transform.runtime.webforms.renderer;

import com.ixnodor.transform.design.webforms.CustomProperties;
import com.ixnodor.transform.design.webforms.FieldRendererProperties;
import com.ixnodor.transform.design.webforms.UIDataField;

import java.util.List;

/**
 * Renders a custom field as a text input.
 */
public class CustomFieldRenderer extends AbstractFieldRenderer {
    public void render(String formName,UIDataField field,String fldName,String value,List errors) {
        boolean enabled = isEnabled(field);
        boolean disabled = !enabled;

        FieldRendererProperties props = (CustomProperties) field.getFieldRendererProperties();
        CustomProperties miscProps = (CustomProperties) props;
        String type = "text";

        write("<input ");
        // The input is disabled when the context is read-only or the context disables the field.
        if (disabled) {
            write("disabled =\"true\" ");
        }

        write(new StringBuffer("type=").append(htmlAttribute(type)).append(" ").toString());
        // readOnly comes from the field properties and is independent of disabled, so both
        // attributes can be written.
        if (miscProps.isReadOnly()) {
            write("readOnly=\"true\" ");
        }

        write(new StringBuffer("size=").append(htmlAttribute(miscProps.getWidth())).append(" name=").append(htmlAttribute(fldName)).toString());

        String style = getRendererStyle(field);
        if (style != null) {
            write(new StringBuffer(" class=").append(htmlAttribute(style)).toString());
        }

        String inlineStyle ="";
          // errors must not be null. Any entry adds the red error border, so one error gives
          // style="border: red 1pt solid".
          if (errors.size() > 0){
            inlineStyle += getErrorStyle();
        }
        if (inlineStyle.length() > 0){
          write(new StringBuffer(" style=").append(htmlAttribute(inlineStyle)).toString());
        }

        // A null value falls back to the default. If that is also null, no value attribute is
        // written.
        if (value == null) {
            value = getDefaultValue(field);
        }
        if (value != null) {
            write(new StringBuffer(" value=").append(htmlAttribute(value)).toString());
        }

      writeCustomRendererAttributes(field,miscProps,formName,fldName);

        write("/>");

    }
}
