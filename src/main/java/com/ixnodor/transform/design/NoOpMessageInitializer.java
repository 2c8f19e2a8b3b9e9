/*
 * Sets up a message without using the options map: it only calls the message's own onInitialize
 * with the serialization context.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.util.Map;

public class NoOpMessageInitializer implements MessageInitializer {
    public void initialize(IMessage message, Map options, SerializationContext cxt) throws SerialException {
        message.onInitialize(cxt);
    }
    
}
