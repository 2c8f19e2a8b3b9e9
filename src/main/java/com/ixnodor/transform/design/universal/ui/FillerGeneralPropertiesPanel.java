/*
 * Panel variant for filler fields that relabels one row of the inherited layout as Fixed Value and
 * otherwise defers to FieldGeneralPropertiesPanel.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.DataField;

import java.awt.Dimension;

import javax.swing.JLabel;

public class FillerGeneralPropertiesPanel extends FieldGeneralPropertiesPanel {

    JLabel fixedValueLabel;

    FillerGeneralPropertiesPanel(UniversalFieldsFormatUI universalFieldsFormatUI) {
        super(universalFieldsFormatUI);
        setOpaque(false);
    }

    protected void initUI() throws Exception {
        super.initUI();
        // Drops the component at index 2 of those super.initUI added, relying on the order it adds
        // them, and puts a Fixed Value label in cell 1,3; if that order changed, a different
        // component would be removed.
        remove(2);
        fixedValueLabel = new JLabel("Fixed Value");
        add(fixedValueLabel, "1,3");
    }

    public void setDataField0(DataField fldset) {
        super.setDataField0(fldset);
    }

    public Dimension getPreferredSize() {
        Dimension generalPS = super.getPreferredSize();
        return generalPS;
    }

    public void updateFieldRule() {
        super.updateFieldRule();
    }
}
