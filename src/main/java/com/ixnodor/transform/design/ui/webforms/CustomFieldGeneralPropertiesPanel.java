/*
 * Shows one labeled text field holding a custom element's text and registers it with the
 * table-format UI for modification tracking; setValues loads a UICustom and getCustomText returns
 * the trimmed field text.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.webforms.UICustom;
import com.ixnodor.transform.design.webforms.UIEmptySpace;
import com.ixnodor.transform.design.webforms.UIHorizontalRule;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CustomFieldGeneralPropertiesPanel extends JPanel {
    JTextField customText = new JTextField(25);
    private WebFormsTableFormatUI webFormsTableFormatUI;

    /**
     * The owner is stored before init because init registers customText as a modification listener
     * on it.
     */
    public CustomFieldGeneralPropertiesPanel(WebFormsTableFormatUI webFormsTableFormatUI) {
        this.webFormsTableFormatUI = webFormsTableFormatUI;
        setOpaque(false);
        init();
    }

    void init() {
        double tableLayoutInfo[][] = {{12.0D, TableLayout.PREFERRED, 10.0D, TableLayout.PREFERRED, 12.0D}, {12.0D, TableLayout.PREFERRED, 12D}};
        setLayout(new TableLayout(tableLayoutInfo));
        add(new JLabel("Custom Text"), "1, 1");
        add(customText, "3, 1");

        webFormsTableFormatUI.addModificationListener(customText);
    }

    public void setValues(UICustom uiCustom) {
        String text = uiCustom.getCustomText();
        customText.setText(text);
        // The field shows the element's text in every case but is enabled only when the element is
        // neither a UIEmptySpace nor a UIHorizontalRule.
        if (!(uiCustom instanceof UIEmptySpace) && !(uiCustom instanceof UIHorizontalRule)) {
            customText.setEnabled(true);
        } else {
            customText.setEnabled(false);
        }
    }

    public String getCustomText() {
        return customText.getText().trim();
    }
}
