/*
 * A TableColumn that remembers the first nonzero preferred width it is given, so callers can read
 * that width back after later changes.
 */
package com.ixnodor.transform.swing.table;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class TableColumnExt extends TableColumn {

    /**
     * Zero means no width has been recorded yet.
     */
    private int specifiedPreferredWidth;

    /** Creates a new instance of TableColumnExt */
    public TableColumnExt() {
        super();
    }

    public TableColumnExt(int modelIndex) {
        super(modelIndex);
    }

    public TableColumnExt(int modelIndex, int width) {
        super(modelIndex, width);
    }

    public TableColumnExt(int modelIndex, int width, TableCellRenderer cellRenderer, TableCellEditor cellEditor) {
        super(modelIndex, width, cellRenderer, cellEditor);
    }

    /**
     * Only the first call while the recorded value is 0 sets it. For example, 120 and then 200
     * leaves it at 120, and a call with 0 leaves it free to record later.
     */
    public void setPreferredWidth(int preferredWidth) {
        super.setPreferredWidth(preferredWidth);
        if (specifiedPreferredWidth == 0) {
            specifiedPreferredWidth = preferredWidth;
        }
    }

    public int getSpecifiedPreferredWidth() {
        return specifiedPreferredWidth;
    }

    /**
     * Overwrites any recorded width; setting 0 lets the next setPreferredWidth record again.
     */
    public void setSpecifiedPreferredWidth(int specifiedPreferredWidth) {
        this.specifiedPreferredWidth = specifiedPreferredWidth;
    }
}
