/*
 * A panel showing a field's definition and usage rules in two word-wrapped text areas, with the
 * same layout as the edit dialog but without buttons. Text goes in through the setters and can be
 * read back with the package-private getters. Validation and save always succeed and write
 * nothing, so any edit only reaches the model if other code reads the getters.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.text.JTextAreaExt;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * This class displays the Field Definition
 * for the user defined fields.
 */
  
public class AdditionalFieldInfoPanel extends DialogPanel 
{
  
  public AdditionalFieldInfoPanel() 
  {
     init();
     setHelpId("Specifying Field Definition and Usage");
  }

  /**
   * Initialize the UI components.
   */
  private void init(){

      double[][] tableLayoutInfo =
      { { 12, TableLayout.FILL, 12},          // columns
        { 12, TableLayout.FILL, 12} };        // rows

    setLayout(new TableLayout(tableLayoutInfo));
    double[][] panelTableLayoutInfo =
      { { 0, TableLayout.FILL, 0 },
        { 0, TableLayout.PREFERRED, 2, TableLayout.FILL, 10,
             TableLayout.PREFERRED, 2, TableLayout.FILL, 10,
             TableLayout.PREFERRED, 0} };
    // Row 9 keeps a preferred-height slot that the dialog version uses for its buttons; nothing is
    // placed there, so it takes no height.
    basePanel.setLayout(new TableLayout(panelTableLayoutInfo));

    basePanel.add(mappingClassLabel, "1,1");
    basePanel.add(new JScrollPane(definitionTextArea), "1,3");
    basePanel.add(commentLabel, "1,5");
    basePanel.add(new JScrollPane(usageTextArea), "1,7");

    add(basePanel, "1,1");

    definitionTextArea.setLineWrap(true);
    definitionTextArea.setWrapStyleWord(true);
    usageTextArea.setLineWrap(true);
    usageTextArea.setWrapStyleWord(true);
  }

  public void setDefinition(String definition) {
      definitionTextArea.setText(definition);
      // Caret at 0 so the view starts at the top of long text.
      definitionTextArea.setCaretPosition(0);
  }

  public void setUsageRules(String usage) {
      usageTextArea.setText(usage);
      usageTextArea.setCaretPosition(0);
  }

  String getDefinition() {
      return definitionTextArea.getText();
  }

  String getUsageRules() {
      return usageTextArea.getText();
  }

  public boolean checkValid() throws IllegalStateException {
      // Any content is accepted, empty text included.
      return true;
  }

  public boolean save() {
      // Reports success without storing the text anywhere.
      return true;
  }

    JTextArea definitionTextArea = new JTextAreaExt(5, 20);
    JTextArea usageTextArea = new JTextAreaExt(5, 50);
    JPanel basePanel = new JPanel();
    JLabel mappingClassLabel = new JLabel("Field Definition");
    JLabel commentLabel = new JLabel("Usage Rules");
}
