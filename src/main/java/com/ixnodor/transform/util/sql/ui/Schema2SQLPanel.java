/*
 * Dialog page that collects an input schema file, plus a dialect and an output file through an
 * embedded SchemaFileSelectionPanel built without the XML option. The browse button opens a file
 * chooser and writes the chosen path or paths into the input field. The getters read the fields on
 * demand, and checkValid checks the input name before delegating to the embedded panel.
 */
package com.ixnodor.transform.util.sql.ui;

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

public class Schema2SQLPanel extends DialogPanel {
  
  SchemaFileSelectionPanel schemaFileSelectionPanel = 
                                  new SchemaFileSelectionPanel(false);
  
  JButton browseButton = new JButton("...");
  
  JTextField inputFileNameTextField = new JTextField(25);
  
  /**
   * Not changed anywhere in this class, so the chooser always allows several files.
   */
  private boolean allowMultiple = true;
  
  public Schema2SQLPanel() {
    init();
  }
  
  public void setInputFileName(String fileName) {
    inputFileNameTextField.setText(fileName);
  }
  
  public void init() {
      // Columns are gap, label, gap, stretching field, gap, button, gap; rows are gap, input row,
      // gap, embedded panel.
      double tableLayoutInfo[][] = new double[][]{
          new double[] {12,TableLayout.PREFERRED,10,TableLayout.FILL,2,TableLayout.PREFERRED,12},
          new double[] {12,TableLayout.PREFERRED,10,TableLayout.PREFERRED}
      };

      TableLayout tableLayout = new TableLayout(tableLayoutInfo);
      setLayout(tableLayout);    
      
      add(new JLabel("Input Schema File"), "1, 1");
      add(inputFileNameTextField, "3, 1");
      add(browseButton, "5, 1");
      // Shrinks the browse button 4 pixels in width and in height below its preferred size.
      Dimension buttonSize = browseButton.getPreferredSize();
      buttonSize.height = buttonSize.height - 4;
      buttonSize.width  = buttonSize.width - 4;
      browseButton.setPreferredSize(buttonSize);
      
      // The cells "0, 3, 5, 3" span columns 0 to 5 of row 3, so the embedded panel takes the full
      // width apart from the right gap.
      add(schemaFileSelectionPanel, "0, 3, 5, 3");
      
      browseButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              browseFile(e);
          } 
      });
      
  }

  /**
   * Returns null when the dialog is cancelled; with two files chosen, such as /a/x.xml and
   * /b/y.xml, the result is "/a/x.xml;/b/y.xml".
   */
  String getFilePath() {
      FileSelector chooser = FileSelector.getFileSelector();
      
      ExtensionFileFilter filter = new ExtensionFileFilter("xml");
      
      chooser.addChoosableFileFilter(filter);
      chooser.setFileFilter(filter);
      chooser.setDialogType(JFileChooser.SAVE_DIALOG);
      chooser.setMultiSelectionEnabled(allowMultiple);
      chooser.setSelectedFile(new File(""));
      chooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      int returnVal = chooser.showOpenDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
          if (allowMultiple) {
              // multiple selected files are joined with ';'
              String pathName = "";
              File files[] = chooser.getSelectedFiles();

              for (int i = 0; i < files.length; i++) {
                  File selectedFile = files[i];
                  if (pathName.length() > 0) {
                      pathName += ";";
                  }
                  pathName += selectedFile.getAbsolutePath();
              }
              return pathName;
          } else {
              String pathName = chooser.getSelectedFile().getAbsolutePath();
              return pathName;
          }
      } else {
          return null;
      }
  }
  
  /**
   * A cancelled dialog leaves the current text untouched.
   */
  void browseFile(ActionEvent e) {
    String fileName = getFilePath();
    if (fileName != null) {
        inputFileNameTextField.setText(fileName);
    }
  }

  public String getDialect() {
    return schemaFileSelectionPanel.getDialect();
  }

  public String getInputFileName() {
    return inputFileNameTextField.getText();
  }
  
  public String getOutputFileName() {
    return schemaFileSelectionPanel.getOutputFileName();
  }

  /**
   * Fails by throwing IllegalStateException rather than returning false, so callers must catch it
   * to report a blank input name; a non-blank input passes the decision to the output panel.
   */
  public boolean checkValid() {
    String fileName = inputFileNameTextField.getText();
    if ( fileName == null || fileName.trim().length() == 0) {
      throw new IllegalStateException("Input file name is empty!");
    } else {
      return schemaFileSelectionPanel.checkValid();
    }
  }

  public boolean save() {
    // noop
    return true;
  }
}
