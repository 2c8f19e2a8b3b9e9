package com.ixnodor.transform.runtime.simple.standard;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.OutputContext;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.OutputProtocol;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.rmi.RemoteException;

import javax.naming.NamingException;

/**
 * Generic class that implements the interface
 * OutputProtocol. It provides methods to create an output device from the
 * TransformContext.
 *
 * @see OutputDevice
 *
 */
public class ContextOutputProtocolSimple implements OutputProtocol {

	LookupContext cxt;
	private static Log log = LogFactory.getLog(ContextOutputProtocolSimple.class);

    /**
     * This constructor initialize to the LookupContext instance say Volante
     * or simple.
     * @exception java.rmi.RemoteException when any remote error occurs
     */
	public ContextOutputProtocolSimple() throws RemoteException {
		// A lookup failure is only logged, so construction still succeeds and cxt stays null.
		try {
			cxt = LookupContextFactory.getLookupContext(ContextOutputProtocolSimple.class);
		}
		catch (NamingException e) {
			log.error(e.getMessage(), e);
		}
	}

    /**
     * Creates an OutputDevice from the device information and
     * Transform Context passed. 
	 * @param deviceInfo device information
	 * @param cxt transform context
     * @return OutputDevice
     * @exception java.rmi.RemoteException when any remote error occurs
     * @exception com.ixnodor.transform.runtime.TransformException when an unexpected error occurs
     */
	public OutputDevice createDevice(DeviceInfo deviceInfo, TransformContext cxt)
		throws RemoteException, TransformException {

		// The cxt parameter here is the transform context and hides the lookup-context field. The
		// device comes from that context's output context.
		OutputContext outputContext = cxt.getOutputContext();
		OutputDevice device = outputContext.createOutputDevice(deviceInfo);

		return device;
	}

    /**
     * Sends the object using the context output device. 
	 * @param toSend object to be send
	 * @param deviceInfo device information
	 * @param cxt transform context
     * @exception java.rmi.RemoteException when any remote error occurs
     * @exception com.ixnodor.transform.runtime.TransformException when an unexpected error occurs
     */
	public void send(Object toSend, DeviceInfo deviceInfo, TransformContext cxt)
		throws RemoteException, TransformException {

		// Each send gets its own device, which is closed right after the single write.
		OutputDevice device = createDevice(deviceInfo, cxt);

		device.write(toSend);
		device.close();
	}

}
