/*
 * Caches OutputDeviceFactory objects by JNDI name and creates output devices from them.
 * lookupDeviceFactory returns the cached factory or fetches one through lookupDeviceFactory0,
 * which narrows remote stubs. createDeviceFromFactory0 uses that lookup and maps naming failures
 * to SRT702. createDeviceFromFactory treats a RemoteException as a stale cache: it empties the
 * whole map and tries exactly once more, turning a second failure into SRT701.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.OutputDeviceFactory;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class DeviceFactoryCache {

    /**
     * Maps JNDI name to factory. An entry is added only after a lookup succeeds, so a failed
     * lookup is tried again on the next call.
     */
    Map deviceFactories = new HashMap();

    void purgeCache() {
        deviceFactories.clear();
    }

    OutputDeviceFactory lookupDeviceFactory(String jndiName) throws NamingException, TransformException {
        OutputDeviceFactory deviceFactory = (OutputDeviceFactory) deviceFactories.get(jndiName);
        if (deviceFactory == null) {
            deviceFactory = lookupDeviceFactory0(jndiName);
            deviceFactories.put(jndiName, deviceFactory);
        }
        return deviceFactory;
    }

    OutputDeviceFactory lookupDeviceFactory0(String jndiName) throws NamingException, TransformException {
        OutputDeviceFactory deviceFactory;
        Object lookupRes = LookupContextFactory.getLookupContext().lookup(jndiName);
        // A local implementation is used as is. Anything else, such as an RMI-IIOP stub, is
        // narrowed to OutputDeviceFactory, and PortableRemoteObject.narrow throws
        // ClassCastException if that is not possible.
        if (lookupRes instanceof OutputDeviceFactory) {
            deviceFactory = (OutputDeviceFactory) lookupRes;
        } else {
            Class cls = outputDeviceFactoryClass != null ? outputDeviceFactoryClass
                    : (outputDeviceFactoryClass = getClass("com.ixnodor.transform.runtime.OutputDeviceFactory"));
            deviceFactory = (OutputDeviceFactory) PortableRemoteObject.narrow(lookupRes, cls);
        }
        return deviceFactory;
    }

    static Class outputDeviceFactoryClass;

    // Loads a class by name, turning a missing class into NoClassDefFoundError.
    static Class getClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public OutputDevice createDeviceFromFactory(DeviceInfo deviceInfo, TransformContext txCxt) throws TransformException {
        OutputDevice device;
        try {
            device = createDeviceFromFactory0(deviceInfo, txCxt);
        } catch (java.rmi.RemoteException ex) {
            System.out.println("Device factory is stale " + deviceInfo.getDeviceFactoryName() + ". Purging cached devices");
            // Clears every cached factory, not only this one, so after one stale stub all names
            // are looked up again.
            purgeCache();
            try {
                device = createDeviceFromFactory0(deviceInfo, txCxt);
            } catch (RemoteException ex2) {
                // A second RemoteException in a row is final, and only ex2 is attached as the
                // detail.
                TransformException tex = BeanResource.createFormatted("SRT701", deviceInfo.getDeviceFactoryName());
                tex.setDetail(ex2);
                throw tex;
            }
        }
        return device;
    }

    /**
     * Returns the cached or newly looked-up factory without creating a device. txCxt is not used,
     * and no purge-and-retry happens on this path.
     */
    public OutputDeviceFactory getDeviceFactory0(DeviceInfo deviceInfo, TransformContext txCxt) throws TransformException, RemoteException {
        String deviceFactoryName = deviceInfo.getDeviceFactoryName();
        OutputDeviceFactory factory;
        try {
            factory = lookupDeviceFactory(deviceFactoryName);
        } catch (NamingException ex) {
            TransformException tex = BeanResource.createFormatted("SRT702", deviceInfo.getDeviceFactoryName());
            tex.setDetail(ex);
            throw tex;
        }
        return factory;
    }

    public OutputDevice createDeviceFromFactory0(DeviceInfo deviceInfo, TransformContext txCxt) throws TransformException, RemoteException {
        String deviceFactoryName = deviceInfo.getDeviceFactoryName();
        OutputDeviceFactory factory;
        try {
            factory = lookupDeviceFactory(deviceFactoryName);
        } catch (NamingException ex) {
            TransformException tex = BeanResource.createFormatted("SRT702", deviceInfo.getDeviceFactoryName());
            tex.setDetail(ex);
            throw tex;
        }
        OutputDevice device;
        // Remote factories receive a null context, so the TransformContext is never sent over the
        // remote call; local factories get txCxt.
        if (factory instanceof Remote) {
            device = factory.createDevice(deviceInfo, null);
        } else {
            device = factory.createDevice(deviceInfo, txCxt);
        }
        return device;
    }

}
