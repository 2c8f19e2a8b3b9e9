/*
 * Shows the fixed rule for HHMM time offsets (error code T16) as a description panel titled "Time
 * Offset"; it has no editable settings.
 */
package com.ixnodor.transform.design.swift.ui.validation;

public class TimeOffsetValidationPatternPanel extends ValidationErrorCodeDescriptionPanel {
  
  public static final String TimeOffsetDescriptionText = "Time offset is expressed as 'HHMM', where the hour component, ie, 'HH', must be in the range of 00 "+
                                                           "through 13, and the minute component, ie, 'MM' must be in the range of 00 through 59. "+
                                                           "Any 'HH' or 'MM' component outside of these range checks will be disallowed "+
                                                           "(Error code(s): T16)."; 
  
  public TimeOffsetValidationPatternPanel() {
    super(TimeOffsetDescriptionText, "Time Offset");
  }
}
