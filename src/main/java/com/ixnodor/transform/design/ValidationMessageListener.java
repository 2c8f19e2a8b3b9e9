package com.ixnodor.transform.design;

/**
 * Receives the errors, warnings and plain messages produced while checking design elements. The
 * overloads differ in whether an element, location, property or task type goes with the message,
 * and the Formatted variants take MessageFormat arguments. ValidationHelper reports through
 * validationError(code, message, location, property) with code "DN1003", and may pass null for
 * location and property.
 */
public interface ValidationMessageListener extends DesignerMessageListener{

    /**
     * An error message.
     * 
     * @param element the element associated with this message.
     * @param code the message code.
     * @param message the message itself.
     * @param location the location associated with this message.
     * @param property the property of the element associated.
     */
    void validationError(IDesignElement element, String code, String message, Object location, String property);

    /**
     * An error message.
     * 
     * @param code the message code.
     * @param message the message itself.
     * @param location the location associated with this message.
     * @param property the property of the element associated.
     */
    void validationError(String code, String message, Object location, String property);

    /**
     * A message.
     * 
     * @param code the message code.
     * @param message the message itself.
     * @param location the location associated with this message.
     * @param property the property of the element associated.
     */
    void validationMessage(String code, String message, Object location, String property);

    /**
     * An warning message.
     * 
     * @param element the element associated with this message.
     * @param code the message code.
     * @param message the message itself.
     * @param location the location associated with this message.
     * @param property the property of the element associated.
     */
    void validationWarning(IDesignElement element, String code, String message, Object location, String property);

    /**
     * An warning message.
     * 
     * @param code the message code.
     * @param message the message itself.
     * @param location the location associated with this message.
     * @param property the property of the element associated.
     */
    void validationWarning(String code, String message, Object location, String property);

    /**
     * @see java.text.MessageFormat
     *
     * @param code the message code.
     * @param arguments the message arguments.
     * @param property the property of the element associated.
     */
    void validationWarningFormatted(String code, Object arguments, String property);

    /**
     * A message.
     * 
     * @param code the message code.
     * @param message the message itself.
     */
    void validationMessage(String code, String message);

    /**
     * A message.
     * 
     * @param message the message itself.
     */
    void validationMessage(String message);

    /**
     * @see java.text.MessageFormat
     *
     * @param code the message code.
     * @param arguments the message arguments.
     * @param property the property of the element associated.
     */
    void validationMessageFormatted(String code, Object arguments, String property);

    /**
     * @see java.text.MessageFormat
     * 
     * @param code the message code.
     * @param arguments the message arguments.
     * @param location the location associated with this message.
     * @param property the property of the element associated.
     */
    void validationMessageFormatted(String code, Object[] arguments, Object location, String property);

    /**
     * @see java.text.MessageFormat
     * 
     * @param code the message code.
     * @param arguments the message arguments.
     * @param property the property of the element associated.
     */
    void validationErrorFormatted(String code, Object arguments, String property);

    /**
     * @see java.text.MessageFormat
     * 
     * @param code the message code.
     * @param message the message text.
     * @param location the location associated with this message.
     * @param property the property of the element associated.
     */
    void validationErrorFormatted(String code, String message, Object location, String property);

    /**
     * Reports an error message for a field.
     * 
     * @param fieldName
     *            the field name.
     * @param code
     *            the message code.
     * @param message
     *            the message text.
     * @param location
     *            the location associated with this message.
     * @param property
     *            the property of the element associated.
     */
    public void validationErrorFormatted(String fieldName, String code, String message, Object location, String property);

    /**
     * @see java.text.MessageFormat
     * 
     * @param code the message code.
     * @param arguments the message arguments.
     * @param location the location associated with this message.
     * @param property the property of the element associated.
     */
    void validationErrorFormatted(String code, Object[] arguments, Object location, String property);

    /**
     * Logs a task validation result message.
     * 
     * @param code
     *            the message code.
     * @param message
     *            the message text.
     * @param taskType
     *            the task type.
     * @param location
     *            the location associated with this message.
     * @param property
     *            the property associated with this message.
     */
    public void validationTaskFormatted(String code, String message, int taskType, Object location,
            String property);

    /**
     * @see java.text.MessageFormat
     * 
     * @param code the message code.
     * @param arguments the message arguments.
     * @param taskType the task type.
     * @param location the location associated with this message.
     * @param property the property of the element associated.
     */
    void validationTaskFormatted(String code, Object[] arguments, int taskType, Object location, String property);

}
