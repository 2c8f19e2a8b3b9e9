package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;

import java.awt.Point;

/**
 * To listen for the selection changes in the explorer panel. 
 */
public interface ExplorerSelectionListener {

    /**
     * Selection has changed for the given element.
     * @param elm the newly selected design element.
     */
    public void selectionChanged(IDesignElement elm);
    
    /**
     * Selection is deleted.
     */
    public void selectionDelete();
    
    /**
     * Selection right click of the mouse.
     * @param elm the designelement under the mouse.
     * @param p the point of the mouse.
     */
    public void selectionContextClicked( IDesignElement elm, Point p );

    /**
     * Double click an element.
     * @param elm the designelement under the mouse.
     */
    
    public void doubleClicked( IDesignElement elm );
	
	/**
	 * Multiple selections are done for the tree.
	 */
	public void multiSelection(); 
	
	/**
	 * User pressed enter.
	 * @param elm the designelement under the mouse.
	 */
	
	 public void selectionEnter( IDesignElement elm );
}
