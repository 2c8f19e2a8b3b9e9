/*
 * Shows the platform's AWT FileDialog for the shared FileSelectorInfo. It maps the mode to LOAD or
 * SAVE and applies the directory, preselected file and filters. Multi-selection goes through
 * reflection, and directory picking on macOS goes through a system property. Because the modal
 * dialog blocks in setVisible, show reads the result directly afterwards: a null file name means
 * cancel, and otherwise the directory and name become the selected file in the info. The nested
 * FilenameFilter classes adapt Swing FileFilters, or plain extension lists, to the filter
 * interface FileDialog uses.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.util.ExecUtil;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class FileSelectorFileDialogImpl extends FileSelectorBase {
    FileDialog fileDialog;

    public FileSelectorFileDialogImpl(FileSelectorInfo fileSelectorInfo ) {
        super(fileSelectorInfo);
    }

    @Override
    public boolean show(Component parent) {
        fileDialog = getFileDialog(parent);
        // setVisible blocks until the modal dialog closes.
        fileDialog.setVisible(true);

        String fileStr = fileDialog.getFile();
        // The macOS directory property is reset right after the dialog closes, before the cancel
        // check, so it is cleared for both outcomes.
        enableMacDirectorySelection(false);
        if (fileStr == null) {
            return false;
        }
        String directory = fileDialog.getDirectory();
        fileSelectorInfo.setSelectedFile(new File(directory, fileStr));

        if(fileSelectorInfo.isMultiSelectionEnabled()) {
            fileSelectorInfo.setSelectedFiles(getMultiFiles(fileDialog));
        }
        return true;
    }

    @Override
    public FileFilter getFileFilter() {
        // This backend has no Swing FileFilter to report, so it always returns null.
        return null;
    }

    @Override
    public File getCurrentDirectory() {
        // Reads the directory of the last dialog shown, so show must have run first.
        return new File(fileDialog.getDirectory());
    }
    /**
     * Get a FileDialog for the appropriate {@link com.ixnodor.transform.swing.FileSelectorInfo}
     * @param parent the parent component
     */
    private FileDialog getFileDialog(Component parent) {

        // OPEN_DIALOG maps to LOAD, and every other mode maps to SAVE.
        int mode = (fileSelectorInfo.getMode() == JFileChooser.OPEN_DIALOG) ? FileDialog.LOAD : FileDialog.SAVE;

        Frame frame = (Frame) SwingUtils.getAncestorOfClassInclusive(Frame.class, parent);

        if (ExecUtil.isMAC_OSX()) {
            // on MAC, to use directory selection, has to enable it
            if (fileSelectorInfo.getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY) {
                enableMacDirectorySelection(true);
            }

        }

        // The frame may be null when the parent has no Frame ancestor. The icon is only copied
        // when one exists.
        FileDialog fileDialog = new FileDialog(frame, fileSelectorInfo.getTitle(), mode);
        if (frame != null) {
            fileDialog.setIconImage(frame.getIconImage());
        }
        // The stored directory is set first. A preselected file with a parent then overrides it,
        // so the file's folder takes precedence.
        fileDialog.setDirectory(fileSelectorInfo.getCurrentDirectory());

        if (fileSelectorInfo.isMultiSelectionEnabled()) {
            enableMultiSelect(fileDialog);
        }
        // sets file details
        File selectedFile = fileSelectorInfo.getSelectedFile();
        if (selectedFile != null) {
            fileDialog.setFile(selectedFile.getName());
            File parentFile = selectedFile.getParentFile();
            if (parentFile != null) {
                fileDialog.setDirectory(parentFile.getAbsolutePath());
            }
        }

        List filters = fileSelectorInfo.getFilters();
        if (filters.size() > 0) {
            // The adapter accepts a name if any filter in the list accepts it. With xml and xsl
            // filters, "a.xsl" passes on the second one. An empty list installs no filter.
            fileDialog.setFilenameFilter(new FilenamesFilterAdapter(filters));
        }
        return fileDialog;
    }


    private void enableMacDirectorySelection(boolean b) {
        // This sets a JVM-wide system property, so it affects every FileDialog created while it is
        // "true". That is why show resets it after each dialog.
        System.setProperty("apple.awt.fileDialogForDirectories", b ? "true" : "false");
    }

    /**
     * getFiles is looked up reflectively. If the lookup or call fails, the result is a one-element
     * array built from the name that getFile returns.
     */
    private File[] getMultiFiles(FileDialog fileDialog) {
        try {
            Method method = fileDialog.getClass().getMethod("getFiles");
            File[] files = (File[])method.invoke(fileDialog);
            return files;

        } catch (Exception e) {
            return new File[] {
                new File(fileDialog.getFile()),
            };
        }
    }


    private void enableMultiSelect(FileDialog fileDialog) {
        // looked up reflectively, the method is missing on older JREs
        try {
            // Any failure is ignored, and the dialog then stays single-select.
            Method setMultipleModeMethod = fileDialog.getClass().getMethod("setMultipleMode", new Class[]{boolean.class});
            setMultipleModeMethod.invoke(fileDialog, new Object[]{Boolean.TRUE});
        } catch (Exception e) {
        }
    }


    /**
     * Returns true only when FileDialog declares setMultipleMode(boolean).
     */
    static public boolean supportsMultiSelect() {
        try {
            FileDialog.class.getMethod("setMultipleMode", new Class[]{boolean.class});
            return true;
        } catch (Exception e) {
        }
        return false;
    }
    /**
     * Wraps a single Swing FileFilter and tests each name as a File in its directory.
     */
    static class FilenameFilterAdapter implements FilenameFilter {

        FileFilter fileFilter;
        FilenameFilterAdapter(FileFilter fileFilter) {
            this.fileFilter = fileFilter;
        }

        @Override
        public boolean accept(File dir, String name) {
            return fileFilter.accept(new File(dir, name));
        }
    }

    /**
     * Wraps a list of Swing FileFilters. A name passes if at least one filter accepts it and fails
     * when the list is empty.
     */
    static class FilenamesFilterAdapter implements FilenameFilter {

        List fileFilters;
        FilenamesFilterAdapter(List fileFilters) {
            this.fileFilters = fileFilters;
        }

        @Override
        public boolean accept(File dir, String name) {
            File file = new File(dir, name);
            for (int i = 0; i < fileFilters.size(); i++) {
                FileFilter fileFilter = (FileFilter) fileFilters.get(i);
                if (fileFilter.accept(file)) {
                    return true;
                }
            }
            return false;
        }
    }


    /**
     * Simple FilenameFilter that match by the filename extension
     */
    static class ExtensionFilenameFilter implements FilenameFilter {

        /**
         * The case-insensitive ordering makes "XML" and "xml" match. Entries are compared with the
         * text after the last dot, so an entry written with a leading dot never matches.
         */
        private TreeSet filters = new TreeSet(String.CASE_INSENSITIVE_ORDER);

        ExtensionFilenameFilter(String[] filters) {
            for (int i = 0; i < filters.length; i++) {
                String filter = filters[i];
                addExtension(filter);
            }
        }

        private void addExtension(String filter) {
            filters.add(filter);
        }

        ExtensionFilenameFilter(String filter) {
            addExtension(filter);
        }


        @Override
        public boolean accept(File dir, String name) {
            // With a known directory, names that resolve to directories are rejected before any
            // extension check.
            if (dir != null) {
                if (new File(dir, name).isDirectory()) {
                    return false;
                }
            }
            String extension = getExtension(name);
            if (extension != null) {
                if(filters.contains(extension)) {
                    return true;
                }
            }
            return false;
        }

        public String getExtension(String filename) {
            int i = filename.lastIndexOf('.');
            // The dot must be neither the first nor the last character. For example, "Report.XML"
            // gives "XML" and "a.tar.gz" gives "gz", while ".profile" and "name." give null and
            // are rejected.
            if (i > 0 && i < filename.length() - 1) {
                return filename.substring(i + 1);
            }
            return null;
        }
    }
}
