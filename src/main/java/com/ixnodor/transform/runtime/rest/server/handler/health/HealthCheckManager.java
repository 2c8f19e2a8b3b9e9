/*
 * Gathers every registered handler's check result into one "health" data object, with one section
 * per handler name. Each section's metadata and contents come from that handler's builder. The
 * constructor copies the given handlers into an insertion-ordered set, so sections follow the
 * caller's set order, and a null set gives an empty result.
 */
package com.ixnodor.transform.runtime.rest.server.handler.health;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.SectionMetaInfoImpl;
import com.ixnodor.transform.runtime.SimpleGenericDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HealthCheckManager {

    Set<HealthCheckHandler> healthCheckHandlers;

    public HealthCheckManager(Set<HealthCheckHandler> healthCheckHandlers) {
        this.healthCheckHandlers = new LinkedHashSet<>();
        if (healthCheckHandlers != null) {
            this.healthCheckHandlers.addAll(healthCheckHandlers);
        }
    }

    /**
     * Each handler's check runs once per call, and its builder output supplies both the section
     * schema and its value, which must exist before the outer metadata can be built.
     */
    public DataObject getHealthCheckDetails() {
        int size = healthCheckHandlers.size();
        List<FieldMetaInfo> fieldMetaInfos = new ArrayList<>(size);
        Map<String, DataObject> data = new HashMap<>();
        Iterator<HealthCheckHandler> healthCheckHandlerIterator = healthCheckHandlers.iterator();
        while(healthCheckHandlerIterator.hasNext()) {
        	HealthCheckHandler handler = healthCheckHandlerIterator.next();
			HealthCheckBuilder healthCheckBuilder = handler.onCheck();
			DataObject handlerObject = healthCheckBuilder.getDataObject();
			String name = handler.getName();
			fieldMetaInfos.add(new SectionMetaInfoImpl(handlerObject.getMetaInfo(), name));
			data.put(name, handlerObject);
		}
        FieldMetaInfo[] fields = fieldMetaInfos.toArray(new FieldMetaInfo[0]);
		DataObjectMetaInfoImpl metaInfo = new DataObjectMetaInfoImpl("health", fields);
        SimpleGenericDataObject healthMessage = new SimpleGenericDataObject(metaInfo);
        // Filling happens in hash-map order, but the field order is fixed by the metadata above;
        // for a repeated handler name the map keeps only the last handler's object.
        for(String name : data.keySet()) {
			DataObject dataObject = data.get(name);
			healthMessage.setField(name, dataObject);
		}
        return healthMessage;
    }

}
