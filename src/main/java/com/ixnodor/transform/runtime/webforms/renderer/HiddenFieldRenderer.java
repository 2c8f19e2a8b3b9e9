package com.ixnodor.transform.runtime.webforms.renderer;

import com.ixnodor.transform.design.webforms.FieldRendererProperties;
import com.ixnodor.transform.design.webforms.UIDataField;

import java.util.List;

public class HiddenFieldRenderer extends AbstractFieldRenderer {
    /**
     * @param field the UI Field Object
     * @param fldName the fully qualified name to be used in the form
     * @param serValue value for the field, null indicates no overriding value.
     *
     */

    public void render(String formName,UIDataField field,String fldName,String serValue,List errors) {

        // The value and custom attributes follow, and the tag ends with ">" plus a line end.
        write(new StringBuffer("<input type=\"hidden\" name=").append(htmlAttribute(fldName)).toString());

        String value = null;
        // Null means no override, so the default is used. With no default, the value attribute is
        // left out.
        if (serValue == null) {
            value = getDefaultValue(field);

        }else value = serValue.toString();
        if (value != null)

            write(new StringBuffer(" value=").append(htmlAttribute(value)).toString());

        // Add custom attributes
        FieldRendererProperties props= field.getFieldRendererProperties();
        // Attribute values are expanded against the form name, field name, format and the field's
        // custom attributes.
        writeCustomRendererAttributes(field,props,formName,fldName);

        writeLine(">");

    }
}
