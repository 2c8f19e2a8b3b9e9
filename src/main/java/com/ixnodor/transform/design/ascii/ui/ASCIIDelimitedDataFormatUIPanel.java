/*
 * Data format panel with change detection turned on. Its table view is an
 * ASCIIDelimitedDataFormatTableView tied to the "UIState" state name and the panel's UI state
 * manager.
 */
package com.ixnodor.transform.design.ascii.ui;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;

public class ASCIIDelimitedDataFormatUIPanel extends DataFormatUIPanel {

   public ASCIIDelimitedDataFormatUIPanel() {
      super(false, false);
   }

   protected boolean supportsChangeDetection() {
      return true;
   }

   protected IDataFormatTableView createTableView(DataFormat dataFormat) {
      // Builds a new view for each call, passing the given format, which that view replaces with a
      // default one when null.
      return new ASCIIDelimitedDataFormatTableView(dataFormat, "UIState", getUIStateManager());
   }
}
