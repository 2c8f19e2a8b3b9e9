package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DesignElementNode;

/**
 * Controls the expansion of explorer tree nodes.
 */
public interface ExplorerTreeExpansionController {
 
	/**
	 * Called with the tree node whose expansion is to be handled.
	 */
	public void expand( DesignElementNode node );

}
