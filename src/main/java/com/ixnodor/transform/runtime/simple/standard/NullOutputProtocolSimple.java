/*
 * Discards output. Every createDevice call returns the one device instance created along with the
 * protocol, and send does nothing with its data. The constructor looks up a context and logs,
 * rather than throws, when the lookup fails.
 */
package com.ixnodor.transform.runtime.simple.standard;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.OutputProtocol;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.io.NullOutputDeviceImpl;
import com.ixnodor.transform.runtime.log.LogFactory;

import javax.naming.NamingException;

/**
 * Implementation of OutputProtocol to send output to NullOutputDevice.  All data sent
 * using this OutputProtocol will be discarded.
 *
 */
public class NullOutputProtocolSimple implements OutputProtocol {

    LookupContext cxt;
    /**
     * This single instance is handed to every caller of createDevice on this protocol.
     */
    OutputDevice nullDevice = new NullOutputDeviceImpl();

    public NullOutputProtocolSimple() {
        try {
            cxt = LookupContextFactory.getLookupContext(ContextOutputProtocolSimple.class);
        }
        catch (NamingException e) {
            LogFactory.getRuntimeLog().error(e.getMessage(), e);
        }
    }

    public OutputDevice createDevice(DeviceInfo deviceInfo, TransformContext cxt) {

        return nullDevice;
    }

    /**
     * The object is dropped without creating or touching any device.
     */
    public void send(Object toSend, DeviceInfo deviceInfo, TransformContext cxt) {
    }

}
