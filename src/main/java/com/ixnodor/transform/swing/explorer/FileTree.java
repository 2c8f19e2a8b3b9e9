/*
 * Shows a folder of a FileSystem as a Swing tree. A file's node is complete when it is made. A
 * folder's node holds a placeholder child until it is first expanded, and the will-expand listener
 * then calls load. load lists the folder through the filter, sorts the entries and replaces the
 * children. navigateTo is the only place that builds a new model and sets rootPath, and it then
 * notifies the FileTreeListeners. The lookups by path string, findPath and findNode, serve
 * refresh, selection and drop targets. Renaming goes through the model's valueForPathChanged.
 */
package com.ixnodor.transform.swing.explorer;

import com.ixnodor.transform.io.fs.FilePath;
import com.ixnodor.transform.io.fs.FileSystem;
import com.ixnodor.transform.swing.DetailMessagePane;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The folders and files of a file system as a tree below a root folder. A folder's children are
 * read when it is first expanded, folders first, each group by name, through the explorer's
 * filter. Renaming a node renames its file where the file is local.
 */
public class FileTree extends JTree {

	final FileExplorer fileExplorer;
	FileSystem fs;
	private final ExplorerFileFilter filter = new ExplorerFileFilter();
	private final List listeners = new ArrayList();
	/**
	 * Null until the first successful navigateTo, and findNode returns null while it is.
	 */
	private String rootPath;

	public FileTree(FileExplorer fileExplorer, FileSystem fs, String rootPath) throws IOException {
		this.fileExplorer = fileExplorer;
		this.fs = fs;
		setShowsRootHandles(true);
		setCellRenderer(new FileTreeRenderer());
		// The folder is read just before it opens, so the placeholder never shows, and each folder
		// is read at most once until a refresh.
		addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent event) {
				FileTreeNode node = (FileTreeNode) event.getPath().getLastPathComponent();
				if (!node.loaded) {
					load(node);
				}
			}

