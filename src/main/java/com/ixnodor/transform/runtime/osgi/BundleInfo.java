/*
 * Records what the runtime knows about one installed bundle: its id and symbolic name, a free-form
 * state string, an optional StateDetail explaining that state, and the components the bundle
 * registered. add wraps each registered factory and its service registration in a
 * BundleComponentInfo and appends it to the component list. setError marks the bundle failed by
 * setting the detail and the error state together, while setStateDetail changes only the detail
 * and leaves the state as it was.
 */
package com.ixnodor.transform.runtime.osgi;

import com.ixnodor.transform.runtime.factory.RuntimeElementFactory;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.ServiceRegistration;

public class BundleInfo
{
    private long bundleId;
    String symbolicName;
    /**
     * Null until setState or setError runs; setError stores ERROR_STATE.
     */
    String state;
    public static final String STARTED_STATE = "started";
    public static final String ERROR_STATE = "error";
    /**
     * Starts empty and is handed out directly by getComponents, so callers see and can change the
     * live list; setComponents replaces it outright.
     */
    List components = new ArrayList();
    private StateDetail stateDetail;

    public BundleInfo(long bundleId, String symbolicName)
    {
        this.bundleId = bundleId;
        this.symbolicName = symbolicName;
    }

    public String getSymbolicName()
    {
        return symbolicName;
    }

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public List getComponents()
    {
        return components;
    }

    public void setComponents(List components)
    {
        this.components = components;
    }


    void add(VolanteRuntimeElementInfo rteInfo, String name, RuntimeElementFactory factory, ServiceRegistration registration)
    {
        BundleComponentInfo info = new BundleComponentInfo(name, factory, registration);
        info.setRuntimeElementInfo(rteInfo);
        components.add(info);
    }

    public void setStateDetail(StateDetail stateDetail)
    {
        this.stateDetail = stateDetail;
    }

    /**
     * Pairs an error code with message text; toString yields just the message text, which is also
     * what OSGIServerFactory.getStateDetailMessage returns.
     */
    public static class StateDetail
    {
        String errorCode;
        String messageText;
        public static final String BUNDLE_ENTITY_CONFLICT = "Bundle Entity Conflict";
        public static final String BUNDLE_ERROR = "Bundle Error";

        public StateDetail(String errorCode, String messageText)
        {
            this.errorCode = errorCode;
            this.messageText = messageText;
        }

        public String toString()
        {
            return messageText;
        }

        public String getErrorCode()
        {
            return errorCode;
        }

        public String getMessageText()
        {
            return messageText;
        }
    }

    public StateDetail getStateDetail()
    {
        return stateDetail;
    }

    public void setError(StateDetail stateDetail)
    {
        this.stateDetail = stateDetail;
        this.state = ERROR_STATE;
    }

    /**
     * One registered component: its name, the factory that creates it, and the OSGi registration
     * that publishes it. BundleInfo.add attaches the runtime element info after construction.
     */
    public static class BundleComponentInfo
    {
        private VolanteRuntimeElementInfo runtimeElementInfo;
        String name;
        RuntimeElementFactory runtimeElementFactory;
        private ServiceRegistration serviceRegistration;

        BundleComponentInfo(String name, RuntimeElementFactory runtimeElementFactory, ServiceRegistration serviceRegistration)
        {
            this.name = name;
            this.runtimeElementFactory = runtimeElementFactory;
            this.serviceRegistration = serviceRegistration;
        }

        public String getName()
        {
            return name;
        }

        public RuntimeElementFactory getRuntimeElementFactory()
        {
            return runtimeElementFactory;
        }

        public ServiceRegistration getServiceRegistration()
        {
            return serviceRegistration;
        }

        public void setRuntimeElementInfo(VolanteRuntimeElementInfo runtimeElementInfo)
        {
            this.runtimeElementInfo = runtimeElementInfo;
        }
    }

}
