package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.swing.ImageUtils;

import javax.swing.Icon;

/**
 * This is the default explorer panel for the designer. Explorer panel displays 
 * the design elements of the designdocument of the current application.
 * 
 */
public class ExplorerPanel extends ExplorerPanelBase implements IExplorerWindow {
    public static final String EXPLORER = "Explorer";

	public ExplorerPanel() {
		super( EXPLORER );
	}
	
	/**
	 * Loads the image again on every call; nothing is cached.
	 */
	public Icon getIcon() {
		return ImageUtils.getImage("/images/copy.gif", this);
	}



}