			public void treeWillCollapse(TreeExpansionEvent event) {
			}
		});
		// The constructor cannot finish without a valid root, so a bad path fails construction
		// with an IOException.
		if (!navigateTo(rootPath)) {
			throw new IOException("Cannot explore " + rootPath);
		}
	}

	/** A node of the tree; its user object is the FilePath. */
	public static class FileTreeNode extends DefaultMutableTreeNode {
		boolean loaded;
		private final boolean directory;

		public FileTreeNode(FilePath path) throws IOException {
			super(path);
			directory = path.isDirectory();
			if (directory) {
				// a placeholder child, so the node can be expanded before it is read
				add(new DefaultMutableTreeNode());
			} else {
				// File nodes count as loaded so that no code path ever tries to list them.
				loaded = true;
			}
		}

		public FilePath getFilePath() {
			return (FilePath) getUserObject();
		}

		public boolean isLeaf() {
			return !directory;
		}

		public String toString() {
			FilePath path = getFilePath();
			String name = path.getName();
			// A file system root such as "/" has no name, so its absolute path is shown instead.
			return name == null || name.length() == 0 ? path.getAbsolutePath() : name;
		}
	}

	public ExplorerFileFilter getFilter() {
		return filter;
	}

	public FileMonitor getFileMonitor() {
		return fileExplorer == null ? null : fileExplorer.getFileMonitor();
	}

	public void addFileTreeListener(FileTreeListener listener) {
		listeners.add(listener);
	}

	public String getRootPath() {
		return rootPath;
	}

	public void setFileSystem(FileSystem fs) throws IOException {
		this.fs = fs;
		FilePath[] roots = fs.listRoots();
		// Takes the root path that FileExplorer.getMainRootPath picks from the new file system's
		// roots.
		if (!navigateTo(FileExplorer.getMainRootPath(roots))) {
			throw new IOException("Cannot explore the file system");
		}
	}

	/**
	 * Shows the folder as the root of the tree.
	 * @return false if the path is no folder of the file system.
	 */
	public boolean navigateTo(String path) {
		try {
			FilePath filePath = findPath(path);
			if (filePath == null || !filePath.isDirectory()) {
				return false;
			}
			FileTreeNode root = new FileTreeNode(filePath);
			// The model is set before load, so load's nodeStructureChanged goes to the new model.
			setModel(new FileTreeModel(root));
			load(root);
			rootPath = filePath.getAbsolutePath();
			expandPath(new TreePath(root));
			FileTreeEvent event = new FileTreeEvent(this);
			for (int i = 0; i < listeners.size(); i++) {
				((FileTreeListener) listeners.get(i)).rootChanged(event);
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** @return the FilePath of the absolute path, found from the roots down; null if none. */
	FilePath findPath(String path) throws IOException {
		if (path == null) {
			return null;
		}
		FilePath[] roots = fs.listRoots();
		FilePath best = null;
		for (int i = 0; i < roots.length; i++) {
			String root = roots[i].getAbsolutePath();
			// The longest matching root wins. With roots "/" and "/mnt/" and the path "/mnt/data",
			// "/mnt/" is chosen.
			if (path.startsWith(root) && (best == null || root.length() > best.getAbsolutePath().length())) {
				best = roots[i];
			}
		}
		if (best == null) {
			return null;
		}
		FilePath current = best;
		String rest = path.substring(best.getAbsolutePath().length());
		// For root "C:\" and the path "C:\a\b", the rest "a\b" splits into "a" and "b". Empty
		// parts from doubled separators and "." parts are skipped.
		String[] names = rest.split("[/\\\\]");
		// The loop stops once a name is not found, so any missing part gives null.
		for (int i = 0; i < names.length && current != null; i++) {
			if (names[i].length() == 0 || names[i].equals(".")) {
				continue;
			}
			current = child(current, names[i]);
		}
		return current;
	}

	private static FilePath child(FilePath parent, String name) throws IOException {
		FilePath[] children = parent.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			// Names are compared exactly, with case.
			if (children[i].getName().equals(name)) {
				return children[i];
			}
		}
		return null;
	}

	/** Reads the children of the folder's node again. */
	void load(FileTreeNode node) {
		node.removeAllChildren();
		// The node is marked loaded before listing. A folder that fails to list therefore shows
		// empty and is not read again on expansion, only on refresh.
		node.loaded = true;
		try {
			FilePath[] children = node.getFilePath().listFiles();
			if (children != null) {
				List shown = new ArrayList();
				for (int i = 0; i < children.length; i++) {
					if (filter.accept(children[i])) {
						shown.add(new FileTreeNode(children[i]));
					}
				}
				FileTreeNode[] sorted = (FileTreeNode[]) shown.toArray(new FileTreeNode[shown.size()]);
				// Folders come before files, and each group is sorted by displayed name without
				// case. The folders "b" and "a" and the file "A.txt" sort as a, b, A.txt.
				Arrays.sort(sorted, new Comparator() {
					public int compare(Object o1, Object o2) {
						FileTreeNode n1 = (FileTreeNode) o1;
						FileTreeNode n2 = (FileTreeNode) o2;
						if (n1.isLeaf() != n2.isLeaf()) {
							return n1.isLeaf() ? 1 : -1;
						}
						return n1.toString().compareToIgnoreCase(n2.toString());
					}
				});
				for (int i = 0; i < sorted.length; i++) {
					node.add(sorted[i]);
				}
			}
		} catch (IOException e) {
			showError(e);
		}
		// Tells the view that this node's whole subtree was replaced.
		if (getModel() instanceof DefaultTreeModel) {
			((DefaultTreeModel) getModel()).nodeStructureChanged(node);
		}
	}

	/** Reads the whole tree again, keeping the folders that were open. */
	public void refresh() {
		TreePath selection = getSelectionPath();
		// Nodes are rebuilt by navigateTo, so the selection is kept as an absolute path and looked
		// up again. Selecting it opens the folders on the way down.
		String selected = selection == null ? null : getPath(selection).getAbsolutePath();
		navigateTo(rootPath);
		if (selected != null) {
			selectPath(selected, false);
		}
	}

	public void refresh(FileTreeNode node) {
		// File nodes have nothing to read again.
		if (node.getFilePath() != null && !node.isLeaf()) {
			load(node);
			expandPath(new TreePath(node.getPath()));
		}
	}

	/** Reads the folder of the path again, if it is in the tree. */
	public void refresh(String path) {
		// Folders on the way are read if needed, so a path under an unopened folder is still
		// found.
		FileTreeNode node = findNode(path, true);
		if (node != null) {
			refresh(node);
		}
	}

	public boolean selectPath(String pathName) {
		return selectPath(pathName, false);
	}

	/**
	 * Selects the node of the path, opening the folders on the way.
	 * @param expand whether to open the node itself
	 * @return false if the path is not below the root.
	 */
	public boolean selectPath(String pathName, boolean expand) {
		FileTreeNode node = findNode(pathName, true);
		if (node == null) {
			return false;
		}
		TreePath path = new TreePath(node.getPath());
		setSelectionPath(path);
		if (expand) {
			expandPath(path);
		}
		scrollPathToVisible(path);
		return true;
	}

	private FileTreeNode findNode(String pathName, boolean load) {
		if (pathName == null || rootPath == null) {
			return null;
		}
		// The path is normalised through java.io.File, which uses the platform separator and drops
		// a trailing separator, before it is compared with the root's absolute path.
		String path = new File(pathName).getPath();
		FileTreeNode node = (FileTreeNode) getModel().getRoot();
		String current = node.getFilePath().getAbsolutePath();
		if (!path.startsWith(current)) {
			return null;
		}
		String[] names = path.substring(current.length()).split("[/\\\\]");
		for (int i = 0; i < names.length && node != null; i++) {
			if (names[i].length() == 0) {
				continue;
			}
			// An unread folder still holds only the placeholder, so it must be read before its
			// children can be searched.
			if (!node.loaded && load) {
				load(node);
			}
			FileTreeNode found = null;
			for (int c = 0; c < node.getChildCount(); c++) {
				FileTreeNode child = (FileTreeNode) node.getChildAt(c);
				// Names are compared exactly, with case, as in findPath.
				if (child.getFilePath().getName().equals(names[i])) {
					found = child;
					break;
				}
			}
			node = found;
		}
		return node;
	}

	/** @return the FilePath of the node at the end of the tree path. */
	public FilePath getPath(TreePath path) {
		return ((FileTreeNode) path.getLastPathComponent()).getFilePath();
	}

	/** @return the FilePaths of the selected nodes; none if nothing is selected. */
	public FilePath[] getSelectedFiles() {
		TreePath[] paths = getSelectionPaths();
		if (paths == null) {
			// An empty array rather than null, so callers such as the drag source only need to
			// check the length.
			return new FilePath[0];
		}
		FilePath[] files = new FilePath[paths.length];
		for (int i = 0; i < paths.length; i++) {
			files[i] = getPath(paths[i]);
		}
		return files;
	}

	public void showError(Exception e) {
		DetailMessagePane.showDetailErrorMessage(this, e.getMessage(), e);
	}

	/** The model: renaming a node renames its local file. */
	class FileTreeModel extends DefaultTreeModel {
		FileTreeModel(FileTreeNode root) {
			super(root);
		}

		public void valueForPathChanged(TreePath path, Object newValue) {
			FileTreeNode node = (FileTreeNode) path.getLastPathComponent();
			FilePath filePath = node.getFilePath();
			String name = String.valueOf(newValue);
			// An empty or unchanged name is ignored, and the node keeps its FilePath as its user
			// object.
			if (name.length() == 0 || name.equals(filePath.getName())) {
				return;
			}
			try {
				if (!filePath.isLocal()) {
					throw new IOException("Only local files can be renamed: " + filePath.getAbsolutePath());
				}
				File file = new File(filePath.getAbsolutePath());
				// The new name stays in the same parent folder.
				File renamed = new File(file.getParentFile(), name);
				if (!file.renameTo(renamed)) {
					throw new IOException("Cannot rename " + file + " to " + name);
				}
				FileTreeNode parent = (FileTreeNode) node.getParent();
				if (parent != null) {
					// Reading the parent again makes fresh nodes, so the renamed node is found
					// again by its new path. A renamed root is shown again through navigateTo.
					refresh(parent);
					selectPath(renamed.getPath());
				} else {
					navigateTo(renamed.getPath());
				}
			} catch (IOException e) {
				showError(e);
			}
		}
	}

	/** Shows folders and files with the look and feel's icons. */
	static class FileTreeRenderer extends DefaultTreeCellRenderer {
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			// Folder nodes get the open icon while expanded and the closed icon otherwise. File
			// nodes keep the leaf icon that the superclass set.
			if (value instanceof FileTreeNode && !leaf) {
				setIcon(expanded ? getOpenIcon() : getClosedIcon());
			}
			return this;
		}
	}
}
