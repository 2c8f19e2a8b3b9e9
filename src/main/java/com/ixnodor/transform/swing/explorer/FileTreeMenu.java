/*
 * Supplies the context menu, double-click opening and Ctrl+C/Ctrl+V bindings for a FileTree. Every
 * action works on the current selection, which getSelectedFile and getSelectedFiles turn from
 * TreePaths into FilePaths through the tree. The popup is rebuilt for each trigger from
 * initDefaultMenus, so folder-only entries follow the current selection. Copy places a
 * FileListTransferable, built with the tree's FileMonitor, on the system clipboard. Paste reads a
 * list of java.io.File objects from the clipboard and copies them, including whole directories,
 * into the selected folder. After any change to the file system, the touched node is refreshed and
 * reselected.
 */
package com.ixnodor.transform.swing.explorer;

import com.ixnodor.transform.io.fs.FilePath;
import com.ixnodor.transform.io.fs.FileSystem;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.GenericDialog;
import com.ixnodor.transform.swing.SwingUtils;

import java.awt.Frame;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

class FileTreeMenu {
    FileTree fileTree;
    FileSystem fs;


    /**
     * Paste, copy and delete are kept as fields so the popup menus and the copy/paste entries in
     * the tree's action map share the same instances.
     */
    ExtendedAction pasteAction = new ExtendedAction("Paste", null) {
        {
            setAccelerator("ctrl V");
        }
        public void actionPerformed(ActionEvent actionEvent) {
            FileTreeMenu.this.paste();
        }
    };

    ExtendedAction copyAction = new ExtendedAction("Copy", null) {
        {
            setAccelerator("ctrl C");
        }
        public void actionPerformed(ActionEvent actionEvent) {
            FileTreeMenu.this.copySelectedFiles();
        }
    };

    ExtendedAction deleteAction = new ExtendedAction("Delete", null) {
        {
            setAccelerator("delete");
        }
        public void actionPerformed(ActionEvent actionEvent) {
            FileTreeMenu.this.delete();
        }
    };

