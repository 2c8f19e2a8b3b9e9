/*
 * Base class for the dialog backends. It turns a subclass's boolean show result into
 * APPROVE_OPTION or CANCEL_OPTION, and it writes the mode into the shared FileSelectorInfo before
 * showing because subclasses read the mode from there. The overloads that take a bottom component
 * ignore it unless a subclass overrides them.
 */
package com.ixnodor.transform.swing;

import java.awt.Component;
import java.io.File;

import javax.swing.filechooser.FileFilter;

public abstract class FileSelectorBase {
    FileSelectorInfo fileSelectorInfo;
    public FileSelectorBase(FileSelectorInfo fileSelectorInfo ) {
        this.fileSelectorInfo = fileSelectorInfo;
    }

    public abstract boolean show(Component parent);

    public int showOpenDialog(Component parent) {
        // Open mode is forced here, as showSaveDialog forces save mode.
        fileSelectorInfo.mode = FileSelector.OPEN_DIALOG;
        boolean show = show(parent);
        return toReturnOption(show);
    }

    public int showOpenDialog(Component bottomComponent, Component parent) {
        return showOpenDialog(parent);
    }

    public int showSaveDialog(Component bottomComponent, Component parent) {
       return showSaveDialog(parent);
    }

    public int showSaveDialog(Component parent) {
        // Save mode must be set before show(), since subclasses pick the dialog type from the
        // shared info.
        fileSelectorInfo.mode = FileSelector.SAVE_DIALOG;
        boolean show = show(parent);
        return toReturnOption(show);
    }

    protected int toReturnOption(boolean success) {
        return success ? FileSelector.APPROVE_OPTION : FileSelector.CANCEL_OPTION;
    }

    public abstract FileFilter getFileFilter() ;

    public void approveSelection() {
        //does nothing
    }

    public abstract File getCurrentDirectory();
}
