/*
 * Shows the fixed UTC indicator rule (error code T39) under the title "UTC Offset", with no
 * editable settings.
 */
package com.ixnodor.transform.design.swift.ui.validation;

public class UTCOffsetValidationPatternPanel extends ValidationErrorCodeDescriptionPanel {
  
  public static final String TimeOffsetDescriptionText = "UTC Indicator must be a valid time expressed as HH[MM] "+ 
                                                           "(Error code(s): T39).";
  
  public UTCOffsetValidationPatternPanel() {
    super(TimeOffsetDescriptionText, "UTC Offset");
  }
}
