/*
 * Shows a fixed, read-only rule text and the title "BIC - No BEI" by passing both to
 * ValidationErrorCodeDescriptionPanel; the text names error code C05.
 */
package com.ixnodor.transform.design.swift.ui.validation;

/**
 * The description string is public and static, so other code can reuse the same rule text without
 * creating this panel.
 */
public class BICNOBEIValidationPatternPanel extends ValidationErrorCodeDescriptionPanel{
    public static final String BICDescriptionText = "The Identifier Code(BIC) must not be a BEI, i.e. it must not be of subtype BEID, MCCO, TRCO, SMDP, CORP  (Error code(s): C05).";
    public BICNOBEIValidationPatternPanel() {
        super(BICDescriptionText,"BIC - No BEI");
    }
}
