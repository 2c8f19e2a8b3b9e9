/*
 * Declares one factory: building the name-column cell renderer for a given data format.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.ui.table.IndentCellRenderer;

public interface  DataFormatTreeView {
    IndentCellRenderer createNameCellRenderer(DataFormat dataFormat);
}
