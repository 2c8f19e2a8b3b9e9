/*
 * Checks that a file selector base sets the info's mode on each show call, so a save dialog shown
 * after an open one is not left in open mode.
 */
package com.ixnodor.transform.swing;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import org.junit.Test;

/**
 * A file selector's backend shows each dialog in the mode its show call asks for.
 */
public class FileSelectorBaseTest {

    @Test
    public void saveDialogAfterAnOpenDialogIsShownInSaveMode() {
        FileSelectorInfo info = new FileSelectorInfo();
        List modes = new ArrayList();
        FileSelectorBase selector = new FileSelectorBase(info) {
            // Records the info's mode at the moment of showing instead of opening a real dialog.
            public boolean show(Component parent) {
                modes.add(info.getMode());
                return true;
            }
            public FileFilter getFileFilter() {
                return null;
            }
            public File getCurrentDirectory() {
                return null;
            }
        };
        selector.showOpenDialog(null);
        selector.showSaveDialog(null);
        assertEquals("[" + FileSelector.OPEN_DIALOG + ", " + FileSelector.SAVE_DIALOG + "]", modes.toString());
    }
}
