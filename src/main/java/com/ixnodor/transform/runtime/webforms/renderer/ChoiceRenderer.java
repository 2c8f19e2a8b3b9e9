/*
 * Dispatches rendering and decoding of a choice field to a radio, checkbox or list renderer,
 * according to the choice renderer name in the field's properties. All three delegates are created
 * once per instance and share the web form context passed to setWebFormContext.
 */
package com.ixnodor.transform.runtime.webforms.renderer;

import com.ixnodor.transform.design.webforms.ChoiceProperties;
import com.ixnodor.transform.design.webforms.UIDataField;
import com.ixnodor.transform.runtime.webforms.WebFormContext;

import java.util.List;

/**
 *    Delegates to the list, radio or check box renderer chosen in the choice properties.
 */
public class ChoiceRenderer extends AbstractFieldRenderer {
    ListRenderer listRenderer = new ListRenderer();
    RadioRenderer radioRenderer = new RadioRenderer();
    CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();

    /**
     * Each delegate writes through its own context reference, so the context must be passed on
     * here or the delegates would have no context to write to.
     */
    public void setWebFormContext(WebFormContext webFormContext) {
      super.setWebFormContext(webFormContext);
      listRenderer.setWebFormContext(webFormContext);
      radioRenderer.setWebFormContext(webFormContext);
      checkBoxRenderer.setWebFormContext(webFormContext);
    }

    public String decode(UIDataField field, String html) {
        ChoiceProperties props = (ChoiceProperties) field.getFieldRendererProperties();
        String renderStyle = props.getChoiceRenderer();
        // Names are compared exactly and case-sensitively. Any other name falls back to the list
        // renderer.
        if (renderStyle.equals("RadioChoiceRenderer")) {
         return radioRenderer.decode(field, html);
         } else if (renderStyle.equals("CheckBoxChoiceRenderer")) {
         return checkBoxRenderer.decode(field, html);
         }else {
         return listRenderer.decode(field, html);
        }


    }

    public void render(String formName,UIDataField field, String fldName, String value, List errors) {
        ChoiceProperties props = (ChoiceProperties) field.getFieldRendererProperties();
        String renderStyle = props.getChoiceRenderer();

        // This uses the same selection as decode, so a field is decoded by the renderer that drew
        // it.
        if (renderStyle.equals("RadioChoiceRenderer")) {
            radioRenderer.render(formName,field, fldName, value, errors);
        } else if (renderStyle.equals("CheckBoxChoiceRenderer")) {
            checkBoxRenderer.render(formName,field, fldName, value, errors);
        } else {
            listRenderer.render(formName,field, fldName, value, errors);
        }
    }
}
