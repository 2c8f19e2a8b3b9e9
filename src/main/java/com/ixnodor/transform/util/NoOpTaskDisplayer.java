/*
 * Lets a Task run with a displayer whose every progress call returns at once.
 */
package com.ixnodor.transform.util;

/**
 * A TaskDisplayer that shows nothing, for tasks run where no progress is displayed.
 */
public class NoOpTaskDisplayer implements TaskDisplayer {

    public void setIndeterminate() {
    }

    /**
     * The counts are ignored, so no range checks on completed or total happen here.
     */
    public void setCompletionStatus(int completed, int total) {
    }

    public void setPartialResult(Object result) {
    }

    public void setCompletionMessage(String message) {
    }

    public void setProgressMessage(String str) {
    }

    public void setSubtaskStatusMessage(String str) {
    }

    public void setProgressErrorMessage(String msg) {
    }
}
