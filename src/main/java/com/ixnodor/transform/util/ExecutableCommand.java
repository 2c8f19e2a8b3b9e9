package com.ixnodor.transform.util;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.PrintWriter;

/**
 * A Task that runs a command and reports its output and errors through PrintWriters or a listener.
 */
public interface ExecutableCommand extends Task {

    /**
     * Interface fields are implicitly public static final, so all implementations share this one
     * logger.
     */
    static Log log = LogFactory.getLog("com.ixnodor.transform.util");

    public void setOutputWriter(PrintWriter writer);

    public void setErrorWriter(PrintWriter writer);

    public int execute(PrintWriter outputWriter, PrintWriter errorWriter);

    /**
     * Executes the command.
     * @return the exit evel of the command. This method may return -1 if
     * the exit value could not be retrieved.
     */
    public int execute(MessageListener listener);

    public int execute();

    public Object run(TaskDisplayer displayer);

    /** If the getSupportedTaskDisplayer() returns ProgressIndicatorFactory.STOP
     * then this method is called to stop the task.
     * The method may throw a RuntimeException if the task could not be stopped
     */
    public void stop();
}
