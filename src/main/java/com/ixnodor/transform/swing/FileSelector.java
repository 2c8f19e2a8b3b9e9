/*
 * Records dialog settings in a FileSelectorInfo and shows a file dialog through one of two
 * backends, one built on JFileChooser and one on the AWT FileDialog. The backend is only created
 * inside a show call, by create(), which picks it from the platform, the selection mode and the
 * multi-selection flag. After the dialog closes, the chosen file or files are read back from the
 * shared FileSelectorInfo. getFileFilter, getCurrentDirectory and approveSelection delegate to the
 * backend, so they require a show call first. The static getFileSelector factories fill in the
 * mode, title and filters.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.util.ExecUtil;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

public class FileSelector {
    /**
     * These values equal the matching JFileChooser constants, so the backends can compare or pass
     * them directly as JFileChooser values.
     */
    public static final int OPEN_DIALOG = 0;
    public static final int SAVE_DIALOG = 1;
    public static final int CANCEL_OPTION = 1;
    public static final int APPROVE_OPTION = 0;
    public static final int FILES_ONLY = 0;
    public static final int DIRECTORIES_ONLY = 1;
    public static final int FILES_AND_DIRECTORIES = 2;

    FileSelectorInfo fileSelectorInfo;
    /**
     * Stays null until create() runs from one of the show methods. Each later show call replaces
     * it.
     */
    FileSelectorBase fileSelectorBase;

    protected FileSelector(FileSelectorInfo fileSelectorInfo) {
        this.fileSelectorInfo = fileSelectorInfo;
    }

    /**
     * Get the selected file
     */
    public File getSelectedFile() {
        return fileSelectorInfo.getSelectedFile();
    }

    public File[] getSelectedFiles() {
        return fileSelectorInfo.getSelectedFiles();
    }

    /**
     * A null directory clears the stored directory, and any other File is stored as its absolute
     * path.
     */
    public void setCurrentDirectory(File file) {
        if (file != null) {
            fileSelectorInfo.setCurrentDirectory(file.getAbsolutePath());
        } else {
            fileSelectorInfo.setCurrentDirectory(null);
        }
    }

    public void setCurrentDirectory(String dir) {
        fileSelectorInfo.setCurrentDirectory(dir);
    }

    public void setSelectedFile(File file) {
        fileSelectorInfo.setSelectedFile(file);
    }

    public void setHelpId(String helpId) {
        fileSelectorInfo.setHelpId(helpId);
    }

    public void setMultiSelectionEnabled(boolean b) {
        fileSelectorInfo.setMultiSelectionEnabled(b);
    }

    public void setDialogType(int mode) {
        fileSelectorInfo.setMode(mode);
    }

    public void setDialogTitle(String title) {
        fileSelectorInfo.setTitle(title);
    }

    public void setApproveButtonText(String text) {
        fileSelectorInfo.setApproveButtonText(text);
    }

    public void addChoosableFileFilter(FileFilter filter) {
        fileSelectorInfo.addChoosableFileFilter(filter);
    }

    public void setFileFilter(FileFilter fileFilter) {
        fileSelectorInfo.setDefaultFilter(fileFilter);
    }

    public void setFileSelectionMode(int directoriesOnly) {
        fileSelectorInfo.setFileSelectionMode(directoriesOnly);
    }

    /**
     * Delegates to the backend, so a show call must have created it first. The FileDialog backend
     * inherits the base version, which does nothing.
     */
    public void approveSelection() {
        fileSelectorBase.approveSelection();
    }

    void create() {
        create(false);
    }

    /**
     * Each rule can only force the JFileChooser backend, never switch back. That backend is chosen
     * on Windows or Linux, for multi-selection on a JRE below 1.7, for FILES_AND_DIRECTORIES, and
     * for DIRECTORIES_ONLY outside macOS. Passing true forces it as well. For example, on macOS a
     * DIRECTORIES_ONLY selector built with false gets the FileDialog backend, while
     * FILES_AND_DIRECTORIES still gets JFileChooser.
     */
    void create(boolean fileChooser) {
        if (ExecUtil.isWindows()) {
            fileChooser = true;
        }
        if (ExecUtil.isLinux()) {
            fileChooser = true;
        }
        if (fileSelectorInfo.isMultiSelectionEnabled()) {
            if (!ExecUtil.isJREGreaterThanEqual("1.7")) {
                fileChooser = true;
            }
        }
        if (fileSelectorInfo.getFileSelectionMode() == FILES_AND_DIRECTORIES) {
            fileChooser = true;
        }
        if (fileSelectorInfo.getFileSelectionMode() == DIRECTORIES_ONLY) {
            if (!ExecUtil.isMAC_OSX()) {
                fileChooser = true;
            }
        }
        if (fileChooser) {
            fileSelectorBase = new FileSelectorFileChooserImpl(fileSelectorInfo);
        } else {
            fileSelectorBase = new FileSelectorFileDialogImpl(fileSelectorInfo);
        }
    }

    /**
     * Show the file selector based on mode
     *
     * @return true if the selection was approved, otherwise false
     */
    public boolean show(Component parent) {
        // A new backend is built on every call, so settings changed since the previous show take
        // effect.
        create();
        return fileSelectorBase.show(parent);
    }

    public boolean showOpen(Component parent) {
        fileSelectorInfo.mode = OPEN_DIALOG;
        return show(parent);
    }

    public boolean showSave(Component parent) {
        fileSelectorInfo.mode = SAVE_DIALOG;
        return show(parent);
    }

    /**
     * Show this file selector as an open dialog
     *
     * @param parent the parent component
     * @return one of APPROVE_OPTION or CANCEL_OPTION
     */
    public int showOpenDialog(Component parent) {
        fileSelectorInfo.mode = OPEN_DIALOG;
        create();
        return fileSelectorBase.showOpenDialog(parent);
    }

    public int showOpenDialog(Component parent, boolean isFileChooser) {
        fileSelectorInfo.mode = OPEN_DIALOG;
        create(isFileChooser);
        return fileSelectorBase.showOpenDialog(parent);
    }

    /**
     * Always uses the JFileChooser backend, which is the one that handles the extra bottom
     * component.
     */
    public int showOpenDialog(Component bottomComponent, Component parent) {
        create(true);
        return fileSelectorBase.showOpenDialog(bottomComponent, parent);
    }

    public int showSaveDialog(Component parent) {
        fileSelectorInfo.mode = SAVE_DIALOG;
        create();
        return fileSelectorBase.showSaveDialog(parent);
    }

    public int showSaveDialog(Component parent, boolean isFileChooser) {
        fileSelectorInfo.mode = SAVE_DIALOG;
        create(isFileChooser);
        return fileSelectorBase.showSaveDialog(parent);
    }

    public int showSaveDialog(Component bottomComponent, Component parent) {
        fileSelectorInfo.mode = SAVE_DIALOG;
        create(true);
        return fileSelectorBase.showSaveDialog(bottomComponent, parent);
    }

    public FileFilter getFileFilter() {
        return fileSelectorBase.getFileFilter();
    }

    public static FileSelectorInfo getFileSelectorInfo(int mode,
            String title,
            String[] extensions,
            String defaultExtension) {
        // The first extension's filter becomes the default unless a later extension equals
        // defaultExtension, and the last such match wins. For example, {"xml","xsl"} with "xsl"
        // makes the xsl filter the default, while with null the xml filter stays the default. A
        // null array gives an empty list and a null default.
        List filters = new ArrayList();
        ExtensionFileFilter defaultFilter = null;
        if (extensions != null) {
            for (int i = 0; i < extensions.length; i++) {
                String extension = extensions[i];
                ExtensionFileFilter filter = new ExtensionFileFilter(extension);
                if ((i == 0) || (extension.equals(defaultExtension))) {
                    defaultFilter = filter;
                }
                filters.add(filter);
            }
        }
        return getFileSelectorInfo(mode, title, filters, defaultFilter);
    }

    public static FileSelectorInfo getFileSelectorInfo(int mode, String title, List filters, FileFilter defaultFilter) {
        FileSelectorInfo fileSelector = new FileSelectorInfo();
        fileSelector.setTitle(title);
        fileSelector.setMode(mode);
        fileSelector.setFilters(filters);
        fileSelector.setDefaultFilter(defaultFilter);
        return fileSelector;
    }

    /**
     * Create a file selector in open mode.
     */
    public static FileSelector getFileSelector() {
        // Open mode, an empty title and no filters.
        return getFileSelector(OPEN_DIALOG, "");
    }

    public static FileSelector getFileSelector(File currentDir) {
        FileSelector fileSelector = getFileSelector(OPEN_DIALOG, "");
        fileSelector.setCurrentDirectory(currentDir);
        return fileSelector;
    }

    public static FileSelector getFileSelector(String currentDir) {
        FileSelector fileSelector = getFileSelector(OPEN_DIALOG, "");
        fileSelector.setCurrentDirectory(currentDir);
        return fileSelector;
    }

    /**
     * Create a file selector with mode
     *
     * @param mode OPEN_DIALOG or SAVE_DIALOG
     */
    public static FileSelector getFileSelector(int mode, String title) {
        FileSelectorInfo fileSelectorInfo = getFileSelectorInfo(mode, title, new String[0], null);
        return createFileSelector(fileSelectorInfo);
    }

    public static FileSelector getFileSelector(int mode,
            String title,
            String[] extensions,
            String defaultExtension) {
        FileSelectorInfo fileSelectorInfo = getFileSelectorInfo(mode, title, extensions, defaultExtension);
        return createFileSelector(fileSelectorInfo);
    }

    /**
     * Create a file selector with mode
     *
     * @param mode OPEN_DIALOG or SAVE_DIALOG
     */
    public static FileSelector getFileSelector(int mode, String title, FileFilter defaultFilter) {
        // A null filter yields an empty filter list, so no filter is installed.
        ArrayList arrayList = new ArrayList();
        if (defaultFilter != null) {
            arrayList.add(defaultFilter);
        }
        return getFileSelector(mode, title, arrayList, defaultFilter);
    }

    public static FileSelector getFileSelector(int mode,
            String title,
            List filters,
            FileFilter defaultFilter) {
        FileSelectorInfo fileSelectorInfo = getFileSelectorInfo(mode, title, filters, defaultFilter);
        return createFileSelector(fileSelectorInfo);
    }

    /**
     * Only wraps the info. No backend exists until a show method runs.
     */
    private static FileSelector createFileSelector(FileSelectorInfo fileSelectorInfo) {
        FileSelector fileSelector = new FileSelector(fileSelectorInfo);
        return fileSelector;
    }

    public File getCurrentDirectory() {
        return fileSelectorBase.getCurrentDirectory();
    }
}
