/*
 * Dialog page for choosing an output dialect and an output file, headed by an HTML explanation.
 * The combo offers every dialect from DialectManager, optionally preceded by "XML Schema". The
 * browse button's chooser filters for .sql or .xml depending on whether the selected entry
 * resolves to a known dialect. The chosen path fills the output field that getOutputFileName and
 * checkValid read.
 */
package com.ixnodor.transform.util.sql.ui;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.swing.HTMLTextPanel;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.sql.DialectManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class SchemaFileSelectionPanel extends DialogPanel {
  
  JButton browseButton = new JButton("...");
  
  JTextField outputFileNameTextField = new JTextField(20);
  
  HTMLTextPanel htmlTextPanel = null; 
  
  JComboBox dialectCombo;
  
  public static final String FONT_NAME = "Arial";
  
  /**
   * Must stay declared before descriptiveHTMLText, whose initializer reads this font's name and
   * size; field initializers run in declaration order.
   */
  Font defaultFont = UIManager.getFont("Button.font");
  
  /**
   * The HTML body uses the button font, for example "font-family:Dialog;font-size:12pt" for a
   * 12-point Dialog font.
   */
  String descriptiveHTMLText = 
      new StringBuffer("<HTML><body style='font-family:").append(defaultFont.getName()).
                    append(";font-size:").append(defaultFont.getSize()).
                    append("pt'>Specify the Schema type in the <i>Dialect</i> combo box.").
      			append(" <br><br> Specify the location of the output file to be generated in the").
                    append(" <i>Output File</i> text box.</body></HTML>").toString();
  
  public SchemaFileSelectionPanel(boolean includeXML) {
    String dialects[] = DialectManager.getDialects();
    Vector items = new Vector();
    // With includeXML, "XML Schema" is the first entry and so becomes the initially selected item.
    if (includeXML) {
      items.add("XML Schema");
    }
    items.addAll(Arrays.asList(dialects));
    dialectCombo = new JComboBox(items);
    setPreferredSize(new Dimension(350, 220));
    init();
  }
  
  public void setFileName(String fileName) {
    outputFileNameTextField.setText(fileName);
  }
  
  public void init() {
      // Rows are gap, description, gap, dialect, gap, output file, gap; the description spans
      // columns 1 to 5.
      double tableLayoutInfo[][] = new double[][]{
          new double[] {12,TableLayout.PREFERRED,10,TableLayout.FILL,2,TableLayout.PREFERRED,12},
          new double[] {12,TableLayout.PREFERRED,10,TableLayout.PREFERRED,10, TableLayout.PREFERRED, 12}
      };

      TableLayout tableLayout = new TableLayout(tableLayoutInfo);
      setLayout(tableLayout);    
      
      htmlTextPanel = new HTMLTextPanel();
      htmlTextPanel.setLabelText(descriptiveHTMLText);
      add(htmlTextPanel, "1,1,5,1");
      
      add(new JLabel("Dialect"), "1, 3");
      add(dialectCombo, "3, 3");

      add(new JLabel("Output File"), "1, 5");
      add(outputFileNameTextField, "3, 5");
      add(browseButton, "5, 5");
      
      Dimension buttonSize = browseButton.getPreferredSize();
      buttonSize.height = buttonSize.height - 4;
      buttonSize.width  = buttonSize.width - 4;
      browseButton.setPreferredSize(buttonSize);
      
      browseButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              browseFile(e);
          } 
      });
      
  }

  /**
   * Works only after init has created htmlTextPanel, which the constructor guarantees.
   */
  public void setDescriptiveText(String descriptiveText) {
    htmlTextPanel.setLabelText(descriptiveText);
  }
  
  String getFilePath() {
      FileSelector chooser = FileSelector.getFileSelector();
      // no SQL dialect selected means XML Schema output
      String ext = "sql";
      // The filter follows the selection at the moment the button is pressed, so the dialect
      // should be chosen before browsing.
      if (DialectManager.getDialect(getDialect()) == null) {
        ext = "xml";
      }
      
      ExtensionFileFilter filter = new ExtensionFileFilter(ext);
      
      chooser.addChoosableFileFilter(filter);
      chooser.setFileFilter(filter);
      chooser.setDialogType(JFileChooser.SAVE_DIALOG);
      chooser.setMultiSelectionEnabled(false);
      chooser.setSelectedFile(new File(""));
      chooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      int returnVal = chooser.showOpenDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
          String pathName = chooser.getSelectedFile().getAbsolutePath();
          return pathName;
      } else {
          return null;
      }
  }
  
  void browseFile(ActionEvent e) {
    String fileName = getFilePath();
    if (fileName != null) {
        outputFileNameTextField.setText(fileName);
    }
  }

  /**
   * Returns the combo text as shown, which is null only when the combo has no entries.
   */
  public String getDialect() {
    String dialect = (String)dialectCombo.getSelectedItem();
    return dialect;
  }

  public String getOutputFileName() {
    return outputFileNameTextField.getText();
  }

  /**
   * Throws IllegalStateException for a null or blank name instead of returning false; any
   * non-blank text is accepted without checking the path.
   */
  public boolean checkValid() {
    String fileName = outputFileNameTextField.getText();
    if ( fileName == null || fileName.trim().length() == 0) {
      throw new IllegalStateException("Output file name is empty!");
    } else {
      return true;
    }
  }

  public boolean save() {
    // noop
    return true;
  }
  
  public String getDisplayName() {
    return "Output File";
  }
  
}
