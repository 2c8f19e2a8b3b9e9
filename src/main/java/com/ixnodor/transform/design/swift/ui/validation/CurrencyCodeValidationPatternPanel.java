package com.ixnodor.transform.design.swift.ui.validation;

public class CurrencyCodeValidationPatternPanel extends ValidationErrorCodeDescriptionPanel{
    private static final String CurrencyCodeDescriptionText ="Currency Code must be a valid ISO 4217 currency code (Error code(s): T52)";
    public CurrencyCodeValidationPatternPanel() {
        // Supplies fixed rule text and the title "Currency Code"; no settings.
        super(CurrencyCodeDescriptionText,"Currency Code");
    }
}
