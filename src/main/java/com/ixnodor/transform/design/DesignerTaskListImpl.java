/*
 * Keeps designer tasks in one ordered list and answers queries by filtering it into a new list on
 * each call. Element lookups build a DesignerElementReference for the element and match tasks
 * whose reference is equal, meaning the same root name and relative path rather than the same
 * object. Both setValidationTasks variants first remove the matching validation tasks and then
 * append the given ones.
 */
package com.ixnodor.transform.design;

import java.util.ArrayList;
import java.util.List;

public class DesignerTaskListImpl implements DesignerTaskList {

    public void addTask(DesignerTask task) {
        tasks.add(task);
    }

    public void addTasks(List toAdd) {
        tasks.addAll(toAdd);
    }

    /**
     * removeAll drops every element equal to any entry of toRemove, so duplicates of a removed
     * task are removed as well.
     */
    public void removeTasks(List toRemove) {
        tasks.removeAll(toRemove);
    }

    /**
     * Returns the backing list itself, so changes made by callers alter this task list.
     */
    public List getTasks() {
        return tasks;
    }

    public int getTaskCount() {
        return tasks.size();
    }

    public List getTasks(IDesignElement elm) {
        List elmTasks = new ArrayList();
        DesignerElementReference ref = new DesignerElementReference(elm);
        for (int i = 0; i < tasks.size(); i++) {
            DesignerTask task = (DesignerTask) tasks.get(i);
            if (task.getDesignElementReference().equals(ref)) {
                elmTasks.add(task);
            }
        }
        return elmTasks;
    }

    public List getErrorTasks() {
        List errTasks = new ArrayList();
        for (int i = 0; i < tasks.size(); i++) {
            DesignerTask task = (DesignerTask) tasks.get(i);
            if (task.getType() == DesignerTask.ERROR) {
                errTasks.add(task);
            }
        }
        return errTasks;
    }

    /**
     * Validation tasks are those whose creator equals VALIDATE_TASK. That value is 0, the int
     * default, so tasks whose creator was never set are included.
     */
    public List getValidationTasks() {
        List validateTasks = new ArrayList();
        for (int i = 0; i < tasks.size(); i++) {
            DesignerTask task = (DesignerTask) tasks.get(i);
            if (task.getTaskCreator() == DesignerTask.VALIDATE_TASK) {
                validateTasks.add(task);
            }
        }
        return validateTasks;
    }

    public List getValidationTasks(IDesignElement elm) {
        DesignerElementReference ref = new DesignerElementReference(elm);
        List validateTasks = new ArrayList();
        for (int i = 0; i < tasks.size(); i++) {
            DesignerTask task = (DesignerTask) tasks.get(i);
            if (task.getTaskCreator() == DesignerTask.VALIDATE_TASK &&
                task.getDesignElementReference().equals(ref)) {
                validateTasks.add(task);
            }
        }
        return validateTasks;

    }

    public void setValidationTasks(List tasks) { // replaces the validation tasks with the given tasks.
        removeTasks(getValidationTasks());
        addTasks(tasks);
    }

    public void setValidationTasks(IDesignElement elm, List tasks) {
        removeTasks(getValidationTasks(elm));
        addTasks(tasks);
    }

    public void addValidationTask(IDesignElement elm, List tasks) {
        addTasks(tasks);
    }

    public int getErrorTaskCount() {
        return getErrorTasks().size();
    }

    /**
     * Raw list of DesignerTask objects; every query casts its entries, so any other object added
     * through addTasks fails there with a ClassCastException.
     */
    List tasks = new ArrayList();
}
