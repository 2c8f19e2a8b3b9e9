/*
 * Runs a unit of work and passes its lifecycle and progress events on to registered observers. The
 * public run(TaskDisplayer) registers the caller's displayer, marks the task as started and
 * executing, fires a start event, and calls the overridable no-argument run(). It then fires a
 * completion event, even when that call throws. Subclasses report progress through the protected
 * taskDisplayer, which is the private status handler; the handler relays each call to every
 * registered displayer and remembers the last completion counts and the indeterminate flag so that
 * displayers added later catch up. stop() only raises a flag, and the work itself must poll it
 * through isStop().
 */
package com.ixnodor.transform.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AbstractTask implements Task {

    private String taskName;

    private String taskGroup;

    /**
     * Set on the first run and never cleared, so isStarted stays true after completion or failure.
     */
    private boolean started;

    /**
     * Volatile because stop() may be called from another thread while the work polls isStop().
     */
    private volatile boolean stop;

    private volatile boolean executing;

    /**
     * Holds TaskListener and TaskDisplayer objects in one list; each event goes only to the
     * entries of the matching type.
     */
    private TaskStatusHandler statusHandler = new TaskStatusHandler();

    /**
     * Must stay declared below statusHandler: field initializers run in declaration order, so
     * moving it up would leave it null.
     */
    protected TaskDisplayer taskDisplayer = statusHandler;

    public AbstractTask() {
        // The task name stays null here, so toString falls back to Object's identity string.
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
        if (taskName != null) {
            return taskName;
        }
        return super.toString();
    }

    public final Object run(TaskDisplayer taskDisplayer) throws Exception {
        // Because the parameter is a TaskDisplayer, the handler's displayer overload is chosen,
        // and it replays any completion status or indeterminate state already set. The displayer
        // stays registered after run returns.
        statusHandler.addTaskListener(taskDisplayer);

        try {
            executing = true;
            started = true;

            statusHandler.fireTaskStarted();

            return run();
        } finally {
            // Cleared before the completion event so listeners already see isExecuting as false;
            // when run() throws, completion is still fired and the exception then propagates.
            executing = false;
            statusHandler.fireTaskCompleted();
        }

    }

    /**
     * The default body does nothing and yields null; subclasses put the real work here.
     */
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
     * True only after a run has finished without stop() having been called; a task stopped mid-run
     * reports false even after it ends.
     */
    public boolean isCompleted() {
        return started && !executing && !stop;
    }

    public synchronized void stop() {
        stop = true;
        // Wakes any thread waiting on this task's monitor so it can observe the stop flag.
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
        private List listeners;

        /**
         * Last values passed to setCompletionStatus, replayed to displayers added later; a total
         * of 0 means nothing is replayed.
         */
        private int total, completed;

        private boolean indeterminate;

        public TaskStatusHandler() {
            listeners = Collections.synchronizedList(new ArrayList());
        }

        public synchronized void addTaskListener(TaskListener taskListener) {
            listeners.add(taskListener);
        }

        /**
         * Replays stored state so a displayer added mid-run starts in sync, e.g. after
         * setCompletionStatus(10, 4) a new displayer immediately receives (10, 4).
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

        public void setCompletionStatus(int total, int completed) {
            this.total = total;
            this.completed = completed;
            onSetCompletionStatus(total, completed);
        }

        /**
         * Unlike completion status, partial results are not stored, so displayers added later
         * never see earlier ones.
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

        public void setSubtaskStatusMessage(String message) {
            onSetSubtaskStatusMessage(message);
        }

        public void setCompletionMessage(String message) {
            onSetCompletionMessage(message);
        }

        public void setProgressErrorMessage(String message) {
            onSetProgressErrorMessage(message);
        }

        void fireTaskStarted() {
            // Iterating a toArray snapshot lets a listener add or remove listeners during its
            // callback without a ConcurrentModificationException.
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

        private void onSetSubtaskStatusMessage(String message) {
            Object[] objects = listeners.toArray();
            for (int i = 0; i < objects.length; i++) {
                Object object = objects[i];
                if (object instanceof TaskDisplayer) {
                    TaskDisplayer taskDisplayer = (TaskDisplayer) object;
                    taskDisplayer.setSubtaskStatusMessage(message);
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
