/*
 * Extends BaseTree with one field holding the design element node being dragged, which callers set
 * and read through the accessors; the tree itself does nothing else with it.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DesignElementNode;
import com.ixnodor.transform.swing.tree.BaseTree;

import javax.swing.tree.TreeModel;

public class DragTree extends BaseTree {
	private DesignElementNode dragSelection;

	public DragTree(TreeModel newModel) {
		super(newModel);
	}

	public DesignElementNode getDragSelection() {
		return dragSelection;
	}

	public void setDragSelection(DesignElementNode dragSelection) {
		this.dragSelection = dragSelection;
	}

}
