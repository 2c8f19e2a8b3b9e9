/*
 * Keeps named ConnectionInfo entries in a SequencedHashMap keyed by connection name, along with
 * the name of a default connection. The static read and save methods only create a ConnectionXML
 * and delegate to it, with property substitution on unless disabled. The first connection added
 * becomes the default until setDefaultConnectionName changes it or that entry is removed.
 */
package com.ixnodor.transform.util.sql.connection;

import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.sql.SchemaException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConnectionInfoList
{
    public static final boolean PROPERTY_SUBSTITUTION_DEFAULT = true;

    public static ConnectionInfoList read(String fileName)
        throws SchemaException
    {
        return read(fileName, PROPERTY_SUBSTITUTION_DEFAULT);
    }

    public static ConnectionInfoList read(String fileName, boolean enablePropertySubstitution)
        throws SchemaException
    {
        ConnectionXML connectionXML = new ConnectionXML();
        return connectionXML.read(fileName, enablePropertySubstitution);
    }

    public static ConnectionInfoList read(InputStream is)
        throws SchemaException
    {
        return read(is, PROPERTY_SUBSTITUTION_DEFAULT);
    }

    public static ConnectionInfoList read(InputStream is, boolean enablePropertySubstitution)
        throws SchemaException
    {
        ConnectionXML connectionXML = new ConnectionXML();
        // No class loader is passed on this path. The overloads taking a ClassLoader forward
        // theirs instead.
        return connectionXML.read(is, enablePropertySubstitution, null);
    }

    public static ConnectionInfoList read(InputStream is, ClassLoader classLoader)
        throws SchemaException
    {
        return read(is, PROPERTY_SUBSTITUTION_DEFAULT, classLoader);
    }

    public static ConnectionInfoList read(InputStream is, boolean enablePropertySubstitution, ClassLoader classLoader)
        throws SchemaException
    {
        ConnectionXML connectionXML = new ConnectionXML();
        return connectionXML.read(is, enablePropertySubstitution, classLoader);
    }

    public static void save(ConnectionInfoList connectionInfoList, String fileName)
        throws SchemaException
    {
        ConnectionXML connectionXML = new ConnectionXML();
        connectionXML.write(connectionInfoList, fileName);
    }

    public String[] getConnectionNames()
    {
        return (String[])connectionMap.keySet().toArray(new String[connectionMap.size()]);
    }

    public ConnectionInfo getConnectionInfo(String name)
    {
        return (ConnectionInfo)connectionMap.get(name);
    }

    /**
     * Returns a new list, so adding to or removing from it does not change this list.
     */
    public List getAllConnections()
    {
        List connections = new ArrayList();
        connections.addAll(connectionMap.values());
        return connections;
    }

    /**
     * A second entry with the same name replaces the first. The default is set only while none is
     * set, so after adding a and then b, the default stays a.
     */
    public void addConnectionInfo(ConnectionInfo connectionInfo)
    {
        String name = connectionInfo.getName();
        if (defaultConnectionName == null)
        {
            defaultConnectionName = name;
        }
        connectionMap.put(name, connectionInfo);
    }

    public void removeConnectionInfo(String name)
    {
        // Removing the default clears the default name and does not promote another entry. After
        // adding a and b and removing a, getDefaultConnection returns null. A null name throws
        // NullPointerException here.
        if (name.equals(defaultConnectionName))
        {
            defaultConnectionName = null;
        }
        connectionMap.remove(name);
    }

    public ConnectionInfo getDefaultConnection()
    {
        if (defaultConnectionName == null)
        {
            return null;
        }
        // This also returns null when the default name has no matching entry, because
        // setDefaultConnectionName does not check that the name exists.
        return getConnectionInfo(defaultConnectionName);
    }

    public void setDefaultConnectionName(String name)
    {
        defaultConnectionName = name;
    }

    public String getDefaultConnectionName()
    {
        return defaultConnectionName;
    }

    Map connectionMap = new SequencedHashMap();
    String defaultConnectionName = null;
}
