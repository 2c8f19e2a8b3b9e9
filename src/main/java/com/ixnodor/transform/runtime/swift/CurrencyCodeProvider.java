package com.ixnodor.transform.runtime.swift;

import java.util.List;

/**
 * Source of ISO currency codes, names and their number of decimals.
 */
public interface CurrencyCodeProvider {
    public boolean isISOCurrencyCode(String code);
    public String getCurrencyCode(String currencyName);
    public String getCurrencyName(String code);
    public int getCurrencyDecimals(String code);
    public List getCurrencyCodes();
}
