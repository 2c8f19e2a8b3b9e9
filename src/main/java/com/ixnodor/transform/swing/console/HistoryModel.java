/*
 * Holds history newest first. addItem moves an existing entry to the front and drops the oldest
 * one past max, while addAll appends items as given.
 */
package com.ixnodor.transform.swing.console;

import java.util.List;
import java.util.Vector;

public class HistoryModel {

    private int max;

    private Vector data;

    public HistoryModel(int max) {
        this.max = max;
        data = new Vector(max);
    }

    public void addAll(List items) {
        data.addAll(items);
    }

    /**
     * With max 3 and [c, b, a], adding b gives [b, c, a], and adding d drops a.
     */
    public void addItem(String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        int index = data.indexOf(text);
        if (index != -1) {
            data.removeElementAt(index);
        }
        data.insertElementAt(text, 0);
        if (getSize() > max) {
            //remove last items (oldest)
            data.removeElementAt(getSize() - 1);
        }
    }

    public String getItem(int index) {
        return (String) data.elementAt(index);
    }

    public int getSize() {
        return data.size();
    }

    private void addItemToEnd(String item) {
        data.addElement(item);
    }

}
