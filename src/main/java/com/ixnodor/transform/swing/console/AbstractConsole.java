/*
 * Defines the console contract that a ConsoleTextPane drives: the pane passes edits and keys to
 * these methods and uses getUserLimit and getTypingLocation to know which part of the document is
 * editable. Implementations keep user input inside that range and move both offsets when output or
 * a prompt is appended.
 */
package com.ixnodor.transform.swing.console;

import javax.swing.JPanel;

/**
 * The console behind a {@link ConsoleTextPane}: the pane hands every key, paste and drop to it,
 * and the console decides what text goes where. The user types after the prompt, between the
 * user limit and the typing location; all before the user limit is output.
 */
public abstract class AbstractConsole extends JPanel {

	/** Inserts typed or pasted text at the caret. */
	public abstract void add(String text);

	/** Deletes the character after the caret (Delete). */
	public abstract void deleteChar();

	/** Deletes the character before the caret (Backspace). */
	public abstract void removeChar();

	/** @return the command typed so far. */
	public abstract String getText();

	/** Replaces the command typed so far. */
	public abstract void setText(String text);

	/**
	 * Runs the command typed by the user; the implementation decides which commands it handles
	 * itself.
	 */
	public abstract void execute(String command);

	/** Stops the running command. */
	public abstract void stop();

	/**
	 * Shows the prompt and moves the input range to just after it.
	 */
	public abstract void displayPrompt();

	/**
	 * Records an entered command for later recall.
	 */
	public abstract void addHistory(String command);

	/**
	 * Replaces the typed text with the next older history entry.
	 */
	public abstract void historyPrevious();

	/**
	 * Replaces the typed text with the next newer history entry, or with empty text after the
	 * newest.
	 */
	public abstract void historyNext();

	/** Completes the typed text from the newest history entry that starts with it. */
	public abstract void doBackwardSearch();

	/** @return the offset where the user's input starts. */
	public abstract int getUserLimit();

	/** @return the offset where the user's input ends. */
	public abstract int getTypingLocation();
}
