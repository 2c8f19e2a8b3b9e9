/*
 * A dialog panel that collects two paths, an input XML file and an output DTD file, each in a text
 * field with a "..." browse button beside it. A browse button opens a file chooser filtered to the
 * matching extension and copies the chosen absolute path into its field. checkValid requires both
 * fields to be non-blank, and getXMLFileName and getDTDFileName return the raw field text.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class XML2DTDPanel extends DialogPanel {
    JTextField dtdFileNameTextField = new JTextField(25);

    JButton dtdBrowseButton = new JButton("...");
    JButton xmlBrowseButton = new JButton("...");

    JTextField xmlFileNameTextField = new JTextField(25);

    public XML2DTDPanel() {
        init();
        setPreferredSize(new Dimension(400, 120));
    }

    public void setInputFileName(String fileName) {
        xmlFileNameTextField.setText(fileName);
    }

    public void init() {

        // Columns are margin, label, gap, stretching text field, 2-pixel gap, button, margin. Rows
        // 1 and 3 hold the two file rows; row 5 has no component.
        double size[][] =
                {{12, TableLayout.PREFERRED, 10, TableLayout.FILL, 2, TableLayout.PREFERRED, 12},

                        {24, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12}
                };
        TableLayout layoutManager = new TableLayout(size);
        setLayout(layoutManager);

        add(new JLabel("XML File (input)"), "1, 1");
        add(xmlFileNameTextField, "3, 1");
        add(xmlBrowseButton, "5, 1");

        // Each browse button is shrunk by 4 pixels in width and height from the XML button's
        // preferred size. The same Dimension is then given to both buttons, so they stay the same
        // size.
        Dimension buttonSize = xmlBrowseButton.getPreferredSize();
        buttonSize.height -= 4;
        buttonSize.width -= 4;

        xmlBrowseButton.setPreferredSize(buttonSize);
        dtdBrowseButton.setPreferredSize(buttonSize);
        add(new JLabel("DTD File (output)"), "1, 3");
        add(dtdFileNameTextField, "3, 3");
        add(dtdBrowseButton, "5, 3");

        xmlBrowseButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                XML2DTDPanel.this.browseXMLFile(e);
            }
        });


        dtdBrowseButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                XML2DTDPanel.this.browseDTDFile(e);
            }
        });

    }

    /**
     * Configures the FileSelector for a single file with the given extension filter, starting in
     * the user.dir directory. It returns the absolute path if the user approves, or null on cancel
     * or close.
     */
    String getFilePath(String extension) {
        FileSelector chooser = FileSelector.getFileSelector();
        ExtensionFileFilter filter = new ExtensionFileFilter(extension);

        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setMultiSelectionEnabled(false);

        chooser.setSelectedFile(new File(""));

        chooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        int status = chooser.showOpenDialog(this);
        if (status == JFileChooser.APPROVE_OPTION) {
            String pathName = chooser.getSelectedFile().getAbsolutePath();
            return pathName;
        }
        return null;
    }

    /**
     * On null, meaning no file was approved, the field keeps its previous text.
     */
    void browseXMLFile(ActionEvent e) {
        String fileName = getFilePath("xml");
        if (fileName != null) {
            xmlFileNameTextField.setText(fileName);
        }
    }

    void browseDTDFile(ActionEvent e) {
        String fileName = getFilePath("dtd");
        if (fileName != null) {
            dtdFileNameTextField.setText(fileName);
        }
    }

    public String getXMLFileName() {
        return xmlFileNameTextField.getText();
    }

    public String getDTDFileName() {
        return dtdFileNameTextField.getText();
    }

    /**
     * Throws IllegalStateException naming the empty field instead of returning false.
     * Whitespace-only text counts as empty. Existence of the files is not checked.
     */
    public boolean checkValid() {
        String xmlFileName = xmlFileNameTextField.getText();
        if ((xmlFileName == null) || (xmlFileName.trim().length() == 0)) {
            throw new IllegalStateException("Input file name is empty!");
        }
        xmlFileName = dtdFileNameTextField.getText();
        if ((xmlFileName == null) || (xmlFileName.trim().length() == 0)) {
            throw new IllegalStateException("Output file name is empty!");
        }
        return true;
    }

    public boolean save() {
        return true;
    }
}
