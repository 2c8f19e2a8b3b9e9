/*
 * Lays out a panel with descriptive HTML text across the top and a label, file name field and
 * browse button below it. The browse button builds a fresh FileSelector from the panel's current
 * filter, multi-selection flag, typed name or default folder, then writes the chosen path or paths
 * back into the field. Call the setters before the user browses, because getFilePath reads their
 * values each time the dialog opens. With multiple selection enabled, the field holds absolute
 * paths joined by ';'.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.util.StringUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Panel laid out with a TableLayout, holding a file name field and a button
 * to browse for the file.
 */

public class FileChooserPanel extends DialogPanel {
    JButton browseButton = new JButton("...");
    JTextField fileNameTextField = new JTextField(20);
    JLabel fileLabel = new JLabel("Input File Name");

    HTMLTextPanel htmlTextPanel = new HTMLTextPanel();

    /**
     * Each setFileExtension overload replaces this filter. getFilePath hands it to the selector as
     * both a choosable filter and the default one.
     */
    ExtensionFileFilter filter = new ExtensionFileFilter();

    /**
     * Only used to position the dialog when the name field is empty.
     */
    private String defaultFolder;

    /**
     * Passed to the selector on every browse. It also decides whether getFilePath returns one path
     * or a ';'-joined list.
     */
    boolean allowMultiple;

    public FileChooserPanel() {
        init();
        setPreferredSize(new Dimension(475, 210));

    }


    public boolean isAllowMultiple() {
        return allowMultiple;
    }


    public void setAllowMultiple(boolean allowMultiple) {
        this. allowMultiple = allowMultiple;
    }


    public void init() {
        // The first array sizes the columns and the second the rows. Odd indexes are content cells
        // and even indexes are fixed gaps in pixels. Column 7 is FILL, so it absorbs any extra
        // width.
        double[][] tableLayoutInfo = {{12.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED,
            2.0, TableLayout.PREFERRED, 10.0,
            TableLayout.FILL, 12.0},
            {12.0, TableLayout.PREFERRED, 10.0,
            TableLayout.PREFERRED, 12.0}};
        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        setLayout(tableLayout);
        // The constraint "1,1,7,1" stretches the HTML panel from column 1 to column 7 of row 1.
        // The other constraints put the label, field and button in columns 1, 3 and 5 of row 3.
        add(htmlTextPanel, "1,1,7,1");
        add(fileLabel, "1,3");
        add(fileNameTextField, "3,3");
        browseButton.setPreferredSize(new Dimension(25, 20));
        add(browseButton, "5,3");

        browseButton.addActionListener(new ActionListener() {
                                           @Override
                                           public void actionPerformed(ActionEvent e) {
                                               browseFile(e);
                                           }
                                       });

    }

    @Override
    public boolean checkValid() {
        // A blank or whitespace-only name throws IllegalStateException instead of returning false.
        // Any other text passes.
        if (fileNameTextField.getText().trim().equals("")) {
            throw new IllegalStateException("File name is empty!");
        }
        return true;
    }

    @Override
    public boolean save() {
        return true;
    }


    /**
     * Set the file extension used to filter the browse dialog.
     *
     * @param extension the file extension
     */
    public void setFileExtension(String extension) {
        setFileExtension(extension, null);
    }

    public void setFileExtension(String extension, String description) {
        filter = new ExtensionFileFilter(extension, description);
    }

    public void setFileExtension(String[] extensions) {
        setFileExtension(extensions, null);
    }

    public void setFileExtension(String[] extensions, String description) {
        filter = new ExtensionFileFilter(extensions, description);
    }

    public void setInputFile(String inputFile) {
        fileNameTextField.setText(inputFile);
    }

    public void setDefaultFolder(String inputFolder) {
        defaultFolder = inputFolder;
    }

    public void setFileLabel(String label) {
        fileLabel.setText(label);
    }

    public String getFileName() {
        return fileNameTextField.getText().trim();
    }

    /**
     * Set the descriptive HTML text
     *
     * @param descriptiveHTMLText HTML text
     */
    public void setDescriptiveHTMLText(String descriptiveHTMLText) {
        htmlTextPanel.setLabelText(descriptiveHTMLText);
    }

    /**
     * Opens a modal open dialog and returns the chosen path, or null if the user cancels.
     */
    String getFilePath() {
        FileSelector chooser = FileSelector.getFileSelector();
        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);
        chooser.setDialogType(FileSelector.OPEN_DIALOG);
        chooser.setMultiSelectionEnabled(allowMultiple);
        String existingFile = getFileName();
        // A name already typed in the field takes precedence and preselects that file. Otherwise
        // the default folder, if set, becomes the starting directory.
        if (StringUtils.isNotEmpty(existingFile)) {
            chooser.setSelectedFile(new File(existingFile));
        } else if (StringUtils.isNotEmpty(defaultFolder)) {
            chooser.setCurrentDirectory(new File(defaultFolder));
        }
        chooser.setFileSelectionMode(FileSelector.FILES_ONLY);
        if (chooser.showOpenDialog(this) == FileSelector.APPROVE_OPTION) {
            if(allowMultiple) {
                // Paths are joined with ';', and the separator is added only before the second and
                // later paths. For example, choosing /a/x.txt and /a/y.txt gives
                // "/a/x.txt;/a/y.txt". An empty array gives "".
                String pathName = "";
                File[] selectedFiles = chooser.getSelectedFiles();
                for(int i = 0; i < selectedFiles.length; i++) {
                    File selectedFile = selectedFiles[i];
                    if(pathName.length() > 0) {
                        pathName += ";";
                    }
                    pathName += selectedFile.getAbsolutePath();
                }
                return pathName;
            } else {
                String pathName = chooser.getSelectedFile().getAbsolutePath();
                return pathName;
            }
        }
        return null;
    }

    void browseFile(ActionEvent e) {
        String fileName = getFilePath();
        // A cancelled dialog returns null, which leaves the field's current text unchanged.
        if (fileName != null) {
            fileNameTextField.setText(fileName);
        }
    }
}
