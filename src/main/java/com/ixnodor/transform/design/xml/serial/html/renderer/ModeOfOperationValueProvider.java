/*
 * Shows the batchMode flag in the "Mode Of Operation" column as a word instead of true or false.
 */
package com.ixnodor.transform.design.xml.serial.html.renderer;

import com.volante.util.html.PropertyValueProvider;

import java.lang.reflect.InvocationTargetException;

public class ModeOfOperationValueProvider extends PropertyValueProvider {


    public ModeOfOperationValueProvider() {

    }


    /**
     * Expects a Boolean: true maps to "Batch" and false maps to "Message".
     */
    public String fixValue(Object columnValue) {
        Boolean batchMode = (Boolean)columnValue;
        if(batchMode.booleanValue() == true){
            return "Batch";
        }else{
            return "Message";
        }
    }


    /**
     * Reads the raw property through the base provider, then converts it with fixValue.
     */
    public Object getValue(Object obj, String property)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Object columnValue = super.getValue(obj, property);
        return fixValue(columnValue);
    }
}
