package com.ixnodor.transform.runtime.external.client;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.runtime.OutputPortDef;
import com.ixnodor.transform.runtime.OutputProtocol;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.factory.RuntimeElementFactory;
import com.ixnodor.transform.runtime.io.ByteArrayOutputDevice;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

/**
 * The DeviceHelper is used for preparing the output devices of a flow
 * and collecting their outputs.
 */
public class DeviceHelper  {
    private static final String RMIPROTOCOL = "rmiprotocol";
    private static final String QUEUEPROTOCOL = "queueprotocol";
    private static Log log = LogFactory.getLog(DeviceHelper.class);
    
    /**
     * Returns each distinct device name once; two ports on the same device give one entry. The
     * order follows HashSet iteration, not port order.
     */
    private static String[] getDeviceNames(MessageFlow messageFlow) throws RemoteException {

        // extract all the output devices of the flow
        // let this be a Set so that duplicates are ignored
        Set allDevices = new HashSet();
        List ports = messageFlow.getOutputPorts();
        for(int i = 0; i < ports.size(); i++) {
            OutputPortDef outputPortDef = (OutputPortDef)ports.get(i);
            allDevices.add(outputPortDef.getOutputDevice());
        }
        String[] devices = (String[])allDevices.toArray(new String[allDevices.size()]);

        return devices;
    }

    /**
     * Accepts only one flow at a time
     */
    public static StaticContextOutputDeviceFactory prepareDevices(MessageFlow messageFlow) throws RemoteException, NamingException, TransformException {
        // Uses a fresh TransformContextImpl, so callers that need properties in the run must use
        // the two-argument overload.
        return prepareDevices(messageFlow, new TransformContextImpl());
    }

    /**
     * Accepts only one flow at a time
     * @param cxt The context that is to be used for running the flow
     * @return The StaticContextOutputDeviceFactory that collects the outputs of the flow
     */
    public static StaticContextOutputDeviceFactory prepareDevices(MessageFlow messageFlow, TransformContext cxt) throws RemoteException, NamingException, TransformException {
        String[] devices = getDeviceNames(messageFlow);
        return prepareDevices(devices, cxt);
    }

    /**
     * Registers a new StaticContextOutputDeviceFactory in the context and binds it to the
     * queue protocol, and returns the factory used for generating outputs on the devices.
     * @param devices The devices to prepare
     * @param cxt The context that is to be used for running the flow
     * @return The StaticContextOutputDeviceFactory. Use the interface of the factory to
     * get the individual outputs
     */
    public static StaticContextOutputDeviceFactory prepareDevices(String[] devices, TransformContext cxt) throws NamingException, RemoteException {
        
        // A new, empty factory each call. Setting "device.*" replaces any factory an earlier call
        // stored in the same context, hence one flow at a time.
        StaticContextOutputDeviceFactory deviceOutputs = new StaticContextOutputDeviceFactory();
        cxt.setProperty("device.*", deviceOutputs);  // this causes the above factory to be returned by all lookups

        // If rebinding fails with a naming or remote error, the factory is still returned and
        // stays registered in the context.
        try {
            rebindProtocol(QUEUEPROTOCOL, deviceOutputs);
        } catch (NamingException e) {
        } catch (RemoteException e) {
        }
        return deviceOutputs;
    }

    /**
     * An already bound dynamic protocol is reused by swapping its factory; otherwise a new one is
     * bound. A NamingException from the lookup means nothing is bound yet and falls through to
     * binding. Any other failure is logged and nothing is bound.
     */
    private static void rebindProtocol(String protocol, StaticContextOutputDeviceFactory deviceOutputs) throws NamingException, RemoteException {
        LookupContext lcxt = getLookupContext();

        OutputProtocol outputProtocol = null;
        try {
            outputProtocol = lcxt.lookupOutputProtocol(protocol);
        } catch (NamingException ex) {
            // ignore. We will create a new one and rebind it
        } catch (Throwable ex) {
            log.error(ex.getMessage(), ex);
            return;
        }
        // instanceof is false for null, so a failed lookup or a protocol of another type leads to
        // a rebind.
        if (outputProtocol instanceof RMIOutputProtocolDynamic) {
            RMIOutputProtocolDynamic rmiOutputProtocolDynamic = (RMIOutputProtocolDynamic) outputProtocol;
            rmiOutputProtocolDynamic.setOutputDeviceFactory(deviceOutputs);
        } else {
            // Now bind a new dynamic protocol using the given factory
            RMIOutputProtocolDynamic rmiOutputProtocolDynamic = new RMIOutputProtocolDynamic(deviceOutputs);
            Object factory = createRuntimeFactory(rmiOutputProtocolDynamic);
            if (factory != null) {
                lcxt.rebind(protocol, factory);
            }
        }
    }

    /**
     * The bound factory's create always returns this same protocol instance. A later
     * setOutputDeviceFactory is therefore seen by every lookup.
     */
    private static RuntimeElementFactory createRuntimeFactory(RMIOutputProtocolDynamic rmiOutputProtocolDynamic) {
        return new SimpleRuntimeElementFactory(rmiOutputProtocolDynamic);
    }

    private static LookupContext getLookupContext() throws NamingException {
        LookupContext lcxt = LookupContextFactory.getLookupContext(DeviceHelper.class.getClassLoader());
        return lcxt;
    }

    /**
     * Unbinds only the device names; the queue protocol bound by prepareDevices stays bound.
     */
    public static void finishDevices(MessageFlow flow) throws NamingException, RemoteException {
        String[] devices = getDeviceNames(flow);
        finishDevices(devices);
    }

    public static void finishDevices(String[] devices) throws NamingException {
        LookupContext lcxt = getLookupContext();
        for(int i = 0; i < devices.length; i++) {
            String deviceName = devices[i];
            // Each name is unbound on its own; a failure is logged and the remaining names are
            // still tried.
            try {
                lcxt.unbind(deviceName);
            } catch(NamingException ex) {
                log.error(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Groups outputs by device factory name. Several devices with the same name are joined with a
     * dashed separator line, e.g. "A" then "B" gives "A", newline, dashes, newline, "B". An
     * existing empty entry is replaced rather than joined. The factory is cleared at the end, so
     * each output is collected once.
     */
    public static void populateResult(StaticContextOutputDeviceFactory factory, Map result) throws TransformException, RemoteException {
        List outputDevices = factory.getDevices();
        for(Iterator it = outputDevices.iterator(); it.hasNext();) {
            // Every device held by the factory must be a ByteArrayOutputDevice, or this throws
            // ClassCastException.
            ByteArrayOutputDevice device = (ByteArrayOutputDevice)it.next();
            DeviceInfo info = device.getDeviceInfo();
            String name = info.getDeviceFactoryName();
            byte[] toPut = device.getAsBytes();
            byte[] existingData = (byte[])result.get(name);
            if (existingData != null && existingData.length > 0) {
                byte[] toAdd = ArrayUtils.add(existingData, "\n-------------------------------------------\n".getBytes());
                toAdd = ArrayUtils.add(toAdd, toPut);
                result.put(name, toAdd);
            } else {
                result.put(name, toPut);
            }
        }
        factory.clear();
    }

}
