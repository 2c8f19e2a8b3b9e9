/*
 * Dialog panel that collects an archive file to import and the folder for the resulting project.
 * Two browse buttons fill the text fields through the shared FileSelector, starting from what each
 * field already holds. save checks both fields and offers to create a missing folder. checkValid
 * accepts everything, so all checks happen in save. The getters and setters read and write the raw
 * field text.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.io.FileUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class ImportProjectPanel extends DialogPanel {

    JTextField importFileTextField = new JTextField(40);
    JTextField locationTextField = new JTextField(40);
    JButton locationBrowseButton = new JButton("...");
    JButton importFileBrowseButton = new JButton("...");

    public ImportProjectPanel() {
        initPanel();
        setHelpId("");

        locationBrowseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The selector instance is shared, so each use resets title, selection mode and
                // selected file before showing it.
                FileSelector chooser = FileSelector.getFileSelector();
                chooser.setDialogTitle("Project Location");
                chooser.setMultiSelectionEnabled(false);
                // Clearing the selected file keeps an earlier pick from carrying over into this
                // dialog.
                chooser.setSelectedFile(new File(""));
                String fileName = locationTextField.getText();
                if (StringUtils.isNotEmpty(fileName)) {
                    // The typed text becomes the starting directory; an empty field leaves the
                    // selector wherever it last was.
                    chooser.setCurrentDirectory(new File(fileName));
                }
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (chooser.showOpenDialog(ImportProjectPanel.this) == JFileChooser.APPROVE_OPTION) {
                    locationTextField.setText(chooser.getSelectedFile().getAbsolutePath());
                }
            }
        });
        
        importFileBrowseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FileSelector chooser = FileSelector.getFileSelector();
                chooser.setDialogTitle("Archive File");
                chooser.setMultiSelectionEnabled(false);
                chooser.setSelectedFile(new File(""));
                String fileName = importFileTextField.getText();
                if (StringUtils.isNotEmpty(fileName)) {
                    // Here the typed text preselects the file itself, not only its folder.
                    chooser.setSelectedFile(new File(fileName));
                }
                chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                // Only files with the vpjzip extension are listed.
                chooser.setFileFilter(new ExtensionFileFilter("vpjzip", "Volante Project Zip"));
                if (chooser.showOpenDialog(ImportProjectPanel.this) == JFileChooser.APPROVE_OPTION) {
                    importFileTextField.setText(chooser.getSelectedFile().getAbsolutePath());
                }
            }
        });
    }
    
    private void initPanel() {

    // Each row holds a label, a growing text field and a browse button; "wrap para" ends the row
    // with paragraph spacing.
    setLayout(new MigLayout("fill, ins 12"));
    addSeparator(this, "Project");
    add(new JLabel("Archive File"), "gap para");
    add(importFileTextField, "growx");
    add(importFileBrowseButton, "wrap para");
    add(new JLabel("Project Location"), "gap para");
    add(locationTextField, "growx");
    add(locationBrowseButton, "wrap para");
    }

    public String getImportFile() {
      return importFileTextField.getText();
    }
    
    public String getProjectLocation() {
      return locationTextField.getText();
    }
    
    /**
     * Returns true only when both fields are non-empty and the location exists or was just
     * created. The archive field is checked first, then the location, and the first empty one
     * shows an error and stops. The archive path is not checked for existence here.
     */
    public boolean save() {
        String text = locationTextField.getText();
        if(StringUtils.isEmpty(importFileTextField.getText())) {
            JOptionPane.showMessageDialog(this,"File to import not specified","Missing name",JOptionPane.ERROR_MESSAGE);
            return false;
        } else if(StringUtils.isEmpty(text)) {
            JOptionPane.showMessageDialog(this,"Location not specified","Missing location",JOptionPane.ERROR_MESSAGE);
            return false;
        } else {
            File file = new File(text);
            if(!file.exists()) {
              // Answering No returns false without any further message.
              if( JOptionPane.showConfirmDialog( this,
                                                "The specified location does not exist. Would you like to create it?", "Location does not exist",
                                                JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION ) {
                // If the directory cannot be created, an error is shown and false is returned.
                if(!FileUtil.mkdirs(file)) {
                    JOptionPane.showMessageDialog(this,"Unable to create directory","Location error",JOptionPane.ERROR_MESSAGE);
                    return false;            
                }
              }
              else {
                return false;
              }
            }
            return true;
        }
    }

    /**
     * Always returns true; all validation is done in save.
     */
    public boolean checkValid() throws IllegalStateException {
        return true;
    }

    public void setImportFile(String vpjZipFile) {
        importFileTextField.setText(vpjZipFile);
    }

    public void setProjectLocation(String projectLocation) {
        locationTextField.setText(projectLocation);
    }
}
