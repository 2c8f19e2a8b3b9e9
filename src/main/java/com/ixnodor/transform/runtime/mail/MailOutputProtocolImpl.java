/*
 * Keeps one MailOutputDeviceFactory per device factory name, created on first use from a
 * MailSource component found through the lookup context and connected at once. Each factory is
 * given this object as its protocol. A device created here therefore sends through this object's
 * send when closed, and send finds the factory again and lets it write with retries. Naming and
 * messaging errors become TransformException codes SRT901 and SRT902.
 */
package com.ixnodor.transform.runtime.mail;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.OutputProtocol;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.log.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.mail.MessagingException;
import javax.naming.NamingException;

public class MailOutputProtocolImpl 
implements OutputProtocol {

	/**
	 * Keyed by device factory name and filled in synchronized getFactory.
	 */
	Map factories = new HashMap();
	static Log log = LogFactory.getRuntimeLog("mailbean");
	
	public void cleanup() throws MessagingException {
		for (Iterator iter = factories.values().iterator(); iter.hasNext();) {
			MailOutputDeviceFactory factory = (MailOutputDeviceFactory) iter.next();
			factory.cleanup();
		}
		// Clearing the map makes the next request for a name build and connect a new factory.
		factories.clear();
	}
	
	protected synchronized MailOutputDeviceFactory getFactory(String name) throws NamingException, MessagingException {
		MailOutputDeviceFactory factory = (MailOutputDeviceFactory) factories.get(name);
		// If creation throws, nothing is cached, so the next call for that name tries again.
		if (factory == null) {
			factory = createOutputDeviceFactory(name);
			factories.put(name, factory);
		}
		return factory;
	}
	
	protected MailOutputDeviceFactory createOutputDeviceFactory(String factoryName) throws NamingException, MessagingException {
		MailOutputDeviceFactory factory = new MailOutputDeviceFactory(factoryName, this);
		
		LookupContext lookupContext = LookupContextFactory.getLookupContext();
		MailSource mailSource = (MailSource) lookupContext.lookupComponent(factoryName);
		factory.init(mailSource);
		
		return factory;		
	}	

	public OutputDevice createDevice(DeviceInfo deviceInfo, TransformContext cxt) throws TransformException {
		String deviceFactoryName = deviceInfo.getDeviceFactoryName();
		try {
			MailOutputDeviceFactory factory = getFactory(deviceFactoryName);
			OutputDevice device = factory.createDevice(deviceInfo, cxt);
			return device;
		} catch (NamingException e) {
			TransformException te = TransformException.createFormatted("SRT901", new Object[]{deviceFactoryName});
			te.setDetail(e);
			// Only this path logs the error before throwing; send rethrows without logging.
			log.error(te.getMessage(),e);
			throw te;
		} catch (MessagingException e) {
			TransformException te = TransformException.createFormatted("SRT902", new Object[]{deviceFactoryName});
			te.setDetail(e);
			log.error(te.getMessage(),e);
			throw te;
		}
	}

	public void send(Object data, DeviceInfo deviceInfo, TransformContext cxt) throws TransformException {
		String deviceFactoryName = deviceInfo.getDeviceFactoryName();
		
		try {
			MailOutputDeviceFactory factory = getFactory(deviceFactoryName);
			factory.send(data, deviceInfo, cxt);
		} catch (NamingException e) {
			TransformException te = TransformException.createFormatted("SRT901", new Object[]{deviceFactoryName}); 
			te.setDetail(e);
			throw te;
		} catch (MessagingException e) {
			TransformException te = TransformException.createFormatted("SRT902", new Object[]{deviceFactoryName});
			te.setDetail(e);
			throw te;
		}
	}

	
}
