/*
 * Maps each ServiceElementType constant to the class that implements that kind of service element.
 * The table is filled once, when the class is first initialized. getServiceClass only reads it and
 * returns null for a type that has no entry.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.persistence.PersistenceManager;
import com.ixnodor.transform.runtime.BatchMessage;

import java.util.HashMap;
import java.util.Map;

public class ServiceElementHelper {

    static Map serviceElementMap = new HashMap();

    static {
        serviceElementMap.put(ServiceElementType.EXTERNAL_MESSAGE, ExternalMessage.class);
        serviceElementMap.put(ServiceElementType.BATCH_MESSAGE, BatchMessage.class);
        serviceElementMap.put(ServiceElementType.INTERNAL_MESSAGE, InternalMessage.class);
        serviceElementMap.put(ServiceElementType.MAPPING, MessageMapping.class);
        // Unlike the other entries, the message flow class is obtained from Cartridge when this
        // class initializes rather than named here.
        serviceElementMap.put(ServiceElementType.MESSAGE_FLOW, Cartridge.getMessageFlowClass());
        serviceElementMap.put(ServiceElementType.PERSISTENCE_MANAGER, PersistenceManager.class);
    }

    public static Class getServiceClass(ServiceElementType serviceElementType) {
        return (Class) serviceElementMap.get(serviceElementType);
    }
}
