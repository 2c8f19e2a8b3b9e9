/*
 * Data-format panel whose add action stays disabled, both after construction and after every
 * change of read-only state, and which reports that it supports change detection.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.ui.DataFormatUIPanel;

public class SwiftTrailerFormatUIPanel extends DataFormatUIPanel {

	public SwiftTrailerFormatUIPanel( boolean showHiddenColumn ){
		super(showHiddenColumn,false);
		addAction.setEnabled(false);
	}

	@Override
	public void setReadOnly(boolean isReadOnly) {
		super.setReadOnly(isReadOnly);
		// The parent call may enable the add action again, so it is switched off after the parent
		// runs.
		addAction.setEnabled(false);
		
	}

	@Override
	protected boolean supportsChangeDetection() {
		return true;
	}

}
