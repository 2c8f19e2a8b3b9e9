/*
 * Implements a console in a styled text pane. The typed command is the document range from
 * userLimit to typingLocation: output and prompts are appended at the end and move both offsets
 * there, while typing edits stay inside that range. execute either handles a built-in command or
 * passes the command to the controller. For a returned process, showOutput copies its streams on
 * daemon threads through invokeLater, and a waiter thread shows the prompt once both streams have
 * ended. historyIndex and searchPrefix track history browsing and are reset by every execute.
 */
package com.ixnodor.transform.swing.console;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;

/**
 * A console that runs each command through its {@link ConsoleController} and shows the
 * command's output and errors until its streams end, then the prompt again. "clear" and "cls"
 * empty the console, "cd" changes the controller's directory and "help" asks the controller.
 */
public class ConsoleImpl extends AbstractConsole {

	/** Most history entries kept. */
	private static final int HISTORY_SIZE = 100;

	protected ConsoleController controller;

	/** The running command, or null. */
	protected ConsoleProcess process;

	/** The threads copying the running command's output and errors. */
	protected Thread stdout;
	protected Thread stderr;

	/** Start and end of the user's input in the document. */
	protected int userLimit;
	protected int typingLocation;

	protected Document outputDocument;

	private final ConsoleTextPane textPane;

	/**
	 * Index 0 holds the entry historyPrevious shows first, and higher indices are older.
	 */
	private final HistoryModel history = new HistoryModel(HISTORY_SIZE);

	/** -1 while no history entry is shown. */
	private int historyIndex = -1;

	/** The typed text that a backward search completes. */
	private String searchPrefix;

	public ConsoleImpl(ConsoleController controller) {
		this.controller = controller;
		setLayout(new BorderLayout());
		textPane = new ConsoleTextPane(this);
		outputDocument = textPane.getDocument();
		add(new JScrollPane(textPane), BorderLayout.CENTER);
		// Loads the saved history before the first prompt, so it can be recalled at once.
		history.addAll(controller.getHistory());
		String welcome = controller.getWelcomeText();
		if (welcome != null) {
			append(welcome + "\n", ConsoleTextPane.INFO_STYLE);
		}
		displayPrompt();
	}

	public ConsoleTextPane getTextPane() {
		return textPane;
	}

	public ConsoleController getController() {
		return controller;
	}

	/**
	 * Starts the controller's session process, if it has one, and shows its output.
	 */
	public void start() {
		ConsoleProcess sessionProcess = controller.start();
		if (sessionProcess != null) {
			showOutput(sessionProcess);
		}
	}

	/**
	 * Appends text at the end of the document in the named style of the ConsoleTextPane. Safe
	 * to call from any thread.
	 */
	public void append(String text, String style) {
		if (text == null || text.length() == 0) {
			return;
		}
		try {
			AttributeSet attributes = null;
			if (outputDocument instanceof StyledDocument) {
				// Named styles exist only in a styled document; a plain document gets null
				// attributes.
				attributes = ((StyledDocument) outputDocument).getStyle(style);
			}
			outputDocument.insertString(outputDocument.getLength(), text, attributes);
		} catch (BadLocationException e) {
			throw new IllegalStateException(e.getMessage());
		}
		moveCaretToEnd();
	}

