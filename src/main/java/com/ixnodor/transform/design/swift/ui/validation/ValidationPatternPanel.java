/*
 * Common base for validation pattern editors: subclasses load and return a pattern through the
 * abstract pair, and share a validation context, a border line colour derived from the background,
 * and a read-only switch.
 */
package com.ixnodor.transform.design.swift.ui.validation;

import com.ixnodor.transform.design.swift.validation.ValidationPattern;
import com.ixnodor.transform.swing.SwingUtils;

import java.awt.Color;

import javax.swing.JPanel;

public abstract class ValidationPatternPanel extends JPanel {
  
  /**
   * Set by the owner; subclasses such as the T14 panel read it when a pattern is loaded.
   */
  ValidationContext cxt;

  public void setValidationContext(ValidationContext cxt) {
    this.cxt = cxt;
  }
  
  public ValidationContext getValidationContext() {
    return cxt;
  }

  public abstract void setValidationPattern(ValidationPattern validationPattern);
  public abstract ValidationPattern getValidationPattern();

  public Color getLineColor() {
    // The colour is computed from the current background on each call, so panels calling it in
    // their constructors get the background at that moment.
    Color lineColor = SwingUtils.darker(getBackground(), 0.6);
    return lineColor;
  }
  
  /**
   * Applies read-only to the whole panel through SwingUtils; subclasses with toolbars extend this.
   */
  public void setReadOnly(boolean readOnly) {
    SwingUtils.setReadOnly(this, readOnly);
  }

}
