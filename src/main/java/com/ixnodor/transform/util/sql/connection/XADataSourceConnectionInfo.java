/*
 * Extends ConnectionInfo with a second property set for the XA data source bean, kept apart from
 * the connection properties.
 */
package com.ixnodor.transform.util.sql.connection;

import java.util.Properties;

/**
 * A connection made through an XA data source. Besides the connection properties it carries the
 * properties set on the data source bean itself (the data-source-property elements).
 */
public class XADataSourceConnectionInfo extends ConnectionInfo
{
    /**
     * Starts empty rather than null, and the getter returns this same object, so properties can be
     * added to it in place.
     */
    Properties dataSourceProperties = new Properties();

    public XADataSourceConnectionInfo()
    {
    }

    public Properties getDataSourceProperties()
    {
        return dataSourceProperties;
    }

    public void setDataSourceProperties(Properties dataSourceProperties)
    {
        this.dataSourceProperties = dataSourceProperties;
    }
}
