/*
 * Shows the fixed T26 rule text on slashes in field content as a description panel titled "T26";
 * nothing on it can be edited.
 */
package com.ixnodor.transform.design.swift.ui.validation;

public class T26ValidationPatternPanel extends ValidationErrorCodeDescriptionPanel {
  /**
   * Public text that the superclass shows inside a 4-row, 20-column label.
   */
  public static final String T26DescriptionText =  "The data content of this field may not contain a '/' as its first character, nor a '/' as its last character; nor may it contain '//' (two consecutive slashes) anywhere within its contents. If the field has multiple lines, each line must not begin with a '/', nor end with a '/', nor contain '//'."
                                           +"\nThis check applies to fields:\n13B \n20, 20C and 20D\n21, 21A, 21F, 21G, 21P and 21R\n94B\n95Q, 95R, 95S, 95T and 95U"; 
                                                 
  public T26ValidationPatternPanel() {
    super(T26DescriptionText, "T26");
  }
  

}
