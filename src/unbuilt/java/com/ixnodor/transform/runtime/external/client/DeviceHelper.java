/*
 * Binds one StaticContextOutputDeviceFactory in the lookup context under every output device name
 * of a message flow, or of a given list of names. All output sent to those devices is then
 * captured in memory by that single factory. After a run, populateResult copies each captured
 * device's bytes into a map keyed by device factory name, and finishDevices unbinds the names. The
 * lookup context is obtained through DeviceHelper's own class loader.
 */
package com.ixnodor.transform.runtime.external.client;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.runtime.OutputPortDef;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.io.ByteArrayOutputDevice;
import com.ixnodor.transform.util.ArrayUtils;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

public class DeviceHelper {

    /**
     * Lazily cached Class of DeviceHelper, filled in by classForName on first lookup.
     */
    static Class deviceHelperClass;

    private static String[] getDeviceNames(MessageFlow messageFlow) throws RemoteException {
        List ports = messageFlow.getOutputPorts();
        // The set drops device names shared by several ports. The order of the resulting array is
        // not defined.
        Set allDevices = new HashSet();
        for (int i=0; i<ports.size(); i++) {
            OutputPortDef outputPortDef = (OutputPortDef)ports.get(i);
            allDevices.add(outputPortDef.getOutputDevice());
        }
        String[] devices = (String[])allDevices.toArray(new String[allDevices.size()]);
        return devices;
    }

    public static StaticContextOutputDeviceFactory prepareDevices(MessageFlow messageFlow)
            throws RemoteException, NamingException, TransformException {
        String[] devices  = getDeviceNames(messageFlow);
        return prepareDevices(devices);
    }

    public static StaticContextOutputDeviceFactory prepareDevices(String[] devices) throws NamingException {
        LookupContext lcxt = getLookupContext();
        StaticContextOutputDeviceFactory deviceOutputs = new StaticContextOutputDeviceFactory();

        // Every name is bound to the one factory instance, so output from every device collects in
        // the same list.
        for (int i=0; i<devices.length; i++) {
            String deviceName = devices[i];
            lcxt.rebind(deviceName, deviceOutputs);
        }
        return deviceOutputs;
    }

    private static LookupContext getLookupContext() throws NamingException {
        LookupContext lcxt = LookupContextFactory.getLookupContext(
                (deviceHelperClass == null ? (deviceHelperClass = classForName("com.ixnodor.transform.runtime.external.client.DeviceHelper")) : deviceHelperClass).getClassLoader()
        );
        return lcxt;
    }

    public static void finishDevices(MessageFlow messageFlow) throws NamingException, RemoteException {
        String[] devices  = getDeviceNames(messageFlow);
        finishDevices(devices);
    }

    public static void finishDevices(String[] devices) throws NamingException {
        LookupContext lcxt = getLookupContext();

        for (int i=0; i<devices.length; i++) {
            String deviceName = devices[i];
            // An unbind failure is printed and skipped, so the remaining names are still unbound.
            try {
                lcxt.unbind(deviceName);
            } catch (NamingException e) {
               e.printStackTrace();
            }
        }
    }

    public static void populateResult(StaticContextOutputDeviceFactory factory, Map result)
        throws TransformException, RemoteException {
        List outputDevices = factory.getDevices();
        ByteArrayOutputDevice bs;

        Iterator it = outputDevices.iterator();
        while (it.hasNext()) {
           bs = (ByteArrayOutputDevice)it.next();
           DeviceInfo info = bs.getDeviceInfo();
           String name = info.getDeviceFactoryName();

           byte[] toPut = bs.getAsBytes();
           byte[] existingData = (byte[])result.get(name);

           // Output for a name already in the map is appended after a dashed separator line. For
           // example, existing "A" and new "B" become A, a newline, dashes, a newline, then B. An
           // absent or empty entry is simply replaced.
           if (existingData != null && existingData.length > 0) {
               byte[] toAdd = (byte[])ArrayUtils.add(existingData, "\n-------------------------------------------\n".getBytes());
               toAdd = (byte[]) ArrayUtils.add(toAdd, toPut);
               result.put(name, toAdd);
           } else {
               result.put(name, toPut);
           }
        }

        // Empties the factory's device list, so a later call does not merge the same devices
        // twice.
        factory.clear();
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
