/*
 * Looks up IBAN countries by code, lists their codes, and gives or checks a country's BBAN length;
 * the code list is a raw List.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObject;

import java.util.List;

/**
 * Source of the countries that use IBAN and their BBAN lengths.
 */
public interface IBANCountryProvider {
    public DataObject fromIBANCode(String code);
    public boolean isValidIBANCountryCode(String ibanCode);
    public int getBBANLength(String countryCode);
    public List getIBANCountryCodes();
    public boolean isValidBBANLength(String countryCode, int length);
}
