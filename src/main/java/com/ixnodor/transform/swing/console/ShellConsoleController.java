/*
 * Runs each entered command as its own shell process on a new thread. execute returns a
 * ShellConsoleProcess at once, and the command's output and errors are written into pipes that the
 * console reads through getInputStream and getErrorStream. Closing the writers marks the end of
 * output. The directory shown in the prompt is also the directory each command starts in. History
 * is kept in a configuration section when a configuration is given.
 */
package com.ixnodor.transform.swing.console;

import com.ixnodor.transform.util.ExecUtil;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.ISection;
import com.ixnodor.transform.util.ProcessListener;
import com.ixnodor.transform.util.RunProcess;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShellConsoleController implements ConsoleController {
    public static final String SHELL_CONSOLE_HISTORY = "ShellConsole-History";
    IConfiguration config;
    /**
     * Starts as the JVM's working directory. setCurrentDirectory, getUserDirectory and
     * setUserDirectory all use this one field.
     */
    String  currentDirectory = System.getProperty("user.dir");
    /**
     * Chosen once when the controller is built: cmd on Windows, /bin/bash otherwise.
     */
    private String shellCommand = getDefaultCommand();

    public ShellConsoleController(IConfiguration config) {
        this.config = config;
    }

    public String getShellCommand(){
       return shellCommand;
    }

    public void setShellCommand(String shellCommand){
        this.shellCommand = shellCommand;
    }
    public ConsoleProcess start() {
        //no connection needed
        return null;
    }

    public String getPrompt() {
        return currentDirectory+">";
    }

    public void setCurrentDirectory(String currentDirectory){
        this.currentDirectory =currentDirectory;
    }

    /**
     * Returns only the section's values, in the order getValues gives them. With no configuration
     * the list is empty.
     */
    public List getHistory() {
        List history = new ArrayList();
        if (config != null) {
            ISection sec = config.getSection(SHELL_CONSOLE_HISTORY);
            String[] keys = sec.getValues();
            history.addAll(Arrays.asList(keys));
        }
        return history;
    }

    /**
     * Replaces the whole section. Entries are stored as key0, key1 and so on by list position, and
     * getHistory never reads these key names back.
     */
    public void saveHistory(List history) {
        if (config != null) {
            ISection sec = config.getSection(SHELL_CONSOLE_HISTORY);
            sec.removeAllKeys();
            for (int i = 0; i < history.size(); i++) {
                sec.addKeyValue("key" + i, (String) history.get(i));
            }
        }
    }

    public ConsoleProcess execute(final String command) throws Exception {
        final ShellConsoleProcess process = new ShellConsoleProcess();
        Thread th = new Thread() {
            public void run() {
                try {
                    runShellCommand(command, process);
                } catch (Exception e) {
                    // A failure is written to the output pipe, so it shows in the console like
                    // command output.
                    process.outputStream.println("SQLException : " + e.getMessage());
                } finally {
                    // A shell that fails to start sends no end event: its error is only written
                    // out, and the readers see it and end of stream, when the writers are closed.
                    try {
                        process.finished();
                    } catch (IOException ignored) {
                    }
                }
            }
        };
        th.start();
        return process;
    }

    private void runShellCommand(String command,final ShellConsoleProcess process){
        // Windows gives "cmd /C dir"; Linux or macOS run e.g. "/bin/bash -c ls", with the command
        // as one argument; any other OS gets "Start " plus the command, without shellCommand.
        String[] execute = new String[] {"Start " +command};
        if(ExecUtil.isWindows(true)){
            execute = new String[] {shellCommand + " /C "+command};
        }else if(ExecUtil.isLinux()||ExecUtil.isMAC_OSX()){
            execute = new String[] {shellCommand, "-c", command};
        }
        ProcessListener listener = new ProcessListener() {
            public void notifyProcessStart() {

            }

            // Closing the pipes lets the reading side see end of stream. finished also runs again
            // from the finally block in execute, where closing an already closed PrintWriter has
            // no effect.
            public void notifyProcessEnd(int exitCode) {
                try {
                    process.finished();
                } catch (Exception e) {

                }
            }
        };
        // The one-string forms go to the single-command constructor. The three-part Linux and
        // macOS form goes to the array constructor, so the command reaches the shell as one
        // argument.
        RunProcess proc = execute.length == 1
            ? new RunProcess(execute[0], process.outputStream, process.errorOutputStream, listener)
            : new RunProcess(execute, process.outputStream, process.errorOutputStream, listener);
        // The command starts in currentDirectory, and run is invoked on the calling thread, which
        // is the one created in execute.
        proc.setInitialDir(currentDirectory);
        proc.run();
    }


    public void exit() throws Exception {

    }

    public String getWelcomeText() {
        return null;
    }

    public String onHelp(String helpText) {
        return null;
    }

    public String getUserDirectory() {
        return currentDirectory;
    }

    public void setUserDirectory(String newPath) {
        currentDirectory = newPath;
    }

    static String getDefaultCommand() {
        if (ExecUtil.isWindows(true)) {
            return "cmd";
        }
        return "/bin/bash";
    }

    /**
     * Each PrintWriter feeds a PipedInputStream. RunProcess writes into the writers and the
     * console reads the inputs. A piped stream has a small buffer, and writing waits while it is
     * full until the other thread reads.
     */
    class ShellConsoleProcess  implements ConsoleProcess{
        PipedInputStream inputStream;
        PipedInputStream errorStream;
        PrintWriter outputStream;
        PrintWriter errorOutputStream;
        boolean finished = false;

        ShellConsoleProcess() throws IOException {
            inputStream = new PipedInputStream();
            outputStream = new PrintWriter(new PipedOutputStream(inputStream));
            errorStream = new PipedInputStream();
            errorOutputStream = new PrintWriter(new PipedOutputStream(errorStream));
        }

        void finished() throws IOException {
            outputStream.close();
            errorOutputStream.close();
            finished = true;
        }

        public InputStream getInputStream() {
            return inputStream;
        }

        public InputStream getErrorStream() {
            return errorStream;
        }

        /**
         * Returns 0 at once. Completion is seen as end of stream on the pipes, and stop has no
         * effect.
         */
        public int waitFor() {
            return 0;  
        }

        public void stop() {
            
        }
    }
}
