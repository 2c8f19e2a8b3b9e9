/*
 * Gives the consoles the directory that this Java process was started in.
 */
package com.ixnodor.transform.swing.console;

/**
 * Helpers of the consoles.
 */
public class Utilities {

	/** The working directory of this program, the "user.dir" property. */
	public static String getUserDirectory() {
		return System.getProperty("user.dir");
	}

}
