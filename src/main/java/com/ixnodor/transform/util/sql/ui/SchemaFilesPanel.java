/*
 * Configures the generic file chooser page to accept .xml and .sql schema files, with its own
 * title and HTML help text, which setDescriptiveText can replace.
 */
package com.ixnodor.transform.util.sql.ui;

import com.ixnodor.transform.swing.FileChooserPanel;

public class SchemaFilesPanel  extends FileChooserPanel {

  String descriptiveHTMLText = "<HTML><FONT FACE=\"Arial\" Size=\"-1\">Specify the SQL Schema file that is to be executed in the Input File textbox.</FONT></HTML>";
  
  public SchemaFilesPanel() {
    setFileExtension(new String[]{"xml", "sql"}, "SQL Schema files");
    setDescriptiveHTMLText(descriptiveHTMLText);
    setDisplayName("Select SQL Schema");
  }
  
  public void setDescriptiveText(String descriptiveText) {
    setDescriptiveHTMLText(descriptiveText);
  }
  
}
