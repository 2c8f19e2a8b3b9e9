/*
 * Defines the backend a console runs commands through: it supplies the session process, the
 * prompt, the history, the working directory and the help texts.
 */
package com.ixnodor.transform.swing.console;

import java.util.List;

/**
 * What a console runs its commands with: a shell, a database connection, and so on.
 */
public interface ConsoleController {

	/**
	 * Called when the console opens.
	 * @return a process whose output is shown for the whole session, or null.
	 */
	ConsoleProcess start();

	/**
	 * The prompt shown before each command, or null for none.
	 */
	String getPrompt();

	/** The saved command history, newest first. */
	List getHistory();

	/**
	 * Receives the whole history after each new command, in the same newest-first order.
	 */
	void saveHistory(List history);

	/**
	 * Runs one command.
	 * @return the process whose streams carry its output, or null if its output comes through
	 * the process returned by start().
	 */
	ConsoleProcess execute(String command) throws Exception;

	/** Called when the console closes. */
	void exit() throws Exception;

	/** Text shown when the console opens, or null. */
	String getWelcomeText();

	/** The help on a topic, or null if there is none. */
	String onHelp(String helpText);

	/**
	 * The directory that relative "cd" paths are resolved against.
	 */
	String getUserDirectory();

	/**
	 * Receives a canonical path when one can be computed, otherwise an absolute one.
	 */
	void setUserDirectory(String newPath);
}
