/*
 * A web-form field of the custom UI type that carries free text, adding that text to the field's
 * diff and find results under the label CUSTOM_TEXT. Both overrides run the inherited behavior
 * first.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FindMessageListener;

public class UICustom extends WebFormDataField {

    public UICustom(String name) {
        super(name, UIType.WEBFORM_CUSTOMUI_TYPE);
    }

    String text;

    public String getCustomText() {
        return text;
    }

    public void setCustomText(String text) {
        this.text = text;
    }

    public void diff(DataField field, DiffMessageListener listener) {
        super.diff(field, listener);

        // The compared field must be a UICustom, or the cast throws ClassCastException.
        UICustom rightCustom = (UICustom) field;

        String customUI1 = getCustomText();
        String customUI2 = rightCustom.getCustomText();
        DiffHelper.diffString(customUI1, customUI2, this, rightCustom, CUSTOM_TEXT, listener, false);
    }

    public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
        super.find(findProperties, listener);

        DesignElementFindHelper helper = new DesignElementFindHelper(findProperties);
        // The text is checked only when the helper's isShouldSearchOthers is true; a match reports
        // the text itself with this field as its owner.
        if (helper.isShouldSearchOthers()) {
            if (helper.isMatch(text)) {
                listener.matchFound(text, this, CUSTOM_TEXT);
            }
        }
    }

    public static final String CUSTOM_TEXT = "Custom Text";
}
