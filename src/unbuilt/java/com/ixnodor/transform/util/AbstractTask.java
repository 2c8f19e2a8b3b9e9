/*
 * Runs a unit of work with lifecycle tracking and progress broadcasting. run(TaskDisplayer)
 * registers the caller's displayer, marks the task started and executing, and notifies
 * TaskListener entries. It then calls the overridable run() and, in a finally, clears executing
 * and notifies completion even when run() throws. The nested TaskStatusHandler is both the
 * displayer subclasses report through via taskDisplayer and a fan-out that forwards each report to
 * registered TaskDisplayer entries. It keeps the latest completion counts and the indeterminate
 * flag so displayers added mid-run can catch up.
 */
package com.ixnodor.transform.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AbstractTask implements Task {
    private String taskName;
    private String taskGroup;

    private boolean started;
    /**
     * volatile so a stop() or an isExecuting() call from another thread sees the latest write.
     */
    private volatile boolean stop;
    private volatile boolean executing;
    private TaskStatusHandler statusHandler = new TaskStatusHandler();

    /**
     * Subclasses report progress here. It points at the handler, not at the caller's displayer, so
     * each report reaches every registered displayer.
     */
    protected TaskDisplayer taskDisplayer = statusHandler;

    /**
     * Leaves taskName null, so toString falls back to Object's default.
     */
    public AbstractTask() {
        taskGroup = "Unknown Task Group";
    }

    public AbstractTask(String taskName, String taskGroup) {
        this.taskName = taskName;
        this.taskGroup = taskGroup;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getTaskGroup() {
        return taskGroup;
    }

    public String toString() {
        if(taskName != null)
            return taskName;
        return super.toString();
    }

    /**
     * started is set before listeners hear onTaskStarted, so a listener that queries isStarted
     * sees true. The displayer added here stays registered after the run ends.
     */
    public final Object run(TaskDisplayer taskDisplayer) throws Exception {
        statusHandler.addTaskListener(taskDisplayer);
        try {
            executing = true;
            started = true;
            statusHandler.fireTaskStarted();
            return run();
        } finally {
            executing = false;
            statusHandler.fireTaskCompleted();
        }
    }

    public Object run() throws Exception {
        return null;
    }

    public boolean isStop() {
        return stop;
    }

    public boolean isExecuting() {
        return executing;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * A stopped task never counts as completed, and neither does one not yet run. After a normal
     * run, started is true and executing is false, so this returns true.
     */
    public boolean isCompleted(){
        return started && !executing && !stop;
    }

    /**
     * notifyAll wakes any thread waiting on this task's monitor so it can observe the stop flag.
     */
    public synchronized void stop() {
        stop = true;
        notifyAll();
    }

    public synchronized void addTaskListener(TaskListener taskListener) {
        statusHandler.addTaskListener(taskListener);
    }

    public synchronized void addTaskListener(TaskDisplayer taskListener) {
        statusHandler.addTaskListener(taskListener);
    }

    public void removeTaskListener(TaskDisplayer taskDisplayer) {
        statusHandler.removeTaskListener(taskDisplayer);
    }

    private static class TaskStatusHandler implements TaskDisplayer {


        /**
         * Holds TaskListener and TaskDisplayer objects together. Each broadcast copies the list
         * with toArray and dispatches by instanceof, so an object implementing both interfaces
         * gets both kinds of call. Callbacks may also add or remove listeners without disturbing
         * the loop in progress.
         */
        private List listeners = Collections.synchronizedList(new ArrayList());
        private int total;
        private int completed;
        private boolean indeterminate;

        public synchronized void addTaskListener(TaskListener taskListener) {
            listeners.add(taskListener);
        }

        /**
         * Replays stored state to a displayer that joins late. After setCompletionStatus(10, 4), a
         * new displayer immediately gets setCompletionStatus(10, 4); while total is 0, no counts
         * are replayed.
         */
        public synchronized void addTaskListener(TaskDisplayer taskListener) {
            listeners.add(taskListener);

            if (total > 0) {
                taskListener.setCompletionStatus(total, completed);
            }

            if (indeterminate) {
                taskListener.setIndeterminate();
            }
        }

        public synchronized void removeTaskListener(TaskDisplayer taskListener) {
            listeners.remove(taskListener);
        }

        public void setIndeterminate() {
            indeterminate = true;
            onSetIndeterminate();
        }

        /**
         * Stores the counts before forwarding them, so displayers added later can be brought up to
         * date.
         */
        public void setCompletionStatus(int total, int completed) {
            this.total = total;
            this.completed = completed;
            onSetCompletionStatus(total, completed);
        }

        /**
         * Partial results, like the messages below, are forwarded only and never stored, so
         * displayers added later do not see earlier ones.
         */
        public void setPartialResult(Object result) {
            Object[] objects = listeners.toArray();
            for (int i = 0; i < objects.length; i++) {
                Object object = objects[i];
                if (object instanceof TaskDisplayer) {
                    TaskDisplayer taskDisplayer = (TaskDisplayer) object;
                    taskDisplayer.setPartialResult(result);
                }
            }
        }

        public void setProgressMessage(String message) {
            onSetProgressMessage(message);
        }

        public void setCompletionMessage(String message) {
            onSetCompletionMessage(message);
        }

        public void setProgressErrorMessage(String message) {
            onSetProgressErrorMessage(message);
        }


        /**
         * Only TaskListener entries are told of start and completion; entries that are only
         * TaskDisplayer are skipped.
         */
        void fireTaskStarted() {
            Object[] objects = listeners.toArray();
            for (int i = 0; i < objects.length; i++) {
                Object object = objects[i];
                if (object instanceof TaskListener) {
                    TaskListener taskListener = (TaskListener) object;
                    taskListener.onTaskStarted();
                }
            }
        }

        void fireTaskCompleted() {
            Object[] objects = listeners.toArray();
            for (int i = 0; i < objects.length; i++) {
                Object object = objects[i];
                if (object instanceof TaskListener) {
                    TaskListener taskListener = (TaskListener) object;
                    taskListener.onTaskCompleted();
                }
            }
        }

        private void onSetCompletionStatus(int total, int completed) {
            Object[] objects = listeners.toArray();
            for (int i = 0; i < objects.length; i++) {
                Object object = objects[i];
                if (object instanceof TaskDisplayer) {
                    TaskDisplayer taskDisplayer = (TaskDisplayer) object;
                    taskDisplayer.setCompletionStatus(total, completed);
                }
            }
        }

        private void onSetCompletionMessage(String message) {
            Object[] objects = listeners.toArray();
            for (int i = 0; i < objects.length; i++) {
                Object object = objects[i];
                if (object instanceof TaskDisplayer) {
                    TaskDisplayer taskDisplayer = (TaskDisplayer) object;
                    taskDisplayer.setCompletionMessage(message);
                }
            }
        }

        private void onSetIndeterminate() {
            Object[] objects = listeners.toArray();
            for (int i = 0; i < objects.length; i++) {
                Object object = objects[i];
                if (object instanceof TaskDisplayer) {
                    TaskDisplayer taskDisplayer = (TaskDisplayer) object;
                    taskDisplayer.setIndeterminate();
                }
            }
        }

        private void onSetProgressMessage(String message) {
            Object[] objects = listeners.toArray();
            for (int i = 0; i < objects.length; i++) {
                Object object = objects[i];
                if (object instanceof TaskDisplayer) {
                    TaskDisplayer taskDisplayer = (TaskDisplayer) object;
                    taskDisplayer.setProgressMessage(message);
                }
            }
        }

        private void onSetProgressErrorMessage(String message) {
            Object[] objects = listeners.toArray();
            for (int i = 0; i < objects.length; i++) {
                Object object = objects[i];
                if (object instanceof TaskDisplayer) {
                    TaskDisplayer taskDisplayer = (TaskDisplayer) object;
                    taskDisplayer.setProgressErrorMessage(message);
                }
            }

        }

    }


}
