/*
 * Shows one titled box with two mutually exclusive radio buttons that include or exclude
 * validations, and exposes that choice as a boolean. A new panel starts with include selected;
 * callers change the choice with setValidationsIncluded, read it with isValidationsIncluded, and
 * enable or disable both buttons with setFormatSelected.
 */
package com.ixnodor.transform.design.fpml.ui;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class FPMLMessageOptionsPanel extends DialogPanel {
    
    private JRadioButton includeValidationsRadio;
    private JRadioButton excludeValidationsRadio;
    
    public FPMLMessageOptionsPanel() {
        // Columns are 12-pixel margins around a filling middle; rows are preferred-height slots
        // separated by 10-pixel gaps, between 12-pixel margins.
        double[][] tableLayoutInfo = {
            {12, TableLayout.FILL, 12},
            {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED,                          
             10, TableLayout.PREFERRED, 12}
        };
        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        setLayout(tableLayout);
        
        JPanel validationsPanel = new JPanel();
        validationsPanel.setLayout(new BoxLayout(validationsPanel, BoxLayout.Y_AXIS));
        validationsPanel.setBorder(new CompoundBorder(new TitledBorder("Validation Options"), new EmptyBorder(4, 4, 4, 4)));
        validationsPanel.add(includeValidationsRadio = new JRadioButton("Include all validations (Shared, CD etc)"));
        validationsPanel.add(excludeValidationsRadio = new JRadioButton("Do not include validations"));

        ButtonGroup bgValid = new ButtonGroup();
        bgValid.add(includeValidationsRadio);
        bgValid.add(excludeValidationsRadio);
        includeValidationsRadio.setSelected(true);
        // Column 1, row 3 is the filling middle column and the second preferred-height row.
        add(validationsPanel, "1,3");        
    }
    

    /**
     * There is nothing to store or check, because the choice is read directly through
     * isValidationsIncluded, so both hooks return true.
     */
    public boolean save() {
        return true;
    }


    public boolean checkValid() throws IllegalStateException {
        return true;
    }
    
    
    public boolean isValidationsIncluded() {
        return includeValidationsRadio.isSelected();
    }
    
    public void setValidationsIncluded(boolean included) {
        // Both calls are needed: in a ButtonGroup, setSelected(false) does not clear a button, so
        // selecting the other radio is what switches the choice.
        includeValidationsRadio.setSelected(included);
        excludeValidationsRadio.setSelected(!included);        
    }
    
    public void setFormatSelected(boolean hasFormat) {
        includeValidationsRadio.setEnabled(hasFormat);
        excludeValidationsRadio.setEnabled(hasFormat);
    }
    
}
