package com.ixnodor.transform.design.change;

import com.ixnodor.transform.design.IDesignElement;

import java.util.List;

/**
 * A mutable collection of DesignerChange items that can be filtered by design element.
 */
public interface DesignerChangeList
{

    public void addChange(DesignerChange task);

    public void addChanges(List tasks);

    public void removeChanges(List tasks);

    // can return no changes
    public List getChanges();

    // zero can be returned
    public int getChangeCount();

    //	 can return zero changes
    public List getChanges(IDesignElement elm);

}
