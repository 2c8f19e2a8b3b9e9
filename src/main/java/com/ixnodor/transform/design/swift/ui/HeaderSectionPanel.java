/*
 * A read-only panel showing whether a header section is repeating and optional, as two disabled
 * checkboxes. setDataField0 keeps the field and passes it to setRepeatingOptional, which copies
 * the two flags; updateDataField0 returns the kept field unchanged. initUI must run for the
 * controls to be laid out on the panel.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.ui.RulePanel;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

class HeaderSectionPanel extends RulePanel{

    JLabel labelRepeating = new JLabel("Repeating");
    JLabel labelOptional = new JLabel("Optional");
    protected JCheckBox jOptionalCheckBox = new JCheckBox();
    protected JCheckBox jRepeatingCheckBox = new JCheckBox();
    protected DataField fld;

    void initUI() {

        double[][] tableLayoutInfo =
             { { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12 }, // columns
               { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED,
                                             12}}; // rows
        setLayout(new TableLayout(tableLayoutInfo));
        add(labelRepeating, "1, 1");
        add(jRepeatingCheckBox, "3, 1");
        add(labelOptional, "1, 3");
        add(jOptionalCheckBox, "3, 3");
        setPreferredSize( new Dimension( 200, 110 ) );
        setVisible(true);    
    }

    public void setDataField0(DataField fldset) {
        fld = fldset;
        // The cast throws ClassCastException for a non-section field, while null passes through
        // and clears both boxes.
        setRepeatingOptional((DataFieldSection) fld);
    }
    
    public void setRepeatingOptional(DataFieldSection fldset) {
        if(fldset == null) {
            jRepeatingCheckBox.setSelected(false);
            jOptionalCheckBox.setSelected(false);
        }else {
            jRepeatingCheckBox.setSelected(fldset.isRepeating());
            jOptionalCheckBox.setSelected(fldset.isOptional());
        }
        // Disabled in both branches, so the flags can be viewed but never changed through this
        // panel.
        jRepeatingCheckBox.setEnabled( false );
        jOptionalCheckBox.setEnabled( false );
    }
    
    public DataField updateDataField0() {
        // Returns the field set last, or null if none was set.
        return fld;
    }        
}
