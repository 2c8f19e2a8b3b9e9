/*
 * SwiftFieldWriter implements this interface, and every SwiftFieldValidationHelper check receives
 * it. That lets the same checks serve both reading and writing, with each side building and
 * routing its own errors.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObject;

/**
 * Where the checks of a field's value report what they find: the tokenizer that reads the field
 * builds the error from the message id and its arguments, places it on the field and subfield,
 * and hands it to its exception handling.
 */
public interface SwiftFieldProcessingContext {

    void throwExceptionFormatted(DataObject fieldObject, String subFieldName, String subFieldValue, String messageId,
                                 Object[] args) throws SwiftException;
}
