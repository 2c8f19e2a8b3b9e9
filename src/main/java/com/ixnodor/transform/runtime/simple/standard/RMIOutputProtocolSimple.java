package com.ixnodor.transform.runtime.simple.standard;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.OutputDeviceFactory;
import com.ixnodor.transform.runtime.OutputProtocol;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.log.LogFactory;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.naming.NamingException;

/**
 * Generic class that implements the methods defined in OutputProtocol.
 * This class provides you to write output to the output device.
 *
 * @see OutputDevice
 *
 */
public class RMIOutputProtocolSimple implements OutputProtocol {
    
    /**
     * Factories cached by name, filled only while cacheFactoryObjects is true.
     */
    private Hashtable factoryObjects;
    /**
     * Off by default, so any factory not supplied by the transform context is looked up in the
     * naming context on every call.
     */
    boolean cacheFactoryObjects = false;
    private LookupContext cxt;

    /**
     * this constructor initialize to the LookupContext instance say Volante 
     * or simple.
     */
    public RMIOutputProtocolSimple() throws RemoteException {
        factoryObjects = new Hashtable();

        try {
            // A lookup failure is only logged, so construction succeeds; the lookup is tried again
            // when a factory is looked up.
            cxt = LookupContextFactory.getLookupContext(RMIOutputProtocolSimple.class);
        }
        catch (NamingException e) {
            LogFactory.getRuntimeLog().error(e.getMessage(), e);
        }
    }

    /**
     * Creates an output device based on the device information
     * and the Transform Context passed. This
     * method is used by Transform Engine to create output devices. 
     * @exception RemoteException when any remote error occurs
     */
    public OutputDevice createDevice(DeviceInfo deviceInfo, TransformContext cxt)
        throws RemoteException, TransformException {

            OutputDevice device = getRMIDevice(deviceInfo, cxt);
            return device;
    }

    /**
     * Sends the object using the specified transform context and
     * device information
     * @param toSend user object to be sent
     * @param deviceInfo represents information about an output device
     * @param cxt current transform context
     */
    public void send(Object toSend, DeviceInfo deviceInfo, TransformContext cxt)
        throws RemoteException, TransformException {

            OutputDeviceFactory deviceFactory = getRMIDeviceFactory(deviceInfo, cxt);
            // Sending goes straight through the factory, and no device is created here.
            deviceFactory.send(toSend, deviceInfo, cxt);
    }
    
    
    /*
     * Creates the OutputDevice object through the device factory
     * and returns it to callers
     */
    private OutputDevice getRMIDevice(DeviceInfo deviceInfo, TransformContext tcxt)
        throws RemoteException, TransformException {

            String deviceFactoryName = deviceInfo.getDeviceFactoryName();
            OutputDeviceFactory factory = getDeviceFactory(deviceFactoryName, tcxt);
            OutputDevice device = factory.createDevice(deviceInfo, tcxt);

            return device;        

    }

    private OutputDeviceFactory getRMIDeviceFactory(DeviceInfo deviceInfo, TransformContext cxt)
        throws RemoteException, TransformException {

            String deviceFactoryName = deviceInfo.getDeviceFactoryName();
            OutputDeviceFactory factory = getDeviceFactory(deviceFactoryName, cxt);
            return factory;
    }

    private OutputDeviceFactory getDeviceFactory(String name, TransformContext tcxt)
        throws TransformException {

            // Resolution order is the transform context property, then the cache, then the naming
            // lookup. A factory taken from the context is never cached.
            OutputDeviceFactory outputDeviceFactory = getFactoryFromContext(name, tcxt);
            if (outputDeviceFactory != null)
                return outputDeviceFactory;

            outputDeviceFactory = cacheFactoryObjects ? (OutputDeviceFactory)factoryObjects.get(name) : null;

            if (outputDeviceFactory == null) {
                try {
                    if (cxt == null)
                        cxt = LookupContextFactory.getLookupContext(RMIOutputProtocolSimple.class);
                    outputDeviceFactory = (OutputDeviceFactory)cxt.lookup(name);

                    if (cacheFactoryObjects)
                        factoryObjects.put(name, outputDeviceFactory);
                }
                catch (NamingException e) {
                    // A naming failure is reported as a TransformException that names the factory.
                    throw new TransformException("Unable to lookup RMI output device '" + name + "'");
                }
                catch (ClassCastException e) {
                    // Raised when the name is bound to something that is not an
                    // OutputDeviceFactory.
                    throw new TransformException("Unexpected object in JNDI - expected RMI output device for " + name);
                }
            }
            return outputDeviceFactory;
    }

    private OutputDeviceFactory getFactoryFromContext(String name, TransformContext tcxt) {

        OutputDeviceFactory outputDeviceFactory = null;

        Object property = tcxt.getProperty(name);
        if (property == null) {
            // "device.*" is a fallback for any factory name. It is consulted only when there is no
            // property under the name itself.
            property = tcxt.getProperty("device.*"); //generic definition 
        }

        // A property that is not an OutputDeviceFactory yields null, and the caller then falls
        // through to the cache and the naming lookup. A non-factory property under the exact name
        // also prevents the "device.*" fallback.
        if (property instanceof OutputDeviceFactory) {
            outputDeviceFactory = (OutputDeviceFactory)property;
            return outputDeviceFactory;
        }

        return outputDeviceFactory;
    }
}
