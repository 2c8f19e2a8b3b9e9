/*
 * Returns one IBAN structure record by code, or all of the records as a raw list.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObject;

import java.util.List;

/**
 * Source of IBAN structure records, one a country.
 */
public interface IBANStructureProvider {
    public DataObject getIBANStructure(String code);
    public List getIBANStructures();
}
