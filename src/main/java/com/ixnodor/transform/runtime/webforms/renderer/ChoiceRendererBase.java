/*
 * Shared helpers for choice renderers. They turn raw choice entries into display-to-actual pairs
 * and pick the list of entries to offer.
 */
package com.ixnodor.transform.runtime.webforms.renderer;

import com.ixnodor.transform.design.webforms.ChoiceProperties;
import com.ixnodor.transform.design.webforms.DisplayToActualValueMap;
import com.ixnodor.transform.design.webforms.FieldRendererProperties;
import com.ixnodor.transform.design.webforms.UIDataField;

import java.util.List;

public abstract class ChoiceRendererBase extends AbstractFieldRenderer {

    protected DisplayToActualValueMap getChoiceValue(Object objVal) {
        if (objVal instanceof DisplayToActualValueMap) {
            DisplayToActualValueMap aValue = (DisplayToActualValueMap) objVal;
            return aValue;
        }
        // Plain entries use their string form for both parts, so an entry "Red" becomes display
        // Red and actual Red.
        String sVal = objVal.toString();
        return new DisplayToActualValueMap(sVal, sVal);
    }


    protected List getChoiceValues(UIDataField field) {
        FieldRendererProperties props = field.getFieldRendererProperties();
        ChoiceProperties choiceProps = (ChoiceProperties) props;
        List listAllGroupValues = pc.getOverridingChoiceList(field);
        List comboValues;
        // The context's override list takes precedence over the value map's combo values.
        if (listAllGroupValues == null) {
             comboValues = choiceProps.getValueMap().getComboValues();
        } else {
            comboValues = listAllGroupValues;
        }

        return comboValues;
    }

}
