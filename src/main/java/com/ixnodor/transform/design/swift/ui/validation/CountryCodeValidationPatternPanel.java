package com.ixnodor.transform.design.swift.ui.validation;

public class CountryCodeValidationPatternPanel extends ValidationErrorCodeDescriptionPanel {
    private static final String CountryCodeDescriptionText = "Country Code must be a valid ISO country code (Error code(s): T73).";
    /**
     * Supplies fixed rule text and the title "Country Code"; no settings.
     */
    public CountryCodeValidationPatternPanel() {
        super(CountryCodeDescriptionText,"Country Code");
    }
}
