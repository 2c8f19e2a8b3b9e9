/*
 * Accepts drags of java file lists over a component and copies the dropped local files into a
 * folder of a FileTree. Folders are copied recursively. On success the drop is completed and the
 * target folder is read again. Any failure completes the drop as failed and shows the error
 * through the tree.
 */
package com.ixnodor.transform.swing.explorer;

import com.ixnodor.transform.io.fs.FilePath;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Copies files dropped on a component into a folder of a file tree: the folder under the drop
 * point when the component is the tree, else the selected folder, else the root. The folder of
 * a file is the file's parent.
 */
public class FileTreeDropTarget extends DropTargetAdapter {

	private final Component component;
	private final FileTree tree;

	public FileTreeDropTarget(Component component, FileTree tree) {
		this.component = component;
		this.tree = tree;
		// The DropTarget attaches itself to the component and is active at once, copy actions
		// only, with this object as its listener.
		new DropTarget(component, DnDConstants.ACTION_COPY, this, true);
	}

	public void dragOver(DropTargetDragEvent dtde) {
		if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			dtde.acceptDrag(DnDConstants.ACTION_COPY);
		} else {
			dtde.rejectDrag();
		}
	}

	public void drop(DropTargetDropEvent dtde) {
		// Only file lists are taken, the same test that dragOver uses.
		if (!dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			dtde.rejectDrop();
			return;
		}
		dtde.acceptDrop(DnDConstants.ACTION_COPY);
		try {
			FilePath folder = targetFolder(dtde.getLocation());
			List files = (List) dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			for (int i = 0; i < files.size(); i++) {
				copy((File) files.get(i), folder);
			}
			// The drop is reported complete before the folder is read again, so the drag source is
			// not kept waiting on the refresh.
			dtde.dropComplete(true);
			tree.refresh(folder.getAbsolutePath());
		} catch (Exception e) {
			// Files copied before the failure stay where they are.
			dtde.dropComplete(false);
			tree.showError(e);
		}
	}

	private FilePath targetFolder(Point location) throws IOException {
		TreePath path = null;
		if (component == tree) {
			// A point only means a tree row when the drop happened on the tree itself, since the
			// coordinates belong to the component.
			path = tree.getPathForLocation(location.x, location.y);
		}
		if (path == null) {
			path = tree.getSelectionPath();
		}
		if (path == null) {
			path = new TreePath(tree.getModel().getRoot());
		}
		FilePath folder = tree.getPath(path);
		// Dropping onto a file puts the copies in that file's folder.
		return folder.isDirectory() ? folder : folder.getParentFile();
	}

	private static void copy(File src, FilePath folder) throws IOException {
		if (src.isDirectory()) {
			// A folder is made by name in the target, and its children are copied into it
			// recursively.
			FilePath dir = folder.mkDir(src.getName());
			File[] children = src.listFiles();
			for (int i = 0; children != null && i < children.length; i++) {
				copy(children[i], dir);
			}
		} else {
			folder.copyLocalAsChild(src);
		}
	}
}
