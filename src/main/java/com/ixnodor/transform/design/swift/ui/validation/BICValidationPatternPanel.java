/*
 * Shows the fixed rule text for the "BIC" check, error codes T27, T28, T29 and T45, by passing it
 * and its title to ValidationErrorCodeDescriptionPanel.
 */
package com.ixnodor.transform.design.swift.ui.validation;

public class BICValidationPatternPanel extends ValidationErrorCodeDescriptionPanel {
    public static final String BICDescriptionText = "The Identifier Code must be a SWIFT registered address, either connected or non-connected (Error code(s): T27, T28, T29, T45).";

    public BICValidationPatternPanel() {
        super(BICDescriptionText,"BIC");
    }
}
