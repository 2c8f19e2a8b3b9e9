/*
 * Renders a two-state choice field as an HTML checkbox and decodes the submitted value back to an
 * actual value. The choice list comes from the context override or else the field's combo values.
 * Its first entry stands for checked and its second for unchecked, and the box always submits ON.
 */
package com.ixnodor.transform.runtime.webforms.renderer;

import com.ixnodor.transform.design.webforms.ChoiceProperties;
import com.ixnodor.transform.design.webforms.DisplayToActualValueMap;
import com.ixnodor.transform.design.webforms.FieldRendererProperties;
import com.ixnodor.transform.design.webforms.UIDataField;

import java.util.List;

public class CheckBoxRenderer extends ChoiceRendererBase {

    public void render(String formName,UIDataField field,String fldName,String value,List errors) {
        boolean enabled = isEnabled(field);
        boolean disabled = !enabled;

        FieldRendererProperties props = field.getFieldRendererProperties();
        ChoiceProperties choiceProps = (ChoiceProperties) props;

        // populate the value list
        List lst = pc.getOverridingChoiceList(field);
        if (lst == null) {
            lst = choiceProps.getComboValues();

        }

        write("<input ");
        if (disabled) {
            writeAttribute("disabled", "true");
        }
        writeAttribute("type", "checkbox");
        String rendererStyle = getRendererStyle(field);
        if (rendererStyle != null) {
           writeAttribute("class", rendererStyle);
        }
        writeAttribute("name", fldName);

        // A null value falls back to the field default, which then decides the initial state.
        if (value == null) {
            value = getDefaultValue(field);
        }

        String h = value;
        boolean checked;
        if (h == null) {
            checked = false;
        }
        else {

            Object choiceVal = lst.get(0);
            DisplayToActualValueMap dav = getChoiceValue(choiceVal);


            // The box is checked when the value equals the first entry's actual value or ON. With
            // the list [Y, N], Y or ON checks the box and N does not.
            checked = dav.getActualValue().equals(h) || h.equals(CHOICE_HTML_VALUE);
        }
        String sChecked = new StringBuffer().append(checked).toString();
        // decode looks for this fixed ON value, whatever the list's actual values are.
        writeAttribute("value",CHOICE_HTML_VALUE);
        if (checked) {
            writeAttribute("checked",new StringBuffer().append(checked).toString());
        }

        writeCustomRendererAttributes(field,field.getFieldRendererProperties(),formName,fldName);

        write("/>");
    }

    public static final String CHOICE_HTML_VALUE = "ON";

    public String decode(UIDataField field, String html) {
            FieldRendererProperties props = field.getFieldRendererProperties();
            ChoiceProperties choiceProps = (ChoiceProperties) props;
            List listAllValues = pc.getOverridingChoiceList(field);
            if (listAllValues == null) {
                listAllValues = choiceProps.getComboValues();
            }
            DisplayToActualValueMap defaultValue = null;
            // Any value other than ON, including null, maps to the second entry. With [Y, N], ON
            // gives Y and anything else gives N.
            if (CHOICE_HTML_VALUE.equals(html)) {
                Object choiceVal = listAllValues.get(0);
                defaultValue = getChoiceValue(choiceVal);
                return defaultValue.getActualValue();
            } else {
                Object choiceVal = listAllValues.get(1);
                defaultValue = getChoiceValue(choiceVal);
                return defaultValue.getActualValue();
            }
}
}
