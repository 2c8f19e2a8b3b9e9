/*
 * Base for panels whose validation pattern has no settings to edit: it shows a fixed description
 * and a derived title. The pattern given to setValidationPattern is kept and handed back unchanged
 * by getValidationPattern.
 */
package com.ixnodor.transform.design.swift.ui.validation;

import com.ixnodor.transform.design.swift.validation.ValidationPattern;
import com.ixnodor.transform.swing.JTextLabel;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.border.TitledBorder;

public abstract class ValidationErrorCodeDescriptionPanel extends ValidationPatternPanel {

  private ValidationPattern validationPattern;
  private JTextLabel validationDescriptionLabel = new JTextLabel(4,20);
  
  /**
   * Example: title "T26" becomes " T26 Validation Pattern "; the description label fills the
   * panel's only cell.
   */
  protected ValidationErrorCodeDescriptionPanel(String description, String title) {
    // layout stuff.
    double[][] validationDescTableLayoutInfo = 
      {
        {0, TableLayout.FILL, 0}, 
        {0, TableLayout.FILL, 0} 
      };    
    setLayout(new TableLayout(validationDescTableLayoutInfo));
    validationDescriptionLabel.setText(description);
    add(validationDescriptionLabel,"1,1");
    title = " "+title+" Validation Pattern ";
    setBorder(new TitledBorder(new SimpleLineBorder(SimpleLineBorder.TOP, getLineColor()), title, TitledBorder.CENTER, TitledBorder.TOP));   
  }
  
  /**
   * Only stored, because there is nothing on the panel to edit.
   */
  public void setValidationPattern(ValidationPattern validationPattern) {
    this.validationPattern = validationPattern;
  }

  public ValidationPattern getValidationPattern() {
    return validationPattern;
  }

}
