/*
 * Panel for one ASCII fixed data format section that turns change detection on and shows its
 * fields in an ASCII fixed table view.
 */
package com.ixnodor.transform.design.asciifixed.ui;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;

public class ASCIIFixedDataFormatUIPanel extends DataFormatUIPanel {

    public ASCIIFixedDataFormatUIPanel() {
        super(false,false);
    }

    protected boolean supportsChangeDetection() {
        return true;
    }

    protected void setDesignElement(IDesignElement designElement) {
        super.setDesignElement(designElement);
    }

    protected IDataFormatTableView createTableView(DataFormat df) {
        // Each new table view gets the view key UIState and this panel's UI state manager.
        return new ASCIIFixedDataFormatTableView(df,"UIState",getUIStateManager());
    }
}
