package com.ixnodor.transform.runtime.swift;

import java.util.Map;

/**
 * A check of one subfield value against a rule of the SWIFT data dictionary; subFieldValues holds
 * the other subfields of the field by name.
 */
public interface DictionaryFieldValidator {

    public boolean validate(Map subFieldValues, String subFieldValue);
}
