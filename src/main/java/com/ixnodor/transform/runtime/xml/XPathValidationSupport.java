/*
 * Validations are registered one at a time with their context, rule, message, error code, severity
 * and cascade flag, then all run together against a message's root object; hasValidations lets a
 * caller skip that run.
 */
package com.ixnodor.transform.runtime.xml;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.TransformException;

/**
 * The XPath validations of a set of validation rules, run together against a message.
 */
public interface XPathValidationSupport {
    public void addXPathValidation(String context, String rule, String actionMessage,
                                   String validationName,
                                   String errorCode, String severity, boolean cascadable);

    public boolean hasValidations();

    public void executeXPathValidations(DataObject root) throws TransformException;
}
