/*
 * Gives commands a shared frame: output and error writers default to standard out and standard err
 * and can be swapped per call, arguments collect in args, and subclasses supply execute(). run and
 * execute(out, err) go through executeImpl, which raises the executing flag only for the length of
 * the call. execute(MessageListener) calls execute() directly and leaves the flag down.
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
     * PrintWriter built on a stream has no autoflush, so text written here may not appear until
     * someone flushes it.
     */
    PrintWriter outputWriter = new PrintWriter(System.out);

    PrintWriter errorWriter  = new PrintWriter(System.err);

    private String commandName;

    private boolean executing;

    protected TaskDisplayer taskListener; 


    public void setInitialDir(String initialDir) {
        this.initialDir = initialDir;
    }

    public void setErrorWriter(PrintWriter errorWriter) {
        this.errorWriter = errorWriter;
    }

    public void setOutputWriter(PrintWriter outputWriter) {
        this.outputWriter = outputWriter;
    }

    public PrintWriter getOutputWriter() {
        return outputWriter;
    }

    public PrintWriter getErrorWriter() {
        return errorWriter;
    }
    
    public void setShowInformativeMessage(boolean show) {
        showInformativeMessage = show;
    }

    public final int execute(MessageListener listener) {
        setErrorWriter(listener.getErrorWriter());
        setOutputWriter(listener.getOutputWriter());
        return execute();
    }
    
    /**
     * Stores the displayer for subclasses to report through, and boxes execute's int result so a
     * Task-style caller gets an Object back.
     */
    public final Object run(TaskDisplayer taskListener) {
        this.taskListener = taskListener;
        int toRet = executeImpl();
        return new Integer(toRet);        
    }
    
    /**
     * The finally resets executing even when execute throws, so isExecuting does not stay true
     * after a failed run.
     */
    private int executeImpl() {
        executing = true;
        try {
            return execute();
        }
        finally {
            executing = false;
        }
    }
    
    public final int execute(PrintWriter out, PrintWriter err) {
        setErrorWriter(err);
        setOutputWriter(out);
        return executeImpl();
    }
    
    
    public void setCommand(String cmd){
        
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
       
    }
    
    public boolean isExecuting() {
        return executing;
    } 
    
    public void setOption(String option, String value) {
        
    }
    
    /**
     * No limit unless a subclass overrides this.
     */
    public int getMaxCommandLineLimit() {
        return Integer.MAX_VALUE;
    }
    
    /**
     * Prints the command name and then the display string of cmd on the same line; any separator
     * between them has to come from ExecUtil.
     */
    protected void showCommandLine(String[] cmd ) {
        String command = getCommandName();
        PrintWriter out = getOutputWriter();
        out.print(command);
        out.println(ExecUtil.prepareCommandLineDisplayString(cmd));
    }
    
    /**
     * With no name set, falls back to a value derived from the full class name through
     * StringUtils.rightStr.
     */
    protected String getCommandName() {
        if(commandName == null)
            return StringUtils.rightStr(getClass().getName(), ".");
        return commandName;        
    }
    
    public void setCommandName(String cmdName) {
        commandName = cmdName;
    }

    /**
     * Though declared last, this initializer runs at construction, so the list exists before any
     * addArg call.
     */
    protected List args = new ArrayList();

    
    
}
