/*
 * Starts a copy drag from a FileTree. Every recognised gesture takes the tree's current selection,
 * and nothing is dragged when it is empty.
 */
package com.ixnodor.transform.swing.explorer;

import com.ixnodor.transform.io.fs.FilePath;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;

/**
 * Lets the selected files of a file tree be dragged out, e.g. onto the desktop, as a file list.
 */
public class FileTreeDragSource extends DragSourceAdapter implements DragGestureListener {

	private final FileTree tree;

	public FileTreeDragSource(FileTree tree) {
		this.tree = tree;
		// Registers this object as the gesture listener of the tree, for copy actions only.
		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(tree, DnDConstants.ACTION_COPY, this);
	}

	public void dragGestureRecognized(DragGestureEvent dge) {
		FilePath[] files = tree.getSelectedFiles();
		if (files.length == 0) {
			return;
		}
		// The tree's file monitor goes with the files into the FileListTransferable.
		dge.startDrag(DragSource.DefaultCopyDrop, new FileListTransferable(files, tree.getFileMonitor()), this);
	}
}
