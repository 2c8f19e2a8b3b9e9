/*
 * A modal dialog for editing two free-text values of a field, its definition and its usage rules,
 * in two word-wrapped text areas above an OK/Cancel row. Callers fill the areas with setDefinition
 * and setUsageRules, show the dialog, then read isOK and, if it is true, take the edited text back
 * through getDefinition and getUsageRules. OK, Cancel and the Esc key all dispose the dialog and
 * record in one boolean which way it was closed.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.swing.EqualsLayout;
import com.ixnodor.transform.swing.JDialogBase;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.text.JTextAreaExt;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * This class allows editing the Field Definition
 * for the user defined fields.
 */
 
public class AdditionalFieldInfoDialog extends JDialogBase
{
  //constructor
  public AdditionalFieldInfoDialog(Dialog parent)
  {
    // The dialog is built, wired and packed here, so pack sizes it from the preferred sizes of the
    // components init has just added; calling pack before init would size an empty window.
    super(parent, "Definition & Usage", true);
    init();
    initHooks();
    pack();
    setLocationRelativeTo(getParent());
  }

  /**
   * Initialize the UI components.
   */
  private void init(){

      // A 12-pixel margin on every side around one cell that takes all remaining space; basePanel
      // is placed in that cell.
      double[][] tableLayoutInfo =
      { { 12, TableLayout.FILL, 12},          // columns
        { 12, TableLayout.FILL, 12} };        // rows

    getContentPane().setLayout(new TableLayout(tableLayoutInfo));
    // Rows by index are 1 definition label, 3 definition area, 5 usage label, 7 usage area and 9
    // buttons, with gaps between; rows 3 and 7 are both FILL, so they share any extra height when
    // the dialog grows.
    double[][] panelTableLayoutInfo =
      { { 0, TableLayout.FILL, 0 },
        { 0, TableLayout.PREFERRED, 2, TableLayout.FILL, 10,
             TableLayout.PREFERRED, 2, TableLayout.FILL, 10,
             TableLayout.PREFERRED, 0} };
    basePanel.setLayout(new TableLayout(panelTableLayoutInfo));
    JPanel buttonPanel = new JPanel(new EqualsLayout());
    buttonPanel.add( okButton );
    buttonPanel.add( cancelButton );

    basePanel.add(mappingClassLabel, "1,1");
    basePanel.add(new JScrollPane(definitionTextArea), "1,3");
    basePanel.add(commentLabel, "1,5");
    basePanel.add(new JScrollPane(usageTextArea), "1,7");
    basePanel.add(buttonPanel, "1,9");

    getContentPane().add(basePanel, "1,1");

    // Wrapping on word boundaries lets long text wrap at the area width instead of scrolling
    // sideways.
    definitionTextArea.setLineWrap(true);
    definitionTextArea.setWrapStyleWord(true);
    usageTextArea.setLineWrap(true);
    usageTextArea.setWrapStyleWord(true);
  }

  public void setDefinition(String definition) {
      definitionTextArea.setText(definition);
      // Moving the caret to 0 scrolls a long definition back to its start instead of leaving the
      // view at the end of the inserted text.
      definitionTextArea.setCaretPosition(0);
  }

  public void setUsageRules(String usage) {
      usageTextArea.setText(usage);
      usageTextArea.setCaretPosition(0);
  }

  private void initHooks(){
    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        okButton_actionPerformed(ae);
      }
    });
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        cancelButton_actionPerformed(ae);
      }
    });

     // register Esc keyboard action
      basePanel.registerKeyboardAction(
        new ActionListener() {
            // Esc behaves exactly like Cancel; it is bound on basePanel for when focus is inside
            // it, so it works while typing in either text area.
            public void actionPerformed(ActionEvent e) {
                cancelButton_actionPerformed(e);
            }
        },
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
      );
  }

   public boolean isOK() {
      // Stays at its default false until OK is pressed, so callers must check it before trusting
      // the getters.
      return ok;
   }

  private void cancelButton_actionPerformed(ActionEvent e){
  	  ok = false;
	  dispose();
  }
  private void okButton_actionPerformed(ActionEvent e){
      ok = true;
      dispose();
  }

  /**
   * Returns the area's current text whether or not OK was pressed; package-private, so only
   * classes in this package read the edits.
   */
  String getDefinition() {
      return definitionTextArea.getText();
  }

  String getUsageRules() {
      return usageTextArea.getText();
  }

    JTextArea definitionTextArea = new JTextAreaExt(5, 20);
    JTextArea usageTextArea = new JTextAreaExt(5, 50);
    JButton okButton = new JButton("OK");
    JButton cancelButton = new JButton("Cancel");
    JPanel basePanel = new JPanel();
    JLabel mappingClassLabel = new JLabel("Field Definition");
    JLabel commentLabel = new JLabel("Usage Rules");
    private boolean ok;
}
