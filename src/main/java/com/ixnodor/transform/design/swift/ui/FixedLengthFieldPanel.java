/*
 * A read-only panel for a fixed-length field, showing whether it is optional and its length.
 * initUI builds the layout and creates the length text field, so it must run before setDataField0.
 * The field passed to setDataField0 is kept and returned unchanged by updateDataField0, because
 * both controls are disabled.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.swift.FixedLengthField;
import com.ixnodor.transform.design.ui.RulePanel;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

class FixedLengthFieldPanel extends RulePanel {
    protected JCheckBox jOptionalCheckBox;
    JLabel lengthLabel = new JLabel("Length");
    JLabel labelOptional = new JLabel("Optional");
    JTextField lengthTextField;
    protected DataField fld;


    /**
     * initUI is not called here, so lengthTextField stays null until it is.
     */
    FixedLengthFieldPanel(){
        super();
        jOptionalCheckBox = new JCheckBox();
        setPreferredSize( new Dimension( 200, 110 ) );
    }
 
    void initUI() {
        setLayout(null);
        lengthTextField = new JTextField(10);
        lengthTextField.setEnabled(false);
        
        double[][] tableLayoutInfo =
             { { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12 }, // columns
               { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED,
                                             12}}; // rows
        setLayout(new TableLayout(tableLayoutInfo));
        add(labelOptional, "1,1");
        add(jOptionalCheckBox, "3,1");
        add(lengthLabel, "1,3");
        add(lengthTextField, "3,3");
        
        setPreferredSize( new Dimension( 200, 110 ) );
        setVisible(true);    
    }

    public void setDataField0(DataField fldset) {
        if(fldset != null) {

            fld = fldset;
            // Optional is shown from isNullable.
            jOptionalCheckBox.setSelected(fld.isNullable()); 
            jOptionalCheckBox.setEnabled( false );
            lengthTextField.setEnabled(false);
            // Fails with ClassCastException unless the field is a FixedLengthField.
            int length = ((FixedLengthField)fld).getLength();
            // -1 means no length is set and shows as blank; a length of 35 shows as "35".
            if(length != -1) {
                lengthTextField.setText(String.valueOf(length));                  
            }else {
                lengthTextField.setText("");
            }

        }else {
            // A null field only clears the checkbox; fld and the length text keep whatever the
            // previous call set, so updateDataField0 still returns the earlier field.
            jOptionalCheckBox.setSelected(false);
        }
    }

    public DataField updateDataField0() {
        return fld;
    }
    
}
