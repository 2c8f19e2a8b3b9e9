/*
 * Lets the user pick which subfield is the sign field for a T14 validation pattern from a combo
 * box. The choices come from the validation context's subfield list, so setValidationContext must
 * be called before setValidationPattern. getValidationPattern builds a new pattern from whatever
 * is selected.
 */
package com.ixnodor.transform.design.swift.ui.validation;

import com.ixnodor.transform.design.swift.validation.T14ValidationPattern;
import com.ixnodor.transform.design.swift.validation.ValidationPattern;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.TableLayout;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

public class T14ValidationPatternPanel extends ValidationPatternPanel {
  JComboBox signFieldComboBox = new JComboBox(new DefaultComboBoxModel());

  T14ValidationPatternPanel(){
    initUI();
  }
  
  public void setValidationPattern(ValidationPattern validationPattern) {
    // The combo is rebuilt on every load so it lists the current context's subfields.
    List subFieldsList = getValidationContext().getSubFieldList();
    signFieldComboBox.setModel(new DefaultComboBoxModel(subFieldsList.toArray()));
    String currencyField = ((T14ValidationPattern)validationPattern).getSignField();
    // With no stored sign field the name "Sign" is chosen; since the combo is not editable, a name
    // missing from the list leaves the model's first item selected.
    if (currencyField == null || currencyField.length() == 0) {
      currencyField = "Sign";
    }
    signFieldComboBox.setSelectedItem(currencyField);
  }

  /**
   * Returns a new pattern each time rather than the one passed in; the value is null if the list
   * was empty.
   */
  public ValidationPattern getValidationPattern() {
    Object format = signFieldComboBox.getSelectedItem();
    return new T14ValidationPattern((String)format);
  }

  private void initUI() {
    // layout stuff.
    double[][] t14PatternTableLayoutInfo = 
    {
      {0, TableLayout.PREFERRED, 0}, 
      {0, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 0} 
    };    
    // A single column of preferred width holding the label at row 1 and the combo at row 3, with a
    // 2-pixel gap between them.
    setLayout(new TableLayout(t14PatternTableLayoutInfo));

    // components
    signFieldComboBox.setEditable(false);
    add(new JLabel("Sign Field"),"1,1");
    add(signFieldComboBox,"1,3");
    setBorder(new TitledBorder(new SimpleLineBorder(SimpleLineBorder.TOP, getLineColor()), " T14 Validation Pattern ", TitledBorder.CENTER, TitledBorder.TOP));   
  }
  

}
