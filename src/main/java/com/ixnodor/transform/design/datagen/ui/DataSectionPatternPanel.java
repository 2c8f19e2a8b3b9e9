/*
 * Edits how often a section may occur, using two editable combo boxes for the minimum and maximum
 * occurrences. When a section and a spec are bound, setDataField0 loads the values from the spec's
 * DataSectionPattern for the section, or from the section's own limits if the spec has none.
 * Without them it blanks and disables both boxes. updateDataField0 builds a new pattern from the
 * box text and stores it in the spec whenever both are bound, so saving a section records a
 * pattern even if nothing was changed. The spec must be given through setDataFormatDataGenSpec
 * before loading.
 */
package com.ixnodor.transform.design.datagen.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.datagen.DataFormatDataGenSpec;
import com.ixnodor.transform.design.datagen.DataSectionPattern;
import com.ixnodor.transform.design.ui.RulePanel;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

public class DataSectionPatternPanel extends RulePanel {

    /**
     * The listed values are presets; because the box is made editable, other typed values are read
     * too.
     */
    JComboBox minOccursTextField = new JComboBox<>(
            new String[] { "0", "1"});
    JComboBox maxOccursTextField = new JComboBox<>(
            new String[] { "1", "Unbounded" });
    private DataFieldSection sec;
    private DataFormatDataGenSpec dataFormatDataGenSpec;

    public DataSectionPatternPanel() {
        try {
            initUI();
        }
        catch(Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    protected void initUI() throws Exception {
        // Editable boxes let the user type counts beyond the presets.
        minOccursTextField.setEditable(true);
        maxOccursTextField.setEditable(true);
        setTableLayout();
        add(new JLabel("Min Occurs"), "1, 1");
        add(minOccursTextField, "3, 1");
        add(new JLabel("Max Occurs"), "1, 3");
        add(maxOccursTextField, "3, 3");
        this.setPreferredSize(new Dimension(165, 120));
        this.setBorder(new TitledBorder("Section Specification"));
    }
    
    /**
     * Cells 1,1 and 3,1 hold the min label and box, and 1,3 and 3,3 hold the max label and box,
     * with a 10 gap between rows.
     */
    protected void setTableLayout() {
        double f[][] = {
                { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12 },
                { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12 } };
        setLayout(new TableLayout(f));
    }
    public void setDataField0(DataField fld) {
        // The cast runs before the null check: null passes through, but a plain DataField throws
        // ClassCastException.
        sec = (DataFieldSection) fld;
        if(fld != null && dataFormatDataGenSpec != null) {
            minOccursTextField.setEnabled(true);
            maxOccursTextField.setEnabled(true);
            DataSectionPattern secPattern =
                (DataSectionPattern) dataFormatDataGenSpec.getDataPattern(sec);
            if(secPattern == null) {
                // With no stored pattern, the boxes fall back to the section's own occurrence
                // limits.
                minOccursTextField.setSelectedItem(DataFieldSection.getOccursText(sec.getMinOccurs()));
                maxOccursTextField.setSelectedItem(DataFieldSection.getOccursText(sec.getMaxOccurs()));                
            }
            else {
                minOccursTextField.setSelectedItem(DataFieldSection.getOccursText(secPattern.getMinOccurs()));
                maxOccursTextField.setSelectedItem(DataFieldSection.getOccursText(secPattern.getMaxOccurs()));
            }
        }
        else {
            // No section or no spec leaves both boxes blank and disabled.
            minOccursTextField.setSelectedItem("");
            maxOccursTextField.setSelectedItem("");
            minOccursTextField.setEnabled(false);
            maxOccursTextField.setEnabled(false);
            
        }
    }


    public DataField updateDataField0() {
        updateFieldRule();
        return sec;
    }

    public void updateFieldRule() {
        if(sec != null && dataFormatDataGenSpec != null) {
            int minOccurs = DataFieldSection.getOccursInt(getComboText(minOccursTextField), 0);
            // Each limit is read as text and converted by getOccursInt, given 0 for the minimum
            // and DataFieldSection.UNBOUNDED for the maximum.
            int maxOccurs = DataFieldSection.getOccursInt(getComboText(maxOccursTextField), DataFieldSection.UNBOUNDED);
            DataSectionPattern secPattern = new DataSectionPattern(sec,minOccurs,maxOccurs);
            // Replaces any earlier pattern for this section in the spec.
            dataFormatDataGenSpec.setDataPattern(sec, secPattern);
        }

    }


    /**
     * The editor's item holds text typed but not yet committed to the selection, so it is read
     * first. The selected item is used only when the editor item is not a String.
     */
    public String getComboText(JComboBox combo) {
        Object obj = combo.getEditor().getItem();
        if (obj instanceof String) {
            String text = (String)obj;
            return text;
        }
        return (String)combo.getSelectedItem();
    }


    public void setDataFormatDataGenSpec(DataFormatDataGenSpec dataFormatDataGenSpec) {
        this.dataFormatDataGenSpec = dataFormatDataGenSpec;
    }
}
