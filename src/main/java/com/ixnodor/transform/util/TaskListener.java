/*
 * Receives the start and the completion of a task; no result or error is passed.
 */
package com.ixnodor.transform.util;

/**
 * Hears when a task starts and when it ends.
 */
public interface TaskListener {

    void onTaskStarted();

    void onTaskCompleted();
}
