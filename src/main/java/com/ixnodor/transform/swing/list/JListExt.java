/*
 * List that installs a ListFindAction, scrolls the selected row into view, and keeps its preferred
 * width between minimumWidth and maximumWidth. It returns that same size as its minimum and
 * maximum, so layouts keep it fixed.
 */
package com.ixnodor.transform.swing.list;

import java.awt.Dimension;

import javax.swing.JList;

public class JListExt extends JList {
	
	int maximumWidth = 800;
	int minimumWidth = 0;
	public JListExt() {
		ListFindAction listFindAction = new ListFindAction();
		listFindAction.install(this);
	}
	
	public void setSelectedIndex(int index) {
		super.setSelectedIndex(index);
		if (index != -1) {
			// An index of -1 clears the selection, so there is no cell to scroll to.
			scrollRectToVisible(this.getCellBounds(index, index));
		}
	}
	
	public int getMaximumWidth() {
		return maximumWidth;
	}

	public void setMaximumWidth(int maximumWidth) {
		this.maximumWidth = maximumWidth;
	}

	public int getMinimumWidth() {
		return minimumWidth;
	}

	public void setMinimumWidth(int minimumWidth) {
		this.minimumWidth = minimumWidth;
	}

	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		// Clamps width: 1000 becomes 800 by default. The minimum is checked last, so it wins when
		// it is larger than the maximum.
		if (dim.width > maximumWidth) {
			dim.width = maximumWidth;
		}
		if (dim.width < minimumWidth) {
			dim.width = minimumWidth;
		}
		return dim;
	}
	
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
}
