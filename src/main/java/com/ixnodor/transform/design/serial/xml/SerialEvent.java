/*
 * Holds a message text together with the serialization context it belongs to, both fixed at
 * construction.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.serial.SerializationContext;

public class SerialEvent {
    SerializationContext cxt;
    private String message;

    public SerialEvent(SerializationContext cxt, String message) {
        this.cxt = cxt;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public SerializationContext getSerializationContext() {
        return cxt;
    }


}
