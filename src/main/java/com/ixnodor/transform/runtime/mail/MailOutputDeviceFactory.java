/*
 * Sends mail for one named mail source, retrying failed sends, and creates MailOutputDevice
 * objects bound to the owning protocol. init must run before write, because sendMessage hands the
 * data to the MailSource that init stores. send reads the message identifier from the DeviceInfo
 * and calls write. It turns naming and messaging errors into TransformException codes SRT901 and
 * SRT902, naming the factory.
 */
package com.ixnodor.transform.runtime.mail;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.OutputDeviceFactory;
import com.ixnodor.transform.runtime.OutputProtocol;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.IOException;

import javax.mail.MessagingException;
import javax.naming.NamingException;

public class MailOutputDeviceFactory implements OutputDeviceFactory {
  protected static Log log = LogFactory.getLog(MailOutputDeviceFactory.class);
	/**
	 * Separate from mailSource; cleanup and reconnect act on this helper only.
	 */
	SMTPHelper smtpHelper = new SMTPHelper();
	public static final int RETRIES = 3;
	private OutputProtocol factoryBean;
	String factoryName;
	MailSource mailSource;
	
	public MailOutputDeviceFactory(String factoryName, OutputProtocol factoryBean) {
		this.factoryName = factoryName;
		this.factoryBean = factoryBean;
	}

	/**
	 * Connects the source at once, so a naming or connection failure surfaces here rather than on
	 * the first send.
	 */
	public void init(MailSource mailSource) throws NamingException, MessagingException {
		this.mailSource = mailSource;				
		mailSource.connect();
	}
	
	/**
	 * The message identifier is not used here; a subclass can override this method to make use of
	 * it.
	 */
	protected void sendMessage(Object value, String messageIdentifier) throws TransformException, IOException, MessagingException {
		mailSource.send(value);
	}
	
	public void write(String messageIdentifier, Object data) throws NamingException, TransformException, MessagingException {
		// Null data fails at once with SRT710, before any send attempt.
		if (data == null) {
			throw TransformException.createFormatted("SRT710");					
		}
		// Makes up to RETRIES (3) attempts. A MessagingException is rethrown on the third attempt;
		// on earlier attempts the helper is disconnected before retrying. An IOException is
		// logged, and the next attempt follows; on the third attempt it is rethrown as a MessagingException.
		for (int i = 0; i < RETRIES; i++) {
			try {
				sendMessage(data, messageIdentifier);
				return;
			} catch (MessagingException e) {
				if (i == RETRIES - 1) {
					throw e;
				}
				cleanup();
			} catch (IOException e) {			
				log.warn(e.getMessage(),e);
				if (i == RETRIES - 1) {
					throw new MessagingException(e.getMessage(), e);
				}
			} 
		}		
	}
	
	void reconnect() throws NamingException, MessagingException {
		smtpHelper.reconnect();
	}

	public OutputDevice createDevice(DeviceInfo deviceInfo, TransformContext cxt) throws TransformException {
		String deviceName = deviceInfo.getDeviceFactoryName();
		if (deviceName == null) {
			// A device needs a factory name; without one SRT711 is thrown.
			throw TransformException.createFormatted("SRT711");
		}
		// Devices get the protocol passed to this factory's constructor, not the factory itself,
		// so their close routes back through that protocol's send.
		return new MailOutputDevice(deviceInfo, factoryBean);
	}

	public void send(Object message, DeviceInfo info, TransformContext cxt) throws TransformException {
		String deviceFactoryName = info.getDeviceFactoryName();
		String messageIdentifier = info.getMessageIdentifier();
		
		try {
			write(messageIdentifier, message);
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
	
	public void cleanup() throws MessagingException {
		smtpHelper.disconnect();
	}
}
