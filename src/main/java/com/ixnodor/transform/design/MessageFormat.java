/*
 * Declares a message format that extends IMessage with its fields format and validation rules,
 * plus three integer constants 0, 1 and 2.
 */
package com.ixnodor.transform.design;

public interface MessageFormat extends IMessage {

    static final int NO_MESSAGE = 0;

    static final int NEW_MESSAGE = 1;

    static final int EXISTING_MESSAGE = 2;

    /**
     * Get referenced fields format
     * 
     * @return the fields format.
     */
    FieldsFormat getFieldsFormat();

    public FieldsValidationRules getValidationRules();

    public void updateValidationFormats();

    public void addValidation(FieldsValidationRules validation);



}
