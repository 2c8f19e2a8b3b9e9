/*
 * Describes the T14 check as read-only text under the title "T14"; no settings are stored beyond
 * the pattern handed to setValidationPattern.
 */
package com.ixnodor.transform.design.swift.ui.validation;

public class T14ValidationPatternPanelTemp extends ValidationErrorCodeDescriptionPanel {
  
  /**
   * Public so other code can show the same text; it is passed unchanged to the description panel.
   */
  public static final String T14DescriptionText =  "The first subfield [N] (negative indicator) must not be used when the amount, number or number count component is equal to 0."
                                                  +"This check applies to fields:\n19A, 32H, 32N, 33N, 34E, 34N, 35H, 37G, 37M, 37R, 60A, 62A, 62B, 60B, 92A, 92E, 93B, 93C, 93D, 98D, 99A."
                                                  +"\n\nUsage: Specify this validation for the amount field and select the 'Sign' field in the 'Null Field' combobox."; 
  
  public T14ValidationPatternPanelTemp() {
    super(T14DescriptionText, "T14");
  }
 
}
