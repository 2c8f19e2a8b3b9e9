package com.ixnodor.transform.design.serial;

import com.ixnodor.transform.design.app.Designer;

/**
 * Provides an interface for the serializers to the Designer so they
 * can perform certain functions like logging messages.
 */
public interface SerializationContext {
    /**
     * Get the serializer manager
     */
    DesignElementSerialManager getSerialManager();

    /**
     * Get the designer
     */
    Designer getDesigner();

    /**
     * Called when an error has occurred
     * @param message this message will be displayed for the user
     */
    void onError(String message) throws SerialException;

    /**
     * Called to write some information
     * @param message this message will be displayed for the user
     */
    void onMessage(String message);
    
    /**
     * Get number of errors
     * @return the number of errors
     */
    int getErrorCount();
    
    /**
     * Set the property.
     *
     * @param name the name of the property
     * @param value the value of the property
     */
    void setProperty(String name, String value);
    
    /**
     * Get the property.
     *
     * @param name the name of the property
     */
    String getProperty(String name);
    
    /**
     * Set any object value in context
     */
    public void setValue(String name, Object value);

    /**
     * Get object saved in context
     */
    public Object getValue(String name);

}
