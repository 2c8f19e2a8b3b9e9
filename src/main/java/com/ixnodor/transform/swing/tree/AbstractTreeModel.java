/*
 * A base for tree models that keeps TreeModelListeners in an EventListenerList and builds the
 * TreeModelEvents that subclasses fire after they change their data. Subclasses still supply the
 * root, the children, child indexes and leaf tests. Editing through the tree is refused.
 */
package com.ixnodor.transform.swing.tree;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Base of read-only tree models over the program's own objects: it keeps the listeners and
 * tells them of changes; the subclass gives the root and the children.
 */
public abstract class AbstractTreeModel implements TreeModel {

	protected EventListenerList listenerList = new EventListenerList();

	/** The nodes are not edited in the tree, so an edited value is not taken. */
	public void valueForPathChanged(TreePath path, Object newValue) {
		// JTree commits a cell edit by calling this method, so an editable tree on this model
		// throws as soon as an edit is finished.
		throw new UnsupportedOperationException("The nodes of this tree cannot be edited");
	}

	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);
	}

	private TreeModelListener[] listeners() {
		// getListeners returns a new array, so a listener that removes itself while being notified
		// does not disturb the loop.
		return listenerList.getListeners(TreeModelListener.class);
	}

	protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
		// One event object is shared by all listeners.
		TreeModelEvent e = new TreeModelEvent(source, path, childIndices, children);
		TreeModelListener[] listeners = listeners();
		// Listeners are told in reverse order of adding, the last one added first.
		for (int i = listeners.length - 1; i >= 0; i--) {
			listeners[i].treeNodesChanged(e);
		}
	}

	protected void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children) {
		TreeModelEvent e = new TreeModelEvent(source, path, childIndices, children);
		TreeModelListener[] listeners = listeners();
		for (int i = listeners.length - 1; i >= 0; i--) {
			listeners[i].treeNodesInserted(e);
		}
	}

	protected void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children) {
		TreeModelEvent e = new TreeModelEvent(source, path, childIndices, children);
		TreeModelListener[] listeners = listeners();
		for (int i = listeners.length - 1; i >= 0; i--) {
			listeners[i].treeNodesRemoved(e);
		}
	}

	protected void fireTreeStructureChanged(Object source, Object[] path) {
		// An event with only a path tells listeners that everything below the path's last node has
		// been replaced.
		TreeModelEvent e = new TreeModelEvent(source, path);
		TreeModelListener[] listeners = listeners();
		for (int i = listeners.length - 1; i >= 0; i--) {
			listeners[i].treeStructureChanged(e);
		}
	}
}