	private void moveCaretToEnd() {
		// The caret is moved later on the event thread, after the insertion has taken effect.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				textPane.setCaretPosition(outputDocument.getLength());
			}
		});
	}

	public void error(String message) {
		append(message + "\n", ConsoleTextPane.ERROR_STYLE);
	}

	public void info(String message) {
		append(message + "\n", ConsoleTextPane.INFO_STYLE);
	}

	/** Shows the prompt; the user types after it. */
	public void displayPrompt() {
		String prompt = controller.getPrompt();
		if (prompt != null) {
			append(prompt, ConsoleTextPane.PROMPT_STYLE);
		}
		// Both offsets sit at the end of the document, so the new input range is empty and starts
		// after the prompt.
		typingLocation = userLimit = outputDocument.getLength();
	}

	/** Empties the console. */
	public void clear() {
		try {
			outputDocument.remove(0, outputDocument.getLength());
		} catch (BadLocationException e) {
			throw new IllegalStateException(e.getMessage());
		}
		// No prompt is shown here; execute calls displayPrompt after "clear".
		typingLocation = userLimit = 0;
	}

	public String getUserDir() {
		return controller.getUserDirectory();
	}

	public void execute(String command) {
		// The newline ends the typed line; moving both offsets past it turns the command into
		// fixed output.
		append("\n", ConsoleTextPane.OUTPUT_STYLE);
		typingLocation = userLimit = outputDocument.getLength();
		historyIndex = -1;
		// A new command ends any history browsing or backward search.
		searchPrefix = null;
		command = command.trim();
		if (command.length() == 0) {
			displayPrompt();
			return;
		}
		if (builtInCommand(command, getUserDir())) {
			displayPrompt();
			return;
		}
		try {
			ConsoleProcess commandProcess = controller.execute(command);
			if (commandProcess == null) {
				displayPrompt();
			} else {
				// Recording the process lets stop() reach it and lets the waiter in showOutput
				// tell it is still current.
				process = commandProcess;
				showOutput(commandProcess);
			}
		} catch (Exception e) {
			// Exceptions without a message are shown by their toString.
			error(e.getMessage() != null ? e.getMessage() : e.toString());
			displayPrompt();
		}
	}

	/**
	 * Copies the process's output and errors into the console; the prompt follows once both
	 * streams have ended.
	 */
	private void showOutput(final ConsoleProcess commandProcess) {
		// Each stream gets its own thread, so a full error stream cannot block the output stream.
		final Thread out = new StreamCopier(commandProcess.getInputStream(), ConsoleTextPane.OUTPUT_STYLE);
		final Thread err = new StreamCopier(commandProcess.getErrorStream(), ConsoleTextPane.ERROR_STYLE);
		stdout = out;
		stderr = err;
		out.start();
		err.start();
		Thread waiter = new Thread("console: wait") {
			public void run() {
				try {
					out.join();
					err.join();
				} catch (InterruptedException e) {
					// An interrupted waiter shows no prompt.
					return;
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// The prompt appears only if this is still the current command. Output of
						// the session process from start() never matches, because that process is
						// not stored in process, so its end adds no prompt.
						if (process == commandProcess) {
							process = null;
							displayPrompt();
						}
					}
				});
			}
		};
		// The waiter is a daemon thread, so a process that never ends does not keep the JVM alive.
		waiter.setDaemon(true);
		waiter.start();
	}

	/**
	 * Handles the commands the console runs itself.
	 * @return true if the command was one of them.
	 */
	protected boolean builtInCommand(String command, String currentDir) {
		// Names are matched without regard to case, but paths are taken from the command as typed,
		// so their case is kept.
		String lower = command.toLowerCase();
		if (lower.equals("clear") || lower.equals("cls")) {
			clear();
			return true;
		}
		if (lower.equals("cd")) {
			info(currentDir);
			return true;
		}
		if (lower.startsWith("cd ")) {
			String path = command.substring(3).trim();
			// Surrounding quotes are stripped: cd "My Dir" looks for My Dir.
			if (path.length() > 1 && path.startsWith("\"") && path.endsWith("\"")) {
				path = path.substring(1, path.length() - 1);
			}
			File dir = new File(path);
			if (!dir.isAbsolute()) {
				// Relative paths are resolved against the controller's current directory.
				dir = new File(currentDir, path);
			}
			if (dir.isDirectory()) {
				try {
					controller.setUserDirectory(dir.getCanonicalPath());
				} catch (IOException e) {
					// If the canonical path cannot be computed, the absolute path is used.
					controller.setUserDirectory(dir.getAbsolutePath());
				}
			} else {
				error("No such directory: " + path);
			}
			return true;
		}
		if (lower.equals("help") || lower.startsWith("help ")) {
			// "help" alone asks with an empty topic. If the controller has no help, false is
			// returned and the command is passed to controller.execute.
			String help = controller.onHelp(command.substring(4).trim());
			if (help != null) {
				info(help);
				return true;
			}
		}
		return false;
	}

	public void stop() {
		ConsoleProcess running = process;
		if (running != null) {
			// Only the current command is stopped; the session process from start() is left
			// running.
			running.stop();
		}
	}

	/** Stops the running command and ends the controller's session. */
	public void exit() throws Exception {
		stop();
		controller.exit();
	}

	public void add(String text) {
		if (text == null || text.length() == 0) {
			return;
		}
		// The position is clamped into the input range: with a userLimit of 10 and a
		// typingLocation of 15, a caret at 3 inserts at 10 and a caret at 20 inserts at 15.
		int position = Math.max(userLimit, Math.min(textPane.getCaretPosition(), typingLocation));
		try {
			outputDocument.insertString(position, text, inputStyle());
		} catch (BadLocationException e) {
			throw new IllegalStateException(e.getMessage());
		}
		// The input range grows by the inserted length, so later output is still appended after
		// it.
		typingLocation += text.length();
		textPane.setCaretPosition(position + text.length());
	}

	private AttributeSet inputStyle() {
		if (outputDocument instanceof StyledDocument) {
			return ((StyledDocument) outputDocument).getStyle(ConsoleTextPane.NORMAL_STYLE);
		}
		return null;
	}

	public void deleteChar() {
		int position = textPane.getCaretPosition();
		// Delete works only on a character inside the input range.
		if (position >= userLimit && position < typingLocation) {
			remove(position, 1);
		}
	}

	public void removeChar() {
		int position = textPane.getCaretPosition();
		// Backspace needs the caret past userLimit, so the prompt cannot be deleted.
		if (position > userLimit && position <= typingLocation) {
			remove(position - 1, 1);
		}
	}

	private void remove(int offset, int length) {
		try {
			outputDocument.remove(offset, length);
		} catch (BadLocationException e) {
			throw new IllegalStateException(e.getMessage());
		}
		typingLocation -= length;
	}

	public String getText() {
		try {
			// Out-of-range offsets give an empty command.
			return outputDocument.getText(userLimit, typingLocation - userLimit);
		} catch (BadLocationException e) {
			return "";
		}
	}

	public void setText(String text) {
		try {
			outputDocument.remove(userLimit, typingLocation - userLimit);
			outputDocument.insertString(userLimit, text, inputStyle());
		} catch (BadLocationException e) {
			throw new IllegalStateException(e.getMessage());
		}
		// The caret goes to the end of the new text, as history recall expects.
		typingLocation = userLimit + text.length();
		textPane.setCaretPosition(typingLocation);
	}

	/** Adds the command to the history and saves the history through the controller. */
	public void addHistory(String command) {
		if (command == null || command.trim().length() == 0) {
			return;
		}
		history.addItem(command.trim());
		// The whole history is copied into a new list for the controller.
		List items = new ArrayList();
		for (int i = 0; i < history.getSize(); i++) {
			items.add(history.getItem(i));
		}
		controller.saveHistory(items);
	}

	public void historyPrevious() {
		// With 3 entries, the index goes from -1 to 0, 1 and 2, and a further call beeps.
		if (historyIndex + 1 < history.getSize()) {
			historyIndex++;
			setText(history.getItem(historyIndex));
		} else {
			getToolkit().beep();
		}
	}

	public void historyNext() {
		if (historyIndex > 0) {
			historyIndex--;
			setText(history.getItem(historyIndex));
		} else if (historyIndex == 0) {
			// Stepping past the newest entry leaves history browsing with empty input.
			historyIndex = -1;
			setText("");
		} else {
			getToolkit().beep();
		}
	}

	/**
	 * Each call shows the next older history entry that starts with the text typed before the
	 * first search.
	 */
	public void doBackwardSearch() {
		if (searchPrefix == null) {
			// The prefix is kept for later calls until execute resets it, so repeated calls find
			// ever older matches of the same text.
			searchPrefix = getText();
			historyIndex = -1;
		}
		// The search starts after the entry shown last; a beep means there is no older match.
		for (int i = historyIndex + 1; i < history.getSize(); i++) {
			String item = history.getItem(i);
			if (item.startsWith(searchPrefix)) {
				historyIndex = i;
				setText(item);
				return;
			}
		}
		getToolkit().beep();
	}

	public int getUserLimit() {
		return userLimit;
	}

	public int getTypingLocation() {
		return typingLocation;
	}

	/** Copies one stream of a process into the console in the given style. */
	class StreamCopier extends Thread {
		private final InputStream inputStream;
		private final String style;

		StreamCopier(InputStream inputStream, String style) {
			super("console: " + style);
			this.inputStream = inputStream;
			this.style = style;
			setDaemon(true);
		}

		public void run() {
			// A null stream ends the thread at once, which the waiter counts as the stream having
			// ended.
			if (inputStream == null) {
				return;
			}
			byte[] buffer = new byte[2048];
			try {
				int read;
				while ((read = inputStream.read(buffer)) != -1) {
					// Bytes are decoded with the platform default charset.
					final String text = new String(buffer, 0, read);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							append(text, style);
							// Runs on the event thread after the append, moving the input range
							// behind the new output so later typing follows it.
							typingLocation = userLimit = outputDocument.getLength();
						}
					});
				}
			} catch (IOException e) {
				// the process ended or was stopped
			}
		}
	}
}
