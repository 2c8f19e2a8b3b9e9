/*
 * Runs console commands through real shells and checks what appears in the console's text pane.
 * Output arrives asynchronously, so each test polls the document with waitForText until the
 * expected text shows or the wait runs out. The tests cover one long-lived shell process,
 * per-command shells that keep the directory set by cd, a shell program that cannot start, and the
 * built-in clear, which never reaches the controller.
 */
package com.ixnodor.transform.swing.console;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;

import javax.swing.text.Document;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The console's text pane takes drops, which needs a display: run under Xvfb (xvfb-run).
 */
public class SingleProcessShellConsoleTest {

	/**
	 * Skips every test, rather than failing it, when no display is available.
	 */
	@Before
	public void needsDisplay() {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
	}

	/**
	 * Polls up to 100 times at 100 ms, so about ten seconds at most. It returns the last text read
	 * whether or not that text contains expected. Callers assert on it and pass it as the failure
	 * message, so a timeout shows what the console did print.
	 */
	private static String waitForText(Document doc, String expected) throws Exception {
		String text = "";
		for (int i = 0; i < 100 && text.indexOf(expected) < 0; i++) {
			Thread.sleep(100);
			text = doc.getText(0, doc.getLength());
		}
		return text;
	}

	@Test
	public void commandRunsInTheShellAndItsOutputIsShown() throws Exception {
		SingleProcessShellConsole shellConsole = new SingleProcessShellConsole(null);
		shellConsole.setShellCommand("/bin/sh");
		// onVisible is called before any command is executed, as it would be when the console is
		// shown. dispose in the finally block runs even when an assertion fails.
		shellConsole.onVisible();
		try {
			ConsoleImpl console = shellConsole.getConsole();
			// $((40+2)) is only turned into 42 by a shell, so finding hello-42 shows the command
			// ran in /bin/sh and was not simply echoed back.
			console.execute("echo hello-$((40+2))");
			String text = waitForText(console.getTextPane().getDocument(), "hello-42");
			assertTrue(text, text.indexOf("hello-42") >= 0);

			// ls writes this message to its error stream, so the check shows that error output
			// reaches the console as well.
			console.execute("ls /no-such-dir-here");
			text = waitForText(console.getTextPane().getDocument(), "No such file or directory");
			assertTrue(text, text.indexOf("No such file or directory") >= 0);
		} finally {
			shellConsole.dispose();
		}
	}

	@Test
	public void eachCommandRunsInTheDirectorySetByCd() throws Exception {
		ShellConsole shellConsole = new ShellConsole(null);
		ConsoleImpl console = shellConsole.getConsole();
		console.execute("cd /tmp");
		console.execute("pwd; echo done-$((1+1))");
		String text = waitForText(console.getTextPane().getDocument(), "done-2");
		// The pwd output must come directly before done-2, which shows that the second command ran
		// in /tmp after the separate cd command.
		assertTrue(text, text.indexOf("/tmp\ndone-2") >= 0);
	}

	@Test
	public void aShellThatFailsToStartShowsItsError() throws Exception {
		ShellConsoleController controller = new ShellConsoleController(null);
		controller.setShellCommand("/no-such-shell");
		ConsoleImpl console = new ConsoleImpl(controller);
		console.execute("echo hello");
		String text = waitForText(console.getTextPane().getDocument(), "Error executing");
		assertTrue(text, text.indexOf("Error executing external program '/no-such-shell'") >= 0);
	}

	@Test
	public void clearEmptiesTheConsoleWithoutRunningACommand() throws Exception {
		final StringBuffer executed = new StringBuffer();
		// The controller is overridden to record every command it is asked to execute. An empty
		// record afterwards shows that clear was handled by the console itself.
		ConsoleImpl console = new ConsoleImpl(new ShellConsoleController(null) {
			public ConsoleProcess execute(String command) {
				executed.append(command);
				return null;
			}
		});
		console.append("old output\n", ConsoleTextPane.OUTPUT_STYLE);
		console.execute("clear");
		Document doc = console.getTextPane().getDocument();
		String text = doc.getText(0, doc.getLength());
		assertTrue(text, text.indexOf("old output") < 0);
		assertTrue(executed.toString(), executed.length() == 0);
	}
}
