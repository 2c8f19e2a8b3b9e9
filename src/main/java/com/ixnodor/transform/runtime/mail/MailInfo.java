/*
 * Holds one mail source's settings in a Properties object that callers read and write by name.
 */
package com.ixnodor.transform.runtime.mail;

import java.io.Serializable;
import java.util.Properties;

/**
 * The settings of one mail source as a server's configuration gives them: "location" names it,
 * and the "mail.*" properties configure the connection.
 */
public class MailInfo implements Serializable {
	private final Properties properties = new Properties();

	public void setProperty(String name, String value) {
		properties.setProperty(name, value);
	}

	public String getProperty(String name) {
		// Null for a name that was never set.
		return properties.getProperty(name);
	}

	/**
	 * The settings themselves, not a copy.
	 */
	public Properties getProperties() {
		return properties;
	}

	public String toString() {
		// Prints "MailInfo" followed by the Properties text, e.g. MailInfo{location=out}.
		return "MailInfo" + properties;
	}
}
