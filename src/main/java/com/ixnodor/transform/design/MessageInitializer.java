/*
 * Callback that fills a message definition from a parameter map during serialization, reporting
 * failures as SerialException.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.util.Map;

public interface MessageInitializer {
    void initialize(IMessage beDef, Map parameters, SerializationContext context) throws SerialException;
}
