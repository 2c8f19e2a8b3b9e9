/*
 * Declares a mail connection's life cycle and its sending. send declares TransformException and
 * IOException as well as MessagingException, so callers must handle all three.
 */
package com.ixnodor.transform.runtime.mail;

import com.ixnodor.transform.runtime.TransformException;

import java.io.IOException;

import javax.mail.MessagingException;

/**
 * A configured mail server connection that output devices send messages through. Servers bind
 * one per mail source under its location.
 */
public interface MailSource {
	public void connect() throws MessagingException;

	public void disconnect() throws MessagingException;

	/**
	 * Drops the connection, whatever its state, and opens a new one.
	 */
	public void reconnect() throws MessagingException;

	/**
	 * Sends one message, built from a RawMessage or text payload.
	 */
	public void send(Object message) throws TransformException, IOException, MessagingException;
}
