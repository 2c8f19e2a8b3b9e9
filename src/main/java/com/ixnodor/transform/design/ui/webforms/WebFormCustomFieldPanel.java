/*
 * Edits a custom web-form field through two tabs: one for its custom text, and one for its row
 * span, column span and new-row placement. setDataField0 loads a field and fills both tab panels
 * from it. updateDataField0 then copies the panels' current values back onto that same object, so
 * the field held between the two calls is the shared state.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.ui.RulePanel;
import com.ixnodor.transform.design.webforms.UICustom;
import com.ixnodor.transform.design.webforms.WebFormOptions;

import java.awt.GridLayout;

import javax.swing.JTabbedPane;

public class WebFormCustomFieldPanel
    extends RulePanel {
    /**
     * Field last passed to setDataField0; updateDataField0 writes into it, so it must be set
     * first.
     */
    protected UICustom uiCustom;
    WebFormOptions webFormOptions;
    CustomFieldGeneralPropertiesPanel customFieldGeneralPropertiesPanel;
    JTabbedPane jTabbedPane = new JTabbedPane();
    FieldPositioningPropertiesPanel fieldPositioningPropertiesPanel;

    WebFormCustomFieldPanel(WebFormsTableFormatUI webFormsTableFormatUI) {
        customFieldGeneralPropertiesPanel = new CustomFieldGeneralPropertiesPanel(webFormsTableFormatUI);
        fieldPositioningPropertiesPanel = new FieldPositioningPropertiesPanel(webFormsTableFormatUI);
        setOpaque(false);
        initUI();
    }

    public void setWebFormOptions(WebFormOptions webFormOptions) {
        this.webFormOptions = webFormOptions;
    }

    void initUI() {
        jTabbedPane.add("General", customFieldGeneralPropertiesPanel);
        jTabbedPane.add("Positioning", fieldPositioningPropertiesPanel);
        setLayout(new GridLayout(1, 1));
        add(jTabbedPane);
    }

    public void setDataField0(DataField dataField) {
        // The cast throws ClassCastException for a non-null field that is not a UICustom; null is
        // let through and leaves the tabs showing their previous values.
        uiCustom = (UICustom) dataField;
        if (uiCustom != null) {
            customFieldGeneralPropertiesPanel.setValues(uiCustom);
            fieldPositioningPropertiesPanel.setValues(uiCustom);
        }
    }

    public DataField updateDataField0() {
        if (uiCustom != null) {
            uiCustom.setRowSpan(fieldPositioningPropertiesPanel.getRowSpan());
            uiCustom.setColumnSpan(fieldPositioningPropertiesPanel.getColumnSpan());
            uiCustom.setStartInNewRow(fieldPositioningPropertiesPanel.isStartInNewRow());
            uiCustom.setCustomText(customFieldGeneralPropertiesPanel.getCustomText());
        }
        // Returns null when no field was loaded, and otherwise the same object that was passed in,
        // now changed.
        return uiCustom;
    }
}
