/*
 * Edits the text that stands for true and false in a boolean field's text encoding. It adds two
 * text fields at rows 7 and 9 of the grid, below the padding row set up by the parent panels.
 * setValues fills them from an ASCIIEncodingBooleanOption, and update writes the trimmed text back
 * into that same option, so update assumes setValues ran first.
 */
package com.ixnodor.transform.design.universal.ui.encoding.text;

import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingBooleanOption;
import com.ixnodor.transform.design.universal.encoding.text.JustificationOption;
import com.ixnodor.transform.design.universal.encoding.text.PaddingOption;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class ASCIIEncodingDefaultBooleanOptionsPanel extends
      ASCIIEncodingPaddingOptionsPanel {

   /**
    * Assigned in init(), which the base constructor calls before this class's field initializers
    * run, so these fields must stay without initializers.
    */
   JLabel trueValueLabel;
   JTextField trueValueTextField;

   JLabel falseValueLabel;
   JTextField falseValueTextField;

   public ASCIIEncodingDefaultBooleanOptionsPanel(
         JustificationOption[] justificationOptions,
         PaddingOption[] paddingOptions, String[] fieldTerminatorOptions) {
      super(justificationOptions, paddingOptions, fieldTerminatorOptions);
   }

   protected void init() {

      super.init();
      trueValueLabel = new JLabel("True Value");
      trueValueTextField = new JTextField(6);

      falseValueLabel = new JLabel("False Value");
      falseValueTextField = new JTextField(6);

      add(trueValueLabel, "1,7");
      add(trueValueTextField, "3,7");

      add(falseValueLabel, "1,9");
      add(falseValueTextField, "3,9");
   }

   public void setValues(UniversalDataField fld, EncodingOption fieldOption,
         boolean formatLevelOption) {
      super.setValues(fld, fieldOption, formatLevelOption);

      ASCIIEncodingBooleanOption booleanFieldOption = (ASCIIEncodingBooleanOption) fieldOption;
      trueValueTextField.setText(booleanFieldOption.getTrueValue());
      falseValueTextField.setText(booleanFieldOption.getFalseValue());

   }

   public void update() {
      super.update();
      ((ASCIIEncodingBooleanOption) asciiEncodingOption)
            .setTrueValue(trueValueTextField.getText().trim());
      ((ASCIIEncodingBooleanOption) asciiEncodingOption)
            .setFalseValue(falseValueTextField.getText().trim());
   }

}
