/*
 * Callback told which DataField became selected.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataField;

public interface DataFieldSelectionListener {
    public void selectionChanged(DataField field);
}
