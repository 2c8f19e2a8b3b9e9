/*
 * Shows the fixed rule on using a sign with an all-zero UTC indicator under the title "UTC Sign".
 */
package com.ixnodor.transform.design.swift.ui.validation;

public class UTCSignValidationPatternPanel extends ValidationErrorCodeDescriptionPanel {

  public static final String TimeOffsetDescriptionText = "Sign must not be used when UTC Indicator is equal to all zeroes"; 

  public UTCSignValidationPatternPanel() {
    super(TimeOffsetDescriptionText, "UTC Sign");
  }
}
