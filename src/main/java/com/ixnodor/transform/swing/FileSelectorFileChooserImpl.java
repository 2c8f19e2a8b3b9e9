/*
 * Shows the dialog through a JFileChooser built by JFileChooserExt.getFileChooser. A new chooser
 * is configured from the shared FileSelectorInfo on every show call. When the user approves,
 * postOk copies the chosen file, and in multi-selection mode all chosen files, back into that info
 * for FileSelector to read. getFileFilter, approveSelection and getCurrentDirectory act on the
 * last chooser built, so one of the show methods must run first.
 */
package com.ixnodor.transform.swing;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class FileSelectorFileChooserImpl extends FileSelectorBase {

    JFileChooser fileChooser;
    public FileSelectorFileChooserImpl(FileSelectorInfo fileSelectorInfo ) {
        super(fileSelectorInfo);
    }

    @Override
    public boolean show(Component parent) {
        fileChooser = getFileChooser(fileSelectorInfo);

        // display the FileChooser
        int result;
        // Only SAVE_DIALOG opens a save dialog. Any other mode value opens an open dialog.
        if (fileSelectorInfo.getMode() == JFileChooser.SAVE_DIALOG) {
            result = fileChooser.showSaveDialog(parent);
        } else {
            result = fileChooser.showOpenDialog(parent);
        }
        if (result == JFileChooser.APPROVE_OPTION) {
            return postOk();
        }

        return false;
    }

    /**
     * Copies the selection into the shared info. The file array is copied only when
     * multi-selection is enabled.
     */
    private boolean postOk() {
        fileSelectorInfo.setSelectedFile(fileChooser.getSelectedFile());
        if(fileSelectorInfo.isMultiSelectionEnabled()) {
            fileSelectorInfo.setSelectedFiles(fileChooser.getSelectedFiles());
        }
        return true;
    }

    @Override
    public int showOpenDialog(Component bottomComponent, Component parent) {
        fileSelectorInfo.mode = JFileChooser.OPEN_DIALOG;
        fileChooser = getFileChooser(fileSelectorInfo);
        // This cast relies on JFileChooserExt.getFileChooser returning a JFileChooserExt. Only
        // that type has the overloads taking a bottom component.
        JFileChooserExt fileChooserExt = (JFileChooserExt)fileChooser;
        int option = fileChooserExt.showOpenDialog(bottomComponent, parent);
        if(option == FileSelector.APPROVE_OPTION) {
            postOk();
        }
        return option;
    }

    @Override
    public int showSaveDialog(Component bottomComponent, Component parent) {
        fileSelectorInfo.mode = JFileChooser.SAVE_DIALOG;
        fileChooser = getFileChooser(fileSelectorInfo);
        JFileChooserExt fileChooserExt = (JFileChooserExt)fileChooser;
        int option = fileChooserExt.showSaveDialog(bottomComponent, parent);
        if(option == FileSelector.APPROVE_OPTION) {
            postOk();
        }
        return option;
    }


    @Override
    public FileFilter getFileFilter() {
        return fileChooser.getFileFilter() ;
    }

    @Override
    public void approveSelection() {
        fileChooser.approveSelection();
    }

    @Override
    public File getCurrentDirectory() {
        return fileChooser.getCurrentDirectory();
    }
    /**
     * Builds the chooser from the mode, title, filters and default filter, then applies the
     * optional settings. The selected file is applied after the current directory. For an absolute
     * file, JFileChooser then moves to that file's parent, so the file's folder takes precedence.
     */
    private static JFileChooser getFileChooser(FileSelectorInfo fileSelectorInfo) {
        JFileChooser fileChooserExt = null;
        fileChooserExt = JFileChooserExt.getFileChooser(fileSelectorInfo.getMode(),
                fileSelectorInfo.getTitle(),
                fileSelectorInfo.getFilters(),
                fileSelectorInfo.getDefaultFilter());

        fileChooserExt.setFileSelectionMode(fileSelectorInfo.getFileSelectionMode());

        // The help id is only applied when the returned chooser is a JFileChooserExt.
        if (fileSelectorInfo.getHelpId() != null) {
            if (fileChooserExt instanceof JFileChooserExt) {
                ((JFileChooserExt)fileChooserExt).setHelpId(fileSelectorInfo.getHelpId());
            }
        }

        if (fileSelectorInfo.getCurrentDirectory() != null) {
            fileChooserExt.setCurrentDirectory(new File(fileSelectorInfo.getCurrentDirectory()));
        }

        File selectedFile = fileSelectorInfo.getSelectedFile();
        if (selectedFile != null) {
            fileChooserExt.setSelectedFile(selectedFile);
        }
        if (fileSelectorInfo.getApproveButtonText() != null) {
            fileChooserExt.setApproveButtonText(fileSelectorInfo.getApproveButtonText());
        }
        fileChooserExt.setMultiSelectionEnabled(fileSelectorInfo.isMultiSelectionEnabled());

        return fileChooserExt;
    }


}
