/*
 * Base class for output handlers that keeps their configuration, name, type, status and runtime
 * statistics. processMessage builds a DeviceInfo from the context properties and hands the message
 * to send. setStatus records start and stop times as the status changes. A communication error
 * stores the exception, bumps a counter, raises one error event per exception in its chain, and
 * then stops the handler. A successful send resets that counter.
 */
package com.ixnodor.transform.runtime.external.handler;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.RawMessageHandler;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.naming.NamingException;

public abstract class BasicOutputDeviceWriterFactory
	implements OutputDeviceWriterFactory, RawMessageHandler {
	private String handlerType;
	String name;
	private ErrorHandler errorHandler;
	/**
	 * Stays INITIALIZING until setStatus is first called.
	 */
	HandlerStatus status = HandlerStatus.INITIALIZING;

	/**
	 * Time of the first switch to RUNNING; 0 until that happens.
	 */
	private long startTime;
	private long lastStartTime;
	private long lastStopTime;
	private long lastMessageTime;
	private int messagesProcessed;
	private int messageErrors;
	/**
	 * Last communication error; cleared whenever the status changes to anything but ERROR.
	 */
	private Exception communicationError;
	/**
	 * Consecutive communication errors since the last successful send.
	 */
	private int communicationErrorCount;
	private int retryInterval;
	private int maxRetryCount;
	private Properties props;

	public void init(Properties props, CommandProcessorContext cxt)
		throws InitializationException {
		this.props = props;
	}

	/**
	 * Uses get rather than getProperty, so defaults in a parent Properties are not consulted. A
	 * missing key raises an InitializationException that names the key.
	 */
	protected static String getPropertyNoNull(Properties props, String name)
		throws InitializationException {
		String value = (String) props.get(name);
		if (value == null) {
			throw InitializationException.createInitializationExceptionFormatted(
				"CLNT135",
				name);
		}
		return value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Properties getProperties() {
		return props;
	}

	public HandlerStatus getStatus() {
		return status;
	}

	public String getStatusMessage() {
		if (communicationError != null) {
			return communicationError.getMessage();
		}
		return null;
	}

	/**
	 * Example: the first RUNNING at t=1000 sets both startTime and lastStartTime to 1000, and a
	 * later RUNNING at t=5000 moves only lastStartTime. lastStopTime is recorded only when the
	 * handler goes from RUNNING to STOPPED, so stopping from ERROR leaves it unchanged.
	 */
	protected void setStatus(HandlerStatus status) {
		if (status == HandlerStatus.RUNNING) {
			lastStartTime = System.currentTimeMillis();
			if (startTime == 0) {
				startTime = lastStartTime;
			}
		} else if (
			status == HandlerStatus.STOPPED
				&& getStatus() == HandlerStatus.RUNNING) {
			lastStopTime = System.currentTimeMillis();
		}
		if (status != HandlerStatus.ERROR) { // the communication error is only kept in ERROR status
			communicationError = null;
		}
		this.status = status;
	}

	public void setErrorHandler(ErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	public int getMessagesProcessed() {
		return messagesProcessed;
	}

	public int getMessageErrors() {
		return messageErrors;
	}

	public void incrementMessageErrors() {
		messageErrors++;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getLastStartTime() {
		return lastStartTime;
	}

	public long getLastMessageTime() {
		return lastMessageTime;
	}

	public long getLastStopTime() {
		return lastStopTime;
	}

	public String getHandlerType() {
		return handlerType;
	}

	public void setHandlerType(String handlerType) {
		this.handlerType = handlerType;
	}

	/**
	 * Called once per message, before delivery is attempted.
	 */
	protected void onNewMessage() {
		lastMessageTime = System.currentTimeMillis();
		messagesProcessed++;
	}

	public ErrorHandler getErrorHandler() {
		return errorHandler;
	}

	/**
	 * Wraps non-TransformException errors so the error handler always receives a
	 * TransformException chain.
	 */
	protected void onCommunicationError(Exception e) {
		if (e instanceof TransformException) {
			onCommunicationError((TransformException) e);
		} else {
			onCommunicationError(
				new TransformException("Communication error", e));
		}
	}

	/**
	 * Example: the first error raises the count from 0 to 1 and gives each event a retry count of
	 * 0. The loop follows getNextException and raises one event per chained exception, all with
	 * the same retry count. A failing error handler is logged rather than propagated, and the
	 * handler is stopped after every event has been raised.
	 */
	protected void onCommunicationError(TransformException e) {
		communicationError = e;
		communicationErrorCount++;

		while (e != null) {
			try {
				CommunicationErrorEvent event =
					new CommunicationErrorEvent(this, e);
				event.setRetryCount(communicationErrorCount - 1);
				getErrorHandler().onError(event);
			} catch (TransformException e1) {
				log.error(e1);
			}
			e = (TransformException) e.getNextException();
		}

		stop();
	}

	/**
	 * The delay grows linearly with the error count. For example, with an interval of 5000 ms and
	 * 2 errors, the thread sleeps 10000 ms. start is only called if the handler is not RUNNING by
	 * then, and an interrupt ends the thread without a restart.
	 */
	private void scheduleRestart() {
		if (communicationErrorCount < maxRetryCount) {
			Thread th = new Thread() {
				public void run() {
					try {
						Thread.sleep(
							retryInterval * communicationErrorCount);
						if (getStatus() != HandlerStatus.RUNNING) {
							log.info(
								"Attempting to restart "
									+ getDisplayString());
							start();
						}
					} catch (InterruptedException e) {
					}
				}
			};
			th.start();
		}
	}

	/**
	 * Input properties:
	 *  - input.source (optional) name of the source. 
	 *  - encoding (optional) encoding of the message.
	 */
	public Object processMessage(RawMessage message, TransformContext context)
		throws NamingException, RemoteException, TransformException {
		// A null context is allowed; the identifier and encoding then stay null.
		String messageIdentifier = null;
		String encoding = null;
		if (context != null) {
			messageIdentifier = (String) context.getProperty("input.source");
			encoding = (String) context.getProperty("encoding");
		}
		// The device is named after this handler, with the message source as its identifier.
		DeviceInfo deviceInfo =
			new DeviceInfo(this.name, messageIdentifier, null, encoding);

		send(message, deviceInfo, context);

		// Always returns null; the result of delivery is only seen through exceptions and
		// counters.
		return null;
	}

	public String getDisplayString() {
		return "Output [" + getHandlerType() + "]";
	}

	protected void resetCommunicationErrors() {
		communicationErrorCount = 0;
	}
}