    /**
     * The file system is taken from the tree once. The key bindings go into the tree's default
     * input map, so they act only while the tree has focus.
     */
    FileTreeMenu(FileTree fileTree) {
        this.fileTree = fileTree;
        this.fs = fileTree.fs;
        fileTree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                FileTreeMenu.this.fileTree_mouseClicked(e);
            }
            public void mouseReleased(MouseEvent e) {
                FileTreeMenu.this.fileTree_mouseReleased(e);
            }
            public void mousePressed(MouseEvent e) {
                FileTreeMenu.this.fileTree_mousePressed(e);
            }
        });
        // Putting actions under the names "copy" and "paste" replaces whatever the tree's action
        // map held under those names, so the keys run this class's own copy and paste.
        ActionMap actionMap = fileTree.getActionMap();
        actionMap.put("copy", copyAction);
        actionMap.put("paste", pasteAction);

        InputMap inputMap = fileTree.getInputMap();
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, SwingUtils.CTRL_MASK),
                "copy");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, SwingUtils.CTRL_MASK),
                "paste");
    }

    /**
     * Returns the menu entries in display order, with null marking a separator for
     * createPopupMenu. An IOException from isDirectory leaves selectionIsFolder false. For a plain
     * file this gives Open, Delete, Rename, Copy, Paste and Properties. A folder also gets
     * Refresh, New Folder and New File before Properties, and Explore as Root at the end.
     */
    List initDefaultMenus() {
        FilePath selectedFile = getSelectedFile();
        boolean selectionIsFolder = false;
        try {
            selectionIsFolder = selectedFile != null && selectedFile.isDirectory();
        } catch (IOException e) {
        }
        List actions = new ArrayList();

        actions.add(new ExtendedAction("Open", null) {
            public void actionPerformed(ActionEvent actionEvent) {
                FileTreeMenu.this.openSelectedFiles();
            }
        });

        actions.add(null);
        actions.add(deleteAction);
        actions.add(new ExtendedAction("Rename", null) {
            public void actionPerformed(ActionEvent actionEvent) {
                FileTreeMenu.this.rename();
            }
        });

        actions.add(null);
        actions.add(copyAction);
        actions.add(pasteAction);

        if (selectionIsFolder) {
            actions.add(null);

            actions.add(new ExtendedAction("Refresh", null) {
                public void actionPerformed(ActionEvent actionEvent) {
                    FileTreeMenu.this.refresh();
                }
            });

            actions.add(null);

            actions.add(new ExtendedAction("New Folder", null) {
                public void actionPerformed(ActionEvent actionEvent) {
                    FileTreeMenu.this.newFolder();
                }
            });

            actions.add(new ExtendedAction("New File", null) {
                public void actionPerformed(ActionEvent actionEvent) {
                    FileTreeMenu.this.newFile();
                }
            });

        }
        actions.add(null);
        actions.add(new ExtendedAction("Properties", null) {
            public void actionPerformed(ActionEvent actionEvent) {
                FileTreeMenu.this.showProperties();
            }
        });

        if (selectionIsFolder) {
            actions.add(null);
            actions.add(new ExtendedAction("Explore as Root", null) {
                public void actionPerformed(ActionEvent actionEvent) {
                    try {
                        // The selection is checked again when the action runs, and it acts only on
                        // exactly one selected directory.
                        FilePath[] files = getSelectedFiles();
                        if ((files != null) && (files.length == 1) && (files[0].isDirectory())) {
                            fileTree.navigateTo(files[0].getAbsolutePath());
                        }
                    } catch (IOException e) {
                        showError(e);
                    }
                }
            });
        }

        return actions;
    }

    /**
     * Builds a dialog from the FileProperties.xml layout, loaded from the classpath beside this
     * class, and filled with the file's property map. The dialog's result is not used, and an
     * IOException is only printed.
     */
    private void showProperties() {
        FilePath selectedFile = getSelectedFile();
        if (selectedFile != null) {
            try {
                Map properties = selectedFile.getProperties();
                InputStream is = FileTreeMenu.class.getResourceAsStream("FileProperties.xml");
                Frame frame = (Frame) SwingUtils.getAncestorOfClassInclusive(Frame.class, fileTree);
                GenericDialog searchDialog = new GenericDialog(frame, selectedFile.getName() + " - Properties", is, properties);
                searchDialog.setHelpId("File Properties");
                SwingUtils.setEditable(searchDialog, true);
                if (searchDialog.showDialog()) {
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A cancelled prompt returns null and does nothing. The folder is made under the selected
     * path, which the menu offers only for folders, and the refresh then shows it.
     */
    private void newFolder() {
        String folderName = JOptionPane.showInputDialog(fileTree,
                "Folder Name", "New Folder", JOptionPane.QUESTION_MESSAGE);
        if (folderName != null) {
            try {
                FilePath selectedFile = getSelectedFile();
                selectedFile.mkDir(folderName);
                refresh();
            } catch (IOException e) {
                DetailMessagePane.showDetailErrorMessage(fileTree, "Error creating folder",
                        e);
            }
        }
    }

    /**
     * Makes the child path first and then creates the empty file on the file system; errors go to
     * the same detail dialog as folder creation.
     */
    private void newFile() {
        String fileName = JOptionPane.showInputDialog(fileTree,
                "File Name", "New File", JOptionPane.QUESTION_MESSAGE);
        if (fileName != null) {
            try {
                FilePath selectedFile = getSelectedFile();
                FilePath child        = selectedFile.createChild(fileName);
                child.createNewFile();
                refresh();
            } catch (IOException e) {
                DetailMessagePane.showDetailErrorMessage(fileTree, "Error creating folder", e);
            }
        }
    }

    /**
     * Only starts in-place editing of the selected path; nothing happens when nothing is selected.
     */
    private void rename() {
        TreePath path = fileTree.getSelectionPath();
        if (path != null) {
            fileTree.startEditingAtPath(path);
        }
    }

    private void showError(IOException e) {
        fileTree.showError(e);
    }

    /**
     * Reloads the node at the selected path and then selects that path again, so the selection is
     * kept across the reload.
     */
    private void refresh() {
        TreePath path = fileTree.getSelectionPath();
        if (path != null) {
            refresh(path);
            fileTree.setSelectionPath(path);
        }
    }

    private void refresh(TreePath path) {
        FileTree.FileTreeNode lastPathComponent =
                (FileTree.FileTreeNode) path.getLastPathComponent();
        fileTree.refresh(lastPathComponent);
    }

    /**
     * The parent is taken from the selected path before deleting, because the deleted node itself
     * cannot be refreshed. Files that no longer exist are skipped. The first IOException stops the
     * loop, but the parent is still refreshed and selected.
     */
    private void delete() {
        TreePath selPath = fileTree.getSelectionPath();
        if (selPath != null) {
            FileTree.FileTreeNode fileTreeNode =
                    (FileTree.FileTreeNode) selPath.getLastPathComponent();
            FileTree.FileTreeNode parent = (FileTree.FileTreeNode) fileTreeNode.getParent();
            FilePath[] files = getSelectedFiles();
            if (files != null) {
                // getSelectedFiles returns either null or a non-empty array, so a confirmation is
                // always asked before anything is deleted.
                if (files.length > 0) {
                    int choice = JOptionPane.showConfirmDialog(fileTree,
                            "Do you want to delete the selected files?", "Delete?",
                            JOptionPane.YES_NO_OPTION);
                    if (choice != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
                try {
                    for (int i = 0; i < files.length; i++) {
                        FilePath file = files[i];
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } catch (IOException e) {
                    showError(e);
                }
                if (parent != null) {
                    fileTree.refresh(parent);
                    fileTree.setSelectionPath(new TreePath(parent.getPath()));
                }
            }
        }
    }

    /**
     * Only a double click on a non-directory opens files; for folders the tree's own handling is
     * left to act.
     */
    void fileTree_mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            FilePath selFile = getSelectedFile();
            try {
                if (selFile != null && !selFile.isDirectory()) {
                    openSelectedFiles();
                }
            } catch (IOException e1) {
                showError(e1);
            }
        }
    }

    /**
     * The menu is built fresh on each trigger, so its entries match the selection set by
     * mousePressed.
     */
    void fileTree_mouseReleased(MouseEvent e) {
        if (SwingUtils.isPopupTrigger(e)) {
            JPopupMenu popup;

            popup = createPopupMenu();
            popup.show(e.getComponent(), e.getPoint().x, e.getPoint().y);
        }
    }

    JPopupMenu createPopupMenu() {
        JPopupMenu menu = new JPopupMenu();
        List actions = initDefaultMenus();
        for (int i = 0; i < actions.size(); i++) {
            ExtendedAction extendedAction = (ExtendedAction) actions.get(i);
            if (extendedAction == null) {
                menu.addSeparator();
            } else {
                menu.add(extendedAction.createMenuItem());
            }
        }
        return menu;
    }

    /**
     * A popup press on an unselected row makes that row the only selection. A press on a row
     * already in a multi-selection selects that row, then adds the earlier paths back, so the
     * whole selection survives. A press outside any row (row -1) leaves the selection alone.
     */
    void fileTree_mousePressed(MouseEvent e) {
        if (SwingUtils.isPopupTrigger(e)) {
            Point  p = e.getPoint();
            int    selRow = fileTree.getRowForLocation(p.x, p.y);
            if (selRow != -1) {
                TreePath path = fileTree.getPathForRow(selRow);
                if (fileTree.isPathSelected(path)) {
                    TreePath[] existingPaths = fileTree.getSelectionPaths();
                    if (existingPaths != null) {
                        if (existingPaths.length > 1) {
                            fileTree.setSelectionPath(path);
                            fileTree.addSelectionPaths(existingPaths);
                        }
                    }
                } else {
                    fileTree.setSelectionPath(path);
                }
            }
            if (selRow != -1) {
                TreePath path = fileTree.getPathForRow(selRow);
                path.getLastPathComponent();
            }
        }
    }


    /**
     * Does nothing when nothing is selected. Passing null as the owner means no callback when
     * other content later replaces the clipboard.
     */
    void copySelectedFiles() {
        FilePath[]    files;
        files = getSelectedFiles();
        if (files != null) {
            FileListTransferable fileListTransferable = new FileListTransferable(files, getFileMonitor());
            Clipboard            clipboard;

            clipboard = fileTree.getToolkit().getSystemClipboard();
            clipboard.setContents(fileListTransferable, null);
        }
    }

    private FileMonitor getFileMonitor() {
        return fileTree.getFileMonitor();
    }

    /**
     * Only the java file-list flavor is accepted, so only local java.io.File objects are pasted.
     * When a plain file is selected its parent folder becomes the target. Afterwards the target
     * folder is refreshed and selected.
     */
    void paste() {
        FilePath     destPath = getSelectedFile();
        Clipboard    clipboard;
        Transferable content;
        clipboard = fileTree.getToolkit().getSystemClipboard();
        content = clipboard.getContents(this);
        if (destPath != null && content.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            try {
                if (!destPath.isDirectory()) {
                    destPath = destPath.getParentFile();
                }
                List files = (List)content.getTransferData(DataFlavor.javaFileListFlavor);
                if (files != null) {
                    copyFiles(files, destPath, true);
                }
                String path = destPath.getPath();
                fileTree.refresh(path);
                fileTree.selectPath(path, true);
            } catch (UnsupportedFlavorException e) {
                DetailMessagePane.showDetailErrorMessage(
                        fileTree, "Error copying files ", e);
            } catch (IOException e) {
                DetailMessagePane.showDetailErrorMessage(
                        fileTree, "Error copying files ", e);
            }

        }
    }

    /**
     * A source directory becomes a same-named subfolder of destPath and is filled through
     * copyDirectory; each plain file is copied in as a child. For example, pasting a local folder
     * a holding b.txt into x creates x/a and then x/a/b.txt. With recurse false only empty folders
     * would be created. The first IOException aborts the remaining entries.
     */
    private void copyFiles(List files, FilePath destPath, boolean recurse) throws IOException {
        for (int i = 0; i < files.size(); i++) {
            File src = (File)files.get(i);
            if (src.isDirectory()) {
                FilePath subDir = destPath.mkDir(src.getName());
                if (recurse) {
                    copyDirectory(src, subDir, true);
                }
            } else {
                destPath.copyLocalAsChild(src);
            }
        }
    }

    /**
     * Lists the local directory and passes its entries back to copyFiles, which gives the mutual
     * recursion down the source tree.
     */
    private void copyDirectory(File src, FilePath subDir, boolean recurse) throws IOException {
        File[] files = src.listFiles();
        copyFiles(Arrays.asList(files), subDir, recurse);
    }

    /**
     * The wait cursor is cleared in finally, even if opening throws. An IOException on one file is
     * reported and the loop goes on to the next file.
     */
    void openSelectedFiles() {
        SwingUtils.showWaitCursor(fileTree, true);
        try {
            FilePath[] files = getSelectedFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    FilePath file = files[i];
                    try {
                        if (file.exists()) {
                            openFile(file);
                        }
                    } catch (IOException e) {
                        showError(e);
                    }
                }
            }
        } finally {
            SwingUtils.showWaitCursor(fileTree, false);
        }
    }

    private void openFile(FilePath path) {
        this.fileTree.fileExplorer.openFile(path);
    }

    /**
     * JTree.getSelectionPath gives the first selected path, so with several rows selected only
     * that one is used; null means no selection.
     */
    FilePath getSelectedFile() {
        TreePath path = fileTree.getSelectionPath();
        if (path != null) {
            return fileTree.getPath(path);
        } else {
            return null;
        }
    }

    /**
     * Returns null rather than an empty array when nothing is selected; the order follows
     * getSelectionPaths.
     */
    FilePath[] getSelectedFiles() {
        TreePath[] paths = fileTree.getSelectionPaths();
        if (paths != null && paths.length > 0) {
            FilePath[] selFiles = new FilePath[paths.length];
            for (int i = 0; i < paths.length; i++) {
                selFiles[i] = fileTree.getPath(paths[i]);
            }
            return selFiles;
        } else {
            return null;
        }
    }


}
