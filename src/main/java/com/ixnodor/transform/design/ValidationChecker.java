/*
 * A single entry point that checks a formula for one field against the root format, with an action
 * message and a name, and reports problems to the listener instead of throwing.
 */
package com.ixnodor.transform.design;

/**
 * Checks a validation formula that applies to a field of a format, reporting its problems to the
 * listener. Loaded by name where the design model cannot depend on the formula package.
 */
public interface ValidationChecker {
    public void checkValidation(DataField appliesToField, DataFormat rootFormat, String formula,
            String actionMessage, ValidationMessageListener listener, String name);
}
