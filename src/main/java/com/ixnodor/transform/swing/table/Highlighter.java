/*
 * A hook that adjusts a cell's rendered component for a given table row and column.
 */
package com.ixnodor.transform.swing.table;

import java.awt.Component;

import javax.swing.JTable;

public interface Highlighter {

    public void highlight(Component cmp, JTable table, int row, int column);

}
