/*
 * Shows and edits the pattern string that a data generation spec keeps for one plain field, using
 * a single labeled text box. The spec must be supplied first through setDataFormatDataGenSpec.
 * setDataField0 then copies that field's pattern into the box, and getDataField writes the trimmed
 * box text back to the spec. Both methods share the field and spec state and act only when both
 * are set.
 */
package com.ixnodor.transform.design.datagen.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.datagen.DataFieldPattern;
import com.ixnodor.transform.design.datagen.DataFormatDataGenSpec;
import com.ixnodor.transform.design.datagen.DataPattern;
import com.ixnodor.transform.design.ui.RulePanel;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class DataFieldPatternPanel extends RulePanel {

    JLabel patternLabel = new JLabel("Pattern");
    JTextField jPatternTextField = new JTextField(15);

    private DataField field;
    private DataFormatDataGenSpec dataFormatDataGenSpec;

    public DataFieldPatternPanel() {
        try {
            initUI();
        }
        catch(Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    void initUI()  {
        // Columns are a 12 margin, the label at preferred width, a 10 gap, a text column that
        // takes the remaining width, and a 12 margin. So cell 1,1 holds the label and 3,1 the box.
        double f[][] = {{12,TableLayout.PREFERRED,10,TableLayout.FILL,12},{12,TableLayout.PREFERRED,12}};
        this.setLayout(new TableLayout(f));
        add(patternLabel, "1, 1");
        add(jPatternTextField, "3, 1");

        this.setPreferredSize(new Dimension(165, 120));
        this.setBorder(new TitledBorder("Field Specification"));
    }

    public void setDataFormatDataGenSpec(DataFormatDataGenSpec dataFormatDataGenSpec) {
        this.dataFormatDataGenSpec = dataFormatDataGenSpec;
    }

    public void setDataField0(DataField field) {
        this.field = field;
        // With no field or no spec, the box keeps whatever text it already had.
        if(field != null && dataFormatDataGenSpec != null) {
            DataPattern dataPattern = dataFormatDataGenSpec.getDataPattern(field);
            if(dataPattern == null) {
                jPatternTextField.setText("");
            }
            else {
                // The cast expects the spec to hold a DataFieldPattern for plain fields.
                jPatternTextField.setText(((DataFieldPattern)dataPattern).getPattern());
            }
        }

    }


    public DataField updateDataField0() {
        return getDataField();
    }

    /**
     * Trace: box text "  abc " stores a new pattern "abc", while text of only spaces removes the
     * field's pattern by setting null. Returns null, writing nothing, when no field or spec is
     * bound.
     */
    public DataField getDataField() {
        if(field != null && dataFormatDataGenSpec != null) {
            String pattern = jPatternTextField.getText().trim();
            if(pattern.equals("")) {
                dataFormatDataGenSpec.setDataPattern(field, null);
            }
            else {
                dataFormatDataGenSpec.setDataPattern(field, new DataFieldPattern(field, pattern));
            }
            return field;
        }
        return null;
    }
}
