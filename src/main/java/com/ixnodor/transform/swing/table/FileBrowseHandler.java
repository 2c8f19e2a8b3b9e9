/*
 * Fills a combined field with the absolute path of a file the user picks in an open dialog. The
 * dialog starts in the working directory and accepts files only. If the user cancels,
 * getFileOrDirectoryPath returns null and the field's text is left as it was.
 */
package com.ixnodor.transform.swing.table;

import com.ixnodor.transform.swing.FileSelector;

class FileBrowseHandler implements BrowseHandler {

    public void onBrowse(JCombinedField combinedField) {
        String fileOrDirectoryName = getFileOrDirectoryPath(combinedField);
        if (fileOrDirectoryName != null) {
            combinedField.setText(fileOrDirectoryName);
        }
    }

    String getFileOrDirectoryPath(JCombinedField combinedField) {
        FileSelector chooser = FileSelector.getFileSelector(System.getProperty("user.dir"));
        chooser.setFileSelectionMode(FileSelector.FILES_ONLY);
        int openStatus = chooser.showOpenDialog(combinedField);
        if (openStatus == FileSelector.APPROVE_OPTION) {
            String pathName = chooser.getSelectedFile().getAbsolutePath();
            return pathName;
        }
        return null;
    }

}
