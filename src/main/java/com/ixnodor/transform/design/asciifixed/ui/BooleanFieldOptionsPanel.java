/*
 * Edits the text that a boolean field option uses for true and for false. setValues lets the base
 * class handle the option first and then copies its two strings into the text fields. update
 * writes the trimmed field texts onto the base class's fieldOption.
 */
package com.ixnodor.transform.design.asciifixed.ui;

import com.ixnodor.transform.design.asciifixed.BooleanFieldOption;
import com.ixnodor.transform.design.asciifixed.FieldOption;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class BooleanFieldOptionsPanel
    extends FieldOptionPanel {

    JLabel trueValueLabel = new JLabel("True Value");
    JTextField trueValueTextField = new JTextField(10);
    JLabel falseValueLabel = new JLabel("False Value");
    JTextField falseValueTextField = new JTextField(10);

    public BooleanFieldOptionsPanel (ASCIIFixedFieldsFormatUI asciiFixedFieldsFormatUI) {
        super (asciiFixedFieldsFormatUI);
        init();
    }

   @Override
   public void init() {
       double[][] tableLayoutInfo = {
           {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12},
           {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12} //rows
       };
       setLayout(new TableLayout(tableLayoutInfo));
       add(trueValueLabel, "1,1");
       add(trueValueTextField, "3,1");
       add(falseValueLabel, "1,3");
       add(falseValueTextField, "3,3");
       // Modification listeners are registered only when a UI owner is given; the format dialog
       // passes null, so edits made there are not reported to an owner.
       if (asciiFixedFieldsFormatUI != null) {
           asciiFixedFieldsFormatUI.addModificationListener(trueValueTextField);
           asciiFixedFieldsFormatUI.addModificationListener(falseValueTextField);
       }
    }

    @Override
    public void setValues (FieldOption fieldOption, boolean formatLevelOption) {
        // The base class handles the option first; the cast below throws ClassCastException for
        // any other option class.
        super.setValues(fieldOption, formatLevelOption);
        BooleanFieldOption booleanFieldOption = (BooleanFieldOption)fieldOption;
        trueValueTextField.setText(booleanFieldOption.getTrueValue());
        falseValueTextField.setText(booleanFieldOption.getFalseValue());
    }

    /**
     * Both texts are trimmed before storing, so "  Y " is stored as "Y" and a field holding only
     * spaces stores an empty string.
     */
    @Override
    public void update() {
        ((BooleanFieldOption) fieldOption).setTrueValue(trueValueTextField.getText().trim());
        ((BooleanFieldOption) fieldOption).setFalseValue(falseValueTextField.getText().trim());
    }
}
