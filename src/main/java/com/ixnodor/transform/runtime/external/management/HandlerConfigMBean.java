package com.ixnodor.transform.runtime.external.management;

import java.util.List;
import java.util.Properties;

/**
 * Under standard MBean rules, getProperties, getPropertyDefs and getTransformContextProperties
 * become attributes. getProperty(key) and the two-argument setters become operations.
 */
public interface HandlerConfigMBean {

    /**
     * @return Property bag of Handler-specific configuration properties. This
     *         is supplied by the Handler implementation at runtime
     *  
     */
    public Properties getProperties();

    public String getProperty(String key);

    public void setProperty(String key, String value);

    public List getPropertyDefs();

    /**
     * @return Properties of the Transform service. This information applies to
     *         all Handlers and is provided in the Command Processor
     *         configuration file
     *  
     */
    public Properties getTransformContextProperties();

    public void setTransformContextProperty(String key, String value);
}
