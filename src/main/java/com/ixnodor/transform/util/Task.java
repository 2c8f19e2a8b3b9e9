package com.ixnodor.transform.util;

/**
 * A piece of work that runs with a TaskDisplayer for its progress and can be asked to stop.
 */
public interface Task {

    /**
     * Runs the task, reporting progress to the displayer, and returns its result.
     */
    Object run(TaskDisplayer taskDisplayer) throws Exception;

    /**
     * Asks the task to stop.
     */
    void stop();

    /**
     * True while the task runs.
     */
    boolean isExecuting();
}
