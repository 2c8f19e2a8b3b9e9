/*
 * Delegates each subfield check to SwiftFunctionsShared.verifyT67_T93Format with false as the
 * second argument, ignoring the other subfield values.
 */
package com.ixnodor.transform.runtime.swift;

import java.util.Map;

public class T67_T93DictionaryFieldValidator implements DictionaryFieldValidator {

    public boolean validate(Map subFieldValues, String subFieldValue) {
        return check(subFieldValue);
    }

    private boolean check(String subFieldValue) {
        return SwiftFunctionsShared.verifyT67_T93Format(subFieldValue, false);
    }


}
