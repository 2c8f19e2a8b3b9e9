/*
 * Runs an output handler that publishes a remote device factory under a lookup name so remote
 * clients can create output devices. init picks the writer factory, either by loading and
 * initializing a class named in the properties or by fetching another handler by name. start wraps
 * that factory in an RMI proxy and binds it, and stop reverses this. Status, counters and times
 * are read from the writer factory.
 */
package com.ixnodor.transform.runtime.external.output.rmi;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.ClientResource;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.handler.HandlerStatus;
import com.ixnodor.transform.runtime.external.handler.OutputDeviceWriterFactory;
import com.ixnodor.transform.runtime.external.handler.OutputHandler;
import com.ixnodor.transform.runtime.external.output.DeviceWriterFactoryAdapter;
import com.ixnodor.transform.runtime.io.RMIOutputDeviceFactoryProxy;

import java.io.IOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

import javax.naming.NamingException;

public class RMIOutputHandler extends OutputHandler {
	String deviceName;
	RMIOutputDeviceFactoryProxy rmiDeviceFactoryWrapper;
	OutputDeviceWriterFactory deviceWriterFactory;
	String deviceWriterClassName;

	public void init(Properties props, CommandProcessorContext cxt) throws InitializationException {
		super.init(props, cxt);
		deviceName = getPropertyNoNull(props, "output.device");		
		// output.writer takes precedence; output.writer.name is read only when it is absent, and
		// init fails with CLNT156 if both are missing.
		deviceWriterClassName = props.getProperty("output.writer");
		if (deviceWriterClassName != null) {
			try {
				Class cls = cxt.loadClass(deviceWriterClassName);
				deviceWriterFactory = createDeviceFactory(cls);
				deviceWriterFactory.setName(getName());
				deviceWriterFactory.setErrorHandler(getErrorHandler());
				// Name and error handler are set before init so the writer factory can use them
				// while it initializes.
				deviceWriterFactory.init(props, cxt);					
			} catch (InitializationException e) {
				// Rethrown as is so errors from the writer's own init keep their message instead
				// of being rewrapped as CLNT155.
				throw e;
			} catch (Exception e) {
				// Covers class loading, instantiation and the cast in createDeviceFactory; for
				// example, a class implementing neither factory type fails the cast and is
				// reported here with its exception class name and message.
				throw InitializationException.createInitializationExceptionFormatted("CLNT155",new Object[]{e.getClass().getName(), e.getMessage()});
			} 
		} else {
			String deviceWriterName = props.getProperty("output.writer.name");
			if (deviceWriterName == null) {
				throw InitializationException.createInitializationExceptionFormatted("CLNT156", "output.writer");
			}
			// A handler found by name is used as the writer factory without being initialized
			// here, and start does not start it either.
			deviceWriterFactory = (OutputDeviceWriterFactory) cxt.getInputOutputHandler(deviceWriterName);
		}
	}
	private OutputDeviceWriterFactory createDeviceFactory(Class cls) throws InstantiationException, IllegalAccessException {
		Object obj = cls.newInstance();
		// Instances of the older output.OutputDeviceWriterFactory type are wrapped in
		// DeviceWriterFactoryAdapter, so the rest of the handler sees only the handler-package
		// interface.
		if (obj instanceof com.ixnodor.transform.runtime.external.output.OutputDeviceWriterFactory) {
			com.ixnodor.transform.runtime.external.output.OutputDeviceWriterFactory oldFactory =(com.ixnodor.transform.runtime.external.output.OutputDeviceWriterFactory) obj;
			return new DeviceWriterFactoryAdapter(oldFactory);
		} 
		return (OutputDeviceWriterFactory) obj;
	}

	public void start() {
		if (deviceWriterClassName != null) {
			deviceWriterFactory.start();
		}
		
		try {			
			// The proxy is built once; stop unexports it with force, so on a restart the same
			// proxy is exported again instead of being replaced.
			if(rmiDeviceFactoryWrapper == null){
				rmiDeviceFactoryWrapper =RMIOutputDeviceFactoryImpl.createDeviceFactory(deviceWriterFactory);				
			}
			else{
				UnicastRemoteObject.exportObject(rmiDeviceFactoryWrapper);
			}
		
			rmiDeviceFactoryWrapper.setStopped(false);

			LookupContext cxt = getLookupContext();
			cxt.rebind(deviceName, rmiDeviceFactoryWrapper);
			setStatus(deviceWriterFactory.getStatus());
			log.info("RMI output handler with JNDI name '" + deviceName + "' started.");
		} catch (NamingException e) {
			TransformException te = ClientResource.createFormatted(TransformException.class, "CLNT105");
			te.setDetail(e);
			onCommunicationError(e);
		} catch (RemoteException e) {
			TransformException te = ClientResource.createFormatted(TransformException.class, "CLNT106");
			te.setDetail(e);
			onCommunicationError(e);

		} catch (IOException e) {
			TransformException te = ClientResource.createFormatted(TransformException.class, "CLNT107");
			te.setDetail(e);
			onCommunicationError(e);
		}

	}

	public void stop() {
		try {
			// The proxy is flagged stopped and its name removed before it is unexported; only then
			// is the writer factory stopped and the status set to STOPPED.
			rmiDeviceFactoryWrapper.setStopped(true);
			LookupContext cxt = getLookupContext();
			cxt.unbind(deviceName);
			// Forced unexport ends the remote object even while calls are in progress; a
			// NoSuchObjectException here skips the remaining steps, so the writer factory is not
			// stopped.
			UnicastRemoteObject.unexportObject(rmiDeviceFactoryWrapper, true);			
			deviceWriterFactory.stop();
			setStatus(HandlerStatus.STOPPED);
			log.info("RMI output handler with JNDI name '" + deviceName + "' stopped.");
		} catch (NamingException e) {
			TransformException te = ClientResource.createFormatted(TransformException.class, "CLNT108");
			te.setDetail(e);
			log.error(e);
		}
		catch (NoSuchObjectException e) {
			e.printStackTrace();
		}
	}
	public HandlerStatus getStatus() {
		// Before init has chosen a writer factory, the handler's own status is reported.
		if (deviceWriterFactory != null) {
			HandlerStatus status = deviceWriterFactory.getStatus();
			return status;
		}
		return super.getStatus();
	}
	public String getStatusMessage() {
		if (deviceWriterFactory != null) {
			return deviceWriterFactory.getStatusMessage();
		}
		return super.getStatusMessage();
	}
	/**
	 * Unlike the status methods, these getters have no null check and need init to have set the
	 * writer factory.
	 */
	public String getHandlerType() {
		return deviceWriterFactory.getHandlerType();
	}
	public long getStartTime() {
		return deviceWriterFactory.getStartTime();
	}
	public long getLastStartTime() {
		return deviceWriterFactory.getLastStartTime();
	}
	public long getLastMessageTime() {
		return deviceWriterFactory.getLastMessageTime();	}
	public long getLastStopTime() {
		return deviceWriterFactory.getLastStopTime();
	}
	public int getMessagesProcessed() {
		return deviceWriterFactory.getMessagesProcessed();
	}
	public int getMessageErrors(){
		return deviceWriterFactory.getMessageErrors();
	}

	private LookupContext getLookupContext() throws NamingException {
		return LookupContextFactory.getLookupContext();
	}

	public OutputDevice createDevice(DeviceInfo info, TransformContext transformContext) throws TransformException {
		return deviceWriterFactory.getOutputWriter(info, transformContext);
	}
}
