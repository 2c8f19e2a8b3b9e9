/*
 * Exposes a caller-supplied List as a Swing list model and keeps the same list object, so outside
 * changes reach views only after a fire method is called. moveUp and moveDown move one row through
 * ListUtil and then report the whole range as changed.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.util.ListUtil;

import java.util.List;

import javax.swing.AbstractListModel;

public class SimpleListModel extends AbstractListModel
{
    private List listData;

    public SimpleListModel(List listData)
    {
        this.listData = listData;
    }

    public int getSize()
    {
        return listData.size();
    }
    public Object getElementAt(int i)
    {
        return listData.get(i);
    }

    public void moveUp(int index)
    {
        ListUtil.moveRowsUp(listData, new int[] { index });
        fireContentsChanged();
    }
    public void moveDown(int index)
    {
        ListUtil.moveRowsDown(listData, new int[] { index });
        fireContentsChanged();
    }

    public List getList()
    {
        return listData;
    }

    public void fireContentsChanged()
    {
        // Uses size as the upper index, one past the last row, so the event covers every row.
        super.fireContentsChanged(this, 0, listData.size());
    }

    public void fireIntervalAdded(int start, int end)
    {
        super.fireIntervalAdded(this, start, end);
    }
}
