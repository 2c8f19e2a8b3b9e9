package com.ixnodor.transform.runtime.swift;

import java.util.List;

/**
 * Source of ISO country codes and names.
 */
public interface CountryCodeProvider {
    public boolean isISOCountryCode(String code);
    public String getCountryCode(String countryName);
    public String getCountryName(String code);
    public List getCountryCodes();
}
