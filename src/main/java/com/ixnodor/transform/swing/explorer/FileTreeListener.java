/*
 * Callbacks a FileTree listener gets when the tree's root or its filter changes.
 */
package com.ixnodor.transform.swing.explorer;

public interface FileTreeListener {
	public void rootChanged(FileTreeEvent e);
	public void filterChanged(FileTreeEvent e);

}
