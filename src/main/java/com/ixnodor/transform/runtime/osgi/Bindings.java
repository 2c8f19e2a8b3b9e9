/*
 * Keeps a synchronized map from names to bound runtime objects, which the lookup contexts read and
 * change through get, put and remove. names returns a copy of the keys, so callers can loop over
 * it while other threads bind or unbind. unbindAll is the package-level teardown: it closes every
 * bound ConnectionPool and then empties the map.
 */
package com.ixnodor.transform.runtime.osgi;

import com.ixnodor.transform.runtime.factory.RuntimeElementFactory;
import com.ixnodor.transform.util.sql.connection.ConnectionPool;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Name-to-object registry used by the lookup contexts. Reads and writes are synchronized.
 */
public class Bindings
{
    private Map cxt = new HashMap();

    public Bindings()
    {
    }

    public synchronized Object get(String key)
    {
        return cxt.get(key);
    }

    public synchronized void put(String key, Object value)
    {
        cxt.put(key, value);
    }

    public synchronized void remove(String key)
    {
        cxt.remove(key);
    }

    public synchronized Set entrySet()
    {
        return cxt.entrySet();
    }

    public synchronized Set names()
    {
        return new HashSet(cxt.keySet());
    }

    synchronized void unbindAll()
    {
        for (Iterator it = cxt.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (value instanceof RuntimeElementFactory)
            {
                RuntimeElementFactory rtElement = (RuntimeElementFactory) value;
            }
            if (value instanceof ConnectionPool)
            {
                ConnectionPool pool =  (ConnectionPool)value;
                try
                {
                    pool.closeAllConnections();
                }
                catch (SQLException e)
                {
                    // A pool that fails to close is printed to stderr and the loop goes on, so the
                    // remaining pools are still closed and the map is still cleared.
                    e.printStackTrace();
                }
            }
        }
        cxt.clear();
    }
}
