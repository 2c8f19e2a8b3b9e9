package com.ixnodor.transform.design;

import java.util.List;

/**
 * An interface for a Task List that holds user tasks for the designer
 */
public interface DesignerTaskList {

    public void addTask(DesignerTask task);

    public void addTasks(List toAdd);

    public void removeTasks(List toRemove);

    public List getTasks();

    public int getTaskCount();

    /**
     * Per-element variants select tasks for one element. The element-scoped setValidationTasks
     * should replace only that element's validation tasks.
     */
    public List getTasks(IDesignElement elm);

    public List getErrorTasks();

    /**
     * @return List of ValidationTasks
     */
    public List getValidationTasks();

    public List getValidationTasks(IDesignElement elm);

    public void setValidationTasks(List tasks); // replaces the validation tasks with the given tasks.

    public void setValidationTasks(IDesignElement elm, List tasks);

    public void addValidationTask(IDesignElement elm, List tasks);

    public int getErrorTaskCount();
}
