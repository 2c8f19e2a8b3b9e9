/*
 * Describes a running command for a console, which reads its output and error streams until they
 * end, then waits for the command or stops it.
 */
package com.ixnodor.transform.swing.console;

import java.io.InputStream;

/**
 * A command running for a console: its output and error streams are shown in the console until
 * they end.
 */
public interface ConsoleProcess {

	InputStream getInputStream();

	InputStream getErrorStream();

	/**
	 * @return the exit code, or an error count.
	 */
	int waitFor();

	void stop();
}
