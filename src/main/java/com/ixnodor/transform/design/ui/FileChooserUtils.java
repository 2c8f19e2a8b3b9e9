package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.FileElement;
import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.FileSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * @exclude
 */

public class FileChooserUtils {


    /**
     * Builds a single-selection chooser with an empty selected file. It starts in the working
     * directory, or in the folder of the element's file when that file name has a parent. For
     * example, "maps/a.xml" opens in "maps", while a bare "a.xml" keeps the working directory.
     */
    static FileSelector getFileChooser(FileElement car) {
        FileSelector fileChooser = FileSelector.getFileSelector(FileSelector.OPEN_DIALOG, "", new String[0], null);
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setSelectedFile(new File(""));
        fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
        if (car != null) {
            String fileName = car.getFileName();
            if (fileName != null) {
                String dir = new File(fileName).getParent();
                if (dir != null) {
                    fileChooser.setCurrentDirectory(new File(dir));
                }
            }
        }
        return fileChooser;
    }


    /**
     * A chooser with no added file filters.
     */
    static FileSelector getFileChooser(FileElement car, int mode, String title) {
        return getFileChooser(car, mode, title, new ArrayList());
    }

    static FileSelector getFileChooser(FileElement car, int mode, String title, String[] extensions) {
        return getFileChooser(car, mode, title, prepareFilters(extensions));
    }



    /**
     * Creates the FileChooser with the provided title, mode and filter.
     */
    static FileSelector getFileChooser(FileElement car, int mode, String title, FileFilter fileFilter) {
        return getFileChooser(car, mode, title, Collections.singletonList(fileFilter));
    }

    static FileSelector getFileChooser(FileElement car, int mode, String title, List filters) {
        FileSelector fchooser = getFileChooser(car);

        // Any mode but SAVE_DIALOG gives an open dialog. The title is set in both cases.
        switch (mode) {
            case FileSelector.SAVE_DIALOG:
                fchooser.setDialogType(FileSelector.SAVE_DIALOG);
                fchooser.setDialogTitle(title);
                break;
            default:
                fchooser.setDialogType(FileSelector.OPEN_DIALOG);
                fchooser.setDialogTitle(title);

                break;
        }
        for (int i = 0; i < filters.size(); i++) {
            // Every filter must be a FileFilter, which includes the filter passed to the
            // single-FileFilter overload.
            FileFilter filter = (FileFilter) filters.get(i);
            fchooser.addChoosableFileFilter(filter);
        }
        //set the first extension as default
        if (filters.size() > 0) {
                // The first filter becomes the default. An empty list leaves the chooser's own
                // default in place.
                fchooser.setFileFilter((javax.swing.filechooser.FileFilter) filters.get(0));
        }
        return fchooser;
    }

    static List prepareFilters(String[] extensions) {
        List filters = new ArrayList();
        // A null array gives an empty list, so the chooser gets no added filters.
        if (extensions != null) {
            for (int i = 0; i < extensions.length; i++) {
                String extension = extensions[i];
                ExtensionFileFilter filter = new ExtensionFileFilter(extension);
                filters.add(filter);
            }

            return filters;
        }

        return filters;

    }


    /**
     * Returns the extension of the selected file, or that of the selected filter if the file has none.
     */
    private static String getSelectedFileType(FileSelector chooser) {
        //get the file type..
        String pathName = chooser.getSelectedFile().getAbsolutePath();
        String type = ExtensionFileFilter.getExtension(new File(pathName));
        if (type == null) {
            javax.swing.filechooser.FileFilter filter = chooser.getFileFilter();
            if (filter instanceof ExtensionFileFilter) {
                type = ((ExtensionFileFilter) filter).getExtension();
            }
        }
        return type;
    }

}
