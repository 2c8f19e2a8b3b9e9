/*
 * Base class for commands that run with configurable output and error writers and an argument
 * list. Each entry point installs writers or a displayer and then calls the subclass's execute().
 * The run path and the two-writer path go through executeImpl, which brackets the call with the
 * executing flag. Hooks such as stop, setOption and setCommand do nothing until a subclass
 * overrides them.
 */
package com.ixnodor.transform.util;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractExecutableCommand implements ExecutableCommand {

    protected String initialDir;

    protected boolean showInformativeMessage = true;

    /**
     * The default writers wrap the standard streams without automatic flushing, so output may stay
     * buffered until it is flushed.
     */
    PrintWriter outputWriter = new PrintWriter(System.out);
    PrintWriter errorWriter = new PrintWriter(System.err);

    private String commandName;

    private boolean executing;

    protected TaskDisplayer taskListener;

    public void setInitialDir(String initialDir) {
        this.initialDir = initialDir;
    }

    public void setOutputWriter(PrintWriter outputWriter) {
        this.outputWriter = outputWriter;
    }

    public void setErrorWriter(PrintWriter errorWriter) {
        this.errorWriter = errorWriter;
    }

    public PrintWriter getOutputWriter() {
        return outputWriter;
    }

    public PrintWriter getErrorWriter() {
        return errorWriter;
    }

    public void setShowInformativeMessage(boolean showInformativeMessage) {
        this.showInformativeMessage = showInformativeMessage;
    }

    /**
     * Calls execute() directly rather than executeImpl, so isExecuting stays false during this
     * path.
     */
    public final int execute(MessageListener listener) {
        this.setErrorWriter(listener.getErrorWriter());
        this.setOutputWriter(listener.getOutputWriter());
        return execute();
    }

    /**
     * Stores the displayer for the subclass to report through, and boxes the exit code into an
     * Integer result.
     */
    public final Object run(TaskDisplayer taskListener) {
        this.taskListener = taskListener;
        int toRet = executeImpl();
        return toRet;
    }

    private int executeImpl() {
        executing = true;
        try {
            return execute();
        } finally {
            // Reset in finally so a thrown exception does not leave the command marked as
            // executing.
            executing = false;
        }
    }

    public final int execute(PrintWriter out, PrintWriter err) {
        this.setErrorWriter(err);
        this.setOutputWriter(out);
        return executeImpl();
    }

    public void setCommand(String command) {
        //Ignore the command name in many cases
    }

    public void addArg(String arg) {
        args.add(arg);
    }

    public void addArgs(String[] arg) {
        args.addAll(Arrays.asList(arg));
    }

    public List getArgs() {
        return args;
    }

    public void stop() {
        //Do nothing. Override if something needs to be stopped
    }

    public boolean isExecuting() {
        return executing;
    }

    public void setOption(String name, String value) {
        //Do nothing. Override this method and process the options if any.
    }

    public int getMaxCommandLineLimit() {
        return Integer.MAX_VALUE;
    }

    protected void showCommandLine(String[] exec) {
        String command = getCommandName();
        PrintWriter out = getOutputWriter();
        out.print(command);
        out.println(ExecUtil.prepareCommandLineDisplayString(exec));
    }

    protected String getCommandName() {
        if (commandName == null) {
            // Without an explicit name, the name is derived from the class name through
            // StringUtils.rightStr with a '.' separator.
            return StringUtils.rightStr(getClass().getName(), ".");
        }

        return commandName;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    /**
     * Initialized at construction like any field initializer, so addArg works even though this
     * field is declared last.
     */
    protected List args = new ArrayList();
}
