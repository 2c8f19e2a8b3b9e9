/*
 * Header panel of the SWIFT fields format whose add action stays disabled and which reports
 * support for change detection.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.ui.DataFormatUIPanel;

public class SwiftHeaderFormatUIPanel extends DataFormatUIPanel {

        public SwiftHeaderFormatUIPanel(boolean showHiddenColumn)
		{
		   super(showHiddenColumn, false);
		   addAction.setEnabled(false);
		}

		public void setReadOnly(boolean readOnly)
		{
			super.setReadOnly(readOnly);
			// Disabled again after super.setReadOnly, so leaving read-only mode never turns adding
			// back on.
			addAction.setEnabled(false);
		}

		@Override
		 protected boolean supportsChangeDetection()
		 {
		 	return true;
		 }
}
