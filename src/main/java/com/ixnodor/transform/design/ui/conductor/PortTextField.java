/*
 * Combo box whose selection is read and written as plain port text. The getter casts the selected
 * item to String and passes it through StringUtils.fixEmpty.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.util.StringUtils;

/**
 * UI component to handle ports based on type at runtime.
 *
 */
class PortTextField extends MessageFlowFormulaComboBox {

    PortTextField(AbstractServiceFlowElementPanel serviceFlowElementPanel) {
        super(serviceFlowElementPanel);
    }

    String getSelectedPortText() {
        Object item = getSelectedItem();
        // A selected item that is not a String throws ClassCastException here.
        String toRet = (String) item;
        toRet = StringUtils.fixEmpty(toRet);
        return toRet;
    }

    void setSelectedPortText(String messageName) {
        setSelectedItem(messageName);
    }
}
