package com.ixnodor.transform.runtime.simple;

import com.ixnodor.transform.runtime.factory.RuntimeElementFactory;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.sql.connection.ConnectionPool;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Registry mapping each name to at most one object; a later put under the same name replaces the
 * earlier object.
 */
public class Bindings {

    private Map cxt = new HashMap();
    
    /**
     * Returns the bound object.
     * @param name a not null string with aname
     * @return  the bound Object or null if there is no bounded object.
     */
    public synchronized Object get(String name) {
        return cxt.get(name);
    }
    
    /**
     * Binds the name and object.
     */
    public synchronized void put(String name, Object obj) {
        cxt.put(name, obj);
    }
    
    /**
     * Unbinds the name and objects associated with it.
     */
    public synchronized void remove(String name) {
        cxt.remove(name);
    }

    /**
     * Returns Set of objects binded. 
     * Each element is a Map.Entry.
     */
    public synchronized Set entrySet() {
        return cxt.entrySet();
    }

    /**
     *  Returns the Set of binded names.
     */
    public synchronized Set names() {
        // Returns a copy, so callers may iterate it while names are bound or unbound.
        return new HashSet(cxt.keySet());
    }

    /** Unbinds all.
     * 
     */
    synchronized void unbindAll() {
        
        Iterator iterator = cxt.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            String lookupName = (String)entry.getKey();
            Object value = entry.getValue();
            if (value instanceof RuntimeElementFactory) {
                RuntimeElementFactory factory = (RuntimeElementFactory)value;
            }
            // Connection pools are closed before the map is cleared. A failure to close one pool
            // is logged and does not stop the other pools from closing or the map from being
            // cleared.
            if (value instanceof ConnectionPool) {
                ConnectionPool connectionPool = (ConnectionPool)value;
                try {
                    connectionPool.closeAllConnections();
                } catch (SQLException e) {
                    LogFactory.getRuntimeLog("Bindings").error(e.getMessage(), e);
                }
            }
        }
        
        // Cleared only after the loop, because changing the map while iterating it would break the
        // iterator.
        cxt.clear();
        
    }


    
    
}
