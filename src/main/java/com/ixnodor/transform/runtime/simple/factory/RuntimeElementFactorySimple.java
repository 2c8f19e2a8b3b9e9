/*
 * Hands out instances of a runtime element's implementation class through one PoolingProxy chosen
 * at construction. A separately compiled proxy class, found by naming convention, is preferred,
 * and PoolingProxyImpl is the fallback. Object creation, call listeners, object counts and stop
 * all go to that same proxy. RuntimeElementService reads the name and classes from here.
 */
package com.ixnodor.transform.runtime.simple.factory;

import com.ixnodor.transform.lang.CallListener;
import com.ixnodor.transform.lang.PoolingProxy;
import com.ixnodor.transform.lang.PoolingProxyImpl;
import com.ixnodor.transform.lang.StaticProxyImpl;
import com.ixnodor.transform.runtime.factory.CreateException;
import com.ixnodor.transform.runtime.factory.RuntimeElementFactory;
import com.ixnodor.transform.runtime.simple.SimpleResource;

import java.rmi.RemoteException;

public class RuntimeElementFactorySimple implements RuntimeElementFactory {

    private String name;
    private Class implClass;
    private Class interfaceClass;

    private PoolingProxy poolingProxy;

    public RuntimeElementFactorySimple(String name, Class implClass, Class interfaceClass, boolean alwaysPool) throws RemoteException {
        this.name = name;
        this.implClass = implClass;
        this.interfaceClass = interfaceClass;

        // The lookup happens once, and the proxy chosen here serves every later create call.
        Class staticProxy = getStaticProxyClass(interfaceClass);
        if (staticProxy != null) {
            poolingProxy = new StaticProxyImpl(implClass, interfaceClass, staticProxy);
        } else {
            poolingProxy = new PoolingProxyImpl(implClass, interfaceClass);
        }
    }

    // Looks for a generated "<package>.proxy.<Interface>Proxy" class
    private Class getStaticProxyClass(Class interfaceClass) {
        // For interface com.a.Foo the candidate is com.a.proxy.FooProxy; an interface in the
        // default package has no dot, so lastIndex is -1 and substring throws.
        String name = interfaceClass.getName();
        int lastIndex = name.lastIndexOf('.');
        String packName = name.substring(0, lastIndex);
        String className = name.substring(lastIndex + 1);

        String proxyClasName = packName + ".proxy." + className + "Proxy";
        try {
            Class proxyCls = Class.forName(proxyClasName);
            return proxyCls;
        } catch (ClassNotFoundException e) {
            // A missing proxy class is the expected signal to fall back to PoolingProxyImpl, not
            // an error.
            return null;
        }
    }

    public void addCallListener(CallListener callListener) {
        // The factory passes itself along with the listener.
        poolingProxy.addCallListener(callListener, this);
    }

    public void removeCallListener(CallListener callListener) {
        poolingProxy.removeCallListener(callListener);
    }

    public String getName() {
        return name;
    }

    public Class getInterfaceClass() {
        return interfaceClass;
    }

    public Class getImplClass() {
        return implClass;
    }

    public Object create(boolean pooled) throws CreateException {
        return create0(pooled);
    }

    private Object create0(boolean pooled) throws CreateException {
        try {
            Object implObj;
            // true returns the proxy from getProxy, and false returns a bare object from
            // getObject.
            if (pooled) {
                implObj = poolingProxy.getProxy();
            } else {
                implObj = poolingProxy.getObject();
            }
            return implObj;
        } catch (InstantiationException e) {
            // Both reflection failures become the same SIM120 CreateException, with the original
            // exception passed along.
            throw SimpleResource.createCreateExceptionFormatted("SIM120", e);
        } catch (IllegalAccessException e) {
            throw SimpleResource.createCreateExceptionFormatted("SIM120", e);
        }
    }

    public int getObjectCount() {
        return poolingProxy.getObjectCount();
    }

    public void stop() {
        if (poolingProxy != null) {
            poolingProxy.reset();
        }
    }

    /**
     * The element name doubles as the string form, so listings and logs show it.
     */
    public String toString() {
        return name;
    }

}
