/*
 * Finds DataObjectMetaInfo instances by name among the public static fields of the concrete
 * subclass. The first lookup reads or builds a name-to-meta-info map and stores it in the
 * subclass's public static metaLookupTable field, so every instance of that subclass shares it.
 * Reflection failures and missing names both surface as SRT453.
 */
package com.ixnodor.transform.runtime;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class GenericMetaInfo implements Serializable {
    
    private static final String META_LOOKUP_TABLE = "metaLookupTable";
    private static final String PREFIX_META_INF = "META_INF";
    
    /**
     * Transient, so each instance fetches the map again after deserialization.
     */
    transient Map metaLookupField = null;

    /**
     * Synchronized so that only one thread builds the map for a given instance.
     */
    public synchronized DataObjectMetaInfo getMetaInfo(String metaName) {
        try {
            if (metaLookupField == null) {
                Field lookupFld = getClass().getField(META_LOOKUP_TABLE);
                // A table saved earlier by any instance of the same subclass is reused without
                // scanning the fields again.
                metaLookupField = (Map)lookupFld.get(null);
                if (metaLookupField == null) {
                    updateMetaInfoLookupTable();
                }
            }
            DataObjectMetaInfo metaInfo = (DataObjectMetaInfo)metaLookupField.get(metaName);
            if (metaInfo == null) {
                throw TransformRuntimeException.createFormatted("SRT453", new Object[] {metaName, "Cannot find field in class "+getClass().getName()});
            }
            return metaInfo;
        } catch (Exception e) {
            TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT453", new Object[]{metaName, e.getMessage()});
            tre.setDetail(e);
            throw tre;
        }
    }
    
    private void updateMetaInfoLookupTable() throws NoSuchFieldException, IllegalAccessException {
        // create a lookup table for metainfo
        metaLookupField = new HashMap();
        Field[] fields = getClass().getFields();
        for (Field fld : fields) {
            String fldName = fld.getName();
            // Picks up the META_INF$ names built by GenericDataObject. Every matching public field
            // must be static, because a null target on an instance field raises
            // NullPointerException.
            if (fldName.startsWith(PREFIX_META_INF)) {
                Object value = fld.get(null);
                metaLookupField.put(fldName, value);
            }
        }
        // save the lookup table
        Field lookupFld = getClass().getField(META_LOOKUP_TABLE);
        lookupFld.set(null, metaLookupField);
    }
}
