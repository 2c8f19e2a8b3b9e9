/*
 * Handles drags and drops of file lists. dragEnter and dragOver offer a copy only when the drag
 * carries the Java file-list flavor. drop accepts such a drop, reads the list and calls the
 * subclass once per file with its absolute path, then reports success or failure to the drag
 * source.
 */
package com.ixnodor.transform.swing;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

/**
 * Accepts files dropped from the desktop and hands each one's path to
 * {@link #onFileDropped(String, DropTargetDropEvent)}; other drops are refused.
 */
public abstract class AbstractFileDropListener extends DropTargetAdapter {

	/** Called for each file of a drop, in order. */
	public abstract void onFileDropped(String fileName, DropTargetDropEvent dtde);

	public void dragEnter(DropTargetDragEvent dtde) {
		check(dtde);
	}

	public void dragOver(DropTargetDragEvent dtde) {
		check(dtde);
	}

	private void check(DropTargetDragEvent dtde) {
		if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			dtde.acceptDrag(DnDConstants.ACTION_COPY);
		} else {
			dtde.rejectDrag();
		}
	}

	public void drop(DropTargetDropEvent dtde) {
		if (!dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			dtde.rejectDrop();
			return;
		}
		// The drop is accepted before the transferable's data is read, and the source is always
		// told it was a copy, never a move.
		dtde.acceptDrop(DnDConstants.ACTION_COPY);
		try {
			Transferable transferable = dtde.getTransferable();
			List files = (List) transferable.getTransferData(DataFlavor.javaFileListFlavor);
			for (int i = 0; i < files.size(); i++) {
				onFileDropped(((File) files.get(i)).getAbsolutePath(), dtde);
			}
			dtde.dropComplete(true);
		} catch (Exception e) {
			// An exception from reading the data or from any onFileDropped call stops the loop, so
			// the files before it have already been handled. The drop is then marked failed and
			// the exception goes to DetailMessagePane with no parent component.
			dtde.dropComplete(false);
			DetailMessagePane.showDetailErrorMessage(null, "Cannot open the dropped files.", e);
		}
	}
}
