package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.util.ExecUtil;

public class ComposerUISettings {

	public static int BOTTOM = 3;
	
	/**
	 * Set bottom as the tab placement for formatting tab. 
	 */
	public static int FORMAT_TAB_PLACEMENT;
	
	static{
		// Both branches choose BOTTOM, so placement is the same on every platform.
		if (ExecUtil.isMAC_OSX() || ExecUtil.isMACLookAndFeel()) {
			FORMAT_TAB_PLACEMENT = BOTTOM;
		}else {
			FORMAT_TAB_PLACEMENT = BOTTOM;
		}
	}
}
