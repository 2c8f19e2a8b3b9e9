/*
 * Callback contract for reporting a task's progress, either as an indeterminate state or as
 * completed-out-of-total counts, along with partial results and progress, subtask, completion and
 * error messages.
 */
package com.ixnodor.transform.util;

/**
 * Interface to display task progress.
 */
public interface TaskDisplayer {
  void setIndeterminate();

  void setCompletionStatus(int completed, int total);

  void setPartialResult(Object result);

  void setCompletionMessage(String message);

  void setProgressMessage(String str);

  void setSubtaskStatusMessage(String str);

  void setProgressErrorMessage(String msg);

}
