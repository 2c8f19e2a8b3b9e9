/*
 * Adapts MailOutputProtocolImpl to the EJB environment by overriding only how a mail device
 * factory is built. The JNDI name is resolved to a javax.mail.Session through the lookup context,
 * and the session is wrapped in an EJBMailSource. Every protocol call is forwarded to this one
 * embedded instance.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.OutputProtocol;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.mail.MailOutputDeviceFactory;
import com.ixnodor.transform.runtime.mail.MailOutputProtocolImpl;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.naming.NamingException;

/**
 * Implements the {@link OutputProtocol} interface for sending
 * emails. This implementation looks up the JNDI name specified in
 * the deviceFactoryName of the {@link DeviceInfo} to 
 * find a <code>javax.mail.Session</code> object.
 */
public class EJBMailOutputProtocol implements OutputProtocol {

	/**
	 * The anonymous subclass overrides only factory creation and inherits everything else from
	 * MailOutputProtocolImpl.
	 */
	MailOutputProtocolImpl mailOutputProtocol =
		new MailOutputProtocolImpl() {

		/**
		 * @see com.ixnodor.transform.runtime.mail.MailOutputProtocolImpl#createOutputDeviceFactory(java.lang.String)
		 */
		protected MailOutputDeviceFactory createOutputDeviceFactory(String jndiName) 
		throws NamingException, MessagingException {
			// The factory is given this anonymous implementation as its protocol.
			MailOutputDeviceFactory result = new MailOutputDeviceFactory(jndiName, this);
			// The lookupComponent result is cast straight to Session, so any other object type
			// throws ClassCastException.
			Session session = (Session) LookupContextFactory.getLookupContext().lookupComponent(jndiName);
			// The factory is initialised with the session-backed SMTP helper before it is
			// returned.
			result.init(new EJBMailSource(session));
			return result;
		}

	};
	
	/**
	 * Forwards to the embedded implementation, and a MessagingException from it propagates
	 * unchanged.
	 */
	public void cleanup() throws MessagingException {
		mailOutputProtocol.cleanup();
	}

	/**
	 * @see com.ixnodor.transform.runtime.OutputProtocol#createDevice(com.ixnodor.transform.runtime.DeviceInfo, com.ixnodor.transform.runtime.TransformContext)
	 */
	public OutputDevice createDevice(DeviceInfo deviceInfo, TransformContext txCxt)
		throws TransformException {
		return mailOutputProtocol.createDevice(deviceInfo, txCxt);
	}


	/**
	 * @see com.ixnodor.transform.runtime.OutputProtocol#send(java.lang.Object, com.ixnodor.transform.runtime.DeviceInfo, com.ixnodor.transform.runtime.TransformContext)
	 */
	public void send(Object document, DeviceInfo deviceInfo, TransformContext txCxt) 
	throws TransformException {
		mailOutputProtocol.send(document, deviceInfo, txCxt);
	}

}
