package com.ixnodor.transform.runtime.rest.client;

import com.ixnodor.transform.runtime.rest.AbstractRestServiceDefs;
import com.ixnodor.transform.util.ssl.SSLConnectionInfo;

/**
 * Represents service definition.
 * <p/>
 * This class is used as a root element of XML file which is used as a container for all information
 * of single deployment unit (XML file).
 *
 * <pre>
 * {@code &lt;RestClientServiceDefs&gt;}
 *      ...
 * {@code &lt;/RestClientServiceDefs&gt;}
 * </pre>
 */

public class RestClientServiceDefs extends AbstractRestServiceDefs {

    /**
     * Points back to this object through setParent in the constructor.
     */
    private SSLConnectionInfo<RestClientServiceDefs> connectionInfo = new SSLConnectionInfo<>();

    /**
     * Installs the client-specific application, handler and registry info. RestClientApploader
     * casts to these types, so replacing them with other types would break those casts.
     */
    public RestClientServiceDefs() {
        RestClientApplication application = new RestClientApplication();
        super.setRestApplication(application);

        handlerInfo = new RestClientHandlerInfo();
        connectionInfo.setParent(this);

        serviceRegistryInfo = new RestClientServiceRegistryInfo();
    }

    public SSLConnectionInfo<RestClientServiceDefs> getConnectionInfo() {
        return connectionInfo;
    }

}
