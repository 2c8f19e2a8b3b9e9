/*
 * Shared constants for choosing how to reach the Appia engine, and the property keys that
 * configure it. launchAppia reads the config-file path under APPIA_CONFIG_FILE and resolves it
 * against "home.directory" when it is relative.
 */
package com.ixnodor.transform.runtime.external.handler.fix.fixutils;

public interface AppiaConstants {

	// Appia Interfaces
	public static final int RMI_INTERFACE = 1;
	public static final int INPROC_INTERFACE = 2;
	public static final int SOCKET_INTERFACE = 3;

	public static final String FIX_HOST = "fix.host";
	public static final String FIX_PORT = "fix.port";
	public static final String FIX_UNIQUE_ID = "fix.uniqueid";
	public static final String FIX_DELIMITER = "fix.delimiter";
	public static final String APPIA_CONFIG_FILE = "appia.config";
	public static final String INTERFACE_TYPE = "appia.interface";
	public static final String SESSIONS = "appia.sessions";
	public static final String SENDER = "fix.sender";
	public static final String TARGET = "fix.target";
	public static final String MESSAGE_TYPE = "message.type";
}
