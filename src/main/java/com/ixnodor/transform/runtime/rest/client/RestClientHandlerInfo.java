package com.ixnodor.transform.runtime.rest.client;

import com.ixnodor.transform.runtime.rest.AbstractRestHandlerInfo;

/**
 * Represents client Listener settings for REST client.
 * <p/>
 * Existing settings are:
 * <ul>
 * <li>RestClientListener
 * <li>ServiceDiscoveryListener
 * </ul>
 */
public class RestClientHandlerInfo extends AbstractRestHandlerInfo {

    /**
     * Fully qualified class name. When non-empty, RestClientApploader instantiates it with its
     * no-arg constructor and appends it to the service's listener list.
     */
    private String restClientListener;
    /**
     * RestClientApploader does not read this value. There, a discovery listener is added only when
     * the registry name is set.
     */
    private String serviceDiscoveryListener;

    /**
     * Gets the Rest Client Listener
     *
     * @return the rest client listener
     */
    public String getRestClientListener() {
        return restClientListener;
    }

    /**
     * Sets the Rest Client Listener property.
     *
     * @param restClientListener the rest client listener
     */
    public void setRestClientListener(String restClientListener) {
        this.restClientListener = restClientListener;
    }

    /**
     * Gets the Service Discovery Listener
     *
     * @return the service discovery listener
     */
    public String getServiceDiscoveryListener() {
        return serviceDiscoveryListener;
    }

    /**
     * Sets the Service Discovery Listener property.
     *
     * @param serviceDiscoveryListener the service discovery listener
     */
    public void setServiceDiscoveryListener(String serviceDiscoveryListener) {
        this.serviceDiscoveryListener = serviceDiscoveryListener;
    }

}
