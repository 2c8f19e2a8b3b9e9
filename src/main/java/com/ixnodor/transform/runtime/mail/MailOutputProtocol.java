/*
 * Defers building a MailOutputProtocolImpl until the first createDevice or send call, then
 * delegates both calls to it, so all callers share its factories and connections. create is
 * synchronized and checks for null, so concurrent first calls build only one instance.
 */
package com.ixnodor.transform.runtime.mail;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.OutputProtocol;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;

public class MailOutputProtocol implements OutputProtocol {
	OutputProtocol mailOutputProtocol; 

	public OutputDevice createDevice(DeviceInfo info, TransformContext cxt) throws RemoteException, TransformException {
		create();
		return mailOutputProtocol.createDevice(info, cxt);
	}

	public void send(Object toSend, DeviceInfo info, TransformContext cxt) throws RemoteException, TransformException {
		create();
		mailOutputProtocol.send(toSend, info, cxt);
	}
	
	private synchronized void create() {
		if (mailOutputProtocol == null) {
			mailOutputProtocol = new MailOutputProtocolImpl();
		}
	}
}
