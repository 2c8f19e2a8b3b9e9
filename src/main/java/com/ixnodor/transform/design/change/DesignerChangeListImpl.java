/*
 * Keeps design changes in one in-memory list and answers per-element queries with a linear scan.
 * getChanges() returns that live list itself, so changes a caller makes to it show up here.
 */
package com.ixnodor.transform.design.change;

import com.ixnodor.transform.design.DesignerElementReference;
import com.ixnodor.transform.design.DesignerTask;
import com.ixnodor.transform.design.IDesignElement;

import java.util.ArrayList;
import java.util.List;

public class DesignerChangeListImpl implements DesignerChangeList
{

    public void addChange(DesignerChange task)
    {
        tasks.add(task);
    }

    public void addChanges(List toAdd)
    {
        tasks.addAll(toAdd);
    }

    public void removeChanges(List toRemove)
    {
        // Uses equals, so every stored entry equal to any entry in toRemove is removed.
        tasks.removeAll(toRemove);
    }

    public List getChanges()
    {
        return tasks;
    }

    // zero can be returned
    public int getChangeCount()
    {
        return tasks.size();
    }

    //	 can return zero changes
    public List getChanges(IDesignElement elm)
    {
        // Builds a new list on each call, so the result is never null and holds matches in stored
        // order; with three entries of which two belong to elm, it holds those two. Matching wraps
        // elm in a new DesignerElementReference per entry and relies on that class's equals.
        List elmTasks = new ArrayList();
        for (int i = 0; i < tasks.size(); i++)
        {
            // Every stored entry must be a DesignerTask, or this cast throws ClassCastException.
            DesignerTask task = (DesignerTask) tasks.get(i);
            if (task
                .getDesignElementReference()
                .equals(new DesignerElementReference(elm)))
            {
                elmTasks.add(task);
            }
        }
        return elmTasks;
    }

    /**
     * Raw, package-private list; the add methods do no checks, so duplicates are kept.
     */
    List tasks = new ArrayList();

}
