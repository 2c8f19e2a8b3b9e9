/*
 * A console that keeps a single process from controller.start() for its whole session. Two
 * StdThread readers copy that process's output and error streams into the document, in the output
 * and error styles. Commands are passed to controller.execute, so results and prompts come back
 * through those readers. start replaces any running process, and dispose ends it.
 */
package com.ixnodor.transform.swing.console;

import java.io.IOException;
import java.io.InputStream;

import javax.swing.SwingUtilities;

public class SingleProcessConsoleImpl extends ConsoleImpl {
    public SingleProcessConsoleImpl(final SingleProcessShellConsoleController controller) {
        super(controller);
        ConsoleTextPane textPane = getTextPane();
        // A null entry is appended after the copy and paste entries of the pane's context menu.
        textPane.addContextAction(null);
    }

    public boolean isStarted() {
        return process != null;
    }

    public void start() {
        // Any earlier process and readers are ended first. Each StdThread starts reading as soon
        // as it is constructed.
        dispose();
        process = controller.start();
        stdout = new StdThread(process.getInputStream(), ConsoleTextPane.OUTPUT_STYLE);
        stderr = new StdThread(process.getErrorStream(), ConsoleTextPane.ERROR_STYLE);
    }

    public void dispose() {
        if (isStarted()) {
            process.stop();
            process = null;
            // Interrupting only sets a flag. A reader notices it after its next read returns and
            // then exits through the IOException caught in run.
            stdout.interrupt();
            stderr.interrupt();
            stdout = null;
            stderr = null;
        }
    }

    public void execute(String command) {
        try {
            append("\n", ConsoleTextPane.OUTPUT_STYLE);
            // After the newline both markers move to the document end, so the next output and
            // typing start there.
            typingLocation = userLimit = outputDocument.getLength();
            if (builtInCommand(command, getUserDir())) {
                showPrompt();
                return;
            }
            controller.execute(command);
        } catch (Exception io) {
            io.printStackTrace();
            error(JExt.getProperty("console.error"));
            displayPrompt();
        }
    }

    public boolean clearWithPrompt() {
        clear();
        showPrompt();
        return true;
    }

    public void displayPrompt() {

    }

    public void showPrompt() {
        try {
            // No prompt is drawn locally: an empty command is sent to the process, and
            // displayPrompt is left empty in this class.
            controller.execute("");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected boolean builtInCommand(String command, String currentDir) {
        // Only an exact, case-sensitive clear or cls is handled locally. Anything else, including
        // the same word with spaces around it, goes to the process.
        if (command.equals("clear") || command.equals("cls")) {
            clear();
            return true;
        }
        return false;
    }


    protected class StdThread extends Thread {

        private InputStream inputStream;
        String style;
        StdThread(InputStream inputStream, String style) {
            super("----thread: stout: jext----");
            this.inputStream = inputStream;
            this.style = style;
            start();
        }

        public void finish() {
            interrupt();
        }

        public void run() {
            try {
                copyStreams(inputStream);
            } catch (IOException io) {
            }
        }

        public void copyStreams(InputStream is) throws IOException {
            byte[] buffer = new byte[2048];
            int read;
            while ((read = is.read(buffer)) != -1) {
                if (Thread.interrupted()) {
                    throw new IOException("Interrupted");
                }
                final String s = new String(buffer, 0, read);
                // Each chunk of up to 2048 bytes is applied on the event dispatch thread, as Swing
                // expects. The markers move with every chunk, so typed input starts after the
                // latest output.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        append(s, style);
                        typingLocation = userLimit = outputDocument.getLength();
                    }
                });
            }
        }
    }

}
