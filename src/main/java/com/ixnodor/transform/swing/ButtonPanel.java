/*
 * Provides the OK, Cancel and Help row for dialogs. Each button forwards its click to an abstract
 * handler that a subclass implements, and onEnter and onEscape route to the same OK and Cancel
 * handlers. The Help button starts hidden, and setters change button text, visibility and
 * enablement.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.util.ExecUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

abstract class ButtonPanel extends JPanel {
  JButton cancelButton = new JButton("Cancel");
  JButton okButton = new JButton("OK");
  JButton helpButton = new JButton("Help");

  ButtonPanel() {
    setLayout(new BorderLayout());
    JPanel okPanel = new JPanel();
    // MigLayout's hidemode 3 makes hidden buttons take no space, and the tag constraints let it
    // order the buttons by platform convention rather than by add order.
    okPanel.setLayout(new MigLayout("hidemode 3", "[grow]", "[nogrid]"));
    okPanel.add(okButton, "tag ok");
    okPanel.add(cancelButton, "tag cancel");
    okPanel.add(helpButton, "tag help");
    add(okPanel, BorderLayout.SOUTH);
    // On macOS the help button is given the Aqua help button type and its text is cleared. init()
    // runs afterwards and assigns the help icon.
    if (ExecUtil.isMAC_OSX()) {
      helpButton.putClientProperty("JButton.buttonType", "help");
      helpButton.setText("");
      helpButton.setIcon(null);
    }
    init();
  }
  private void init() {
    helpButton.setIcon(ImageUtils.getImage("/images/help-small.gif", this));
    showHelpButton(false);

    okButton.addActionListener(new ActionListener () {
            public void actionPerformed (ActionEvent e) {
              onOK ();
            }
    });
    cancelButton.addActionListener(new ActionListener () {
            public void actionPerformed (ActionEvent e) {
              onCancel ();
            }
    });
    helpButton.addActionListener(new ActionListener () {
            public void actionPerformed (ActionEvent e) {
              onHelp ();
            }
    });
    setBorder(new EmptyBorder(0, 0, 8, 0));
  }
  public void setApproveButtonText(String approveButtonText) {
    okButton.setText(approveButtonText);
  }
  public void setOKButtonText(String approveButtonText) {
    okButton.setText(approveButtonText);
  }
  public void setCancelButtonText(String approveButtonText) {
    cancelButton.setText(approveButtonText);
  }
  public void setCancelButtonVisible(boolean visible) {
    cancelButton.setVisible(visible);
    relayout();
  }
  public void setOKButtonVisible(boolean visible) {
    okButton.setVisible(visible);
    relayout();
  }
  public void setOKButtonEnabled(boolean enabled) {
    okButton.setEnabled(enabled);
  }
  public void setCancelButtonEnabled(boolean enabled) {
    cancelButton.setEnabled(enabled);
  }
  private void relayout() {
    // invalidate followed by validate lays the row out again at once, so under hidemode 3 the
    // space of a hidden button is reclaimed immediately.
    invalidate();
    validate();
  }
  public void showHelpButton(boolean show) {
    helpButton.setVisible(show);
  }
  protected void onEnter() {
    onOK();
  }
  protected void onEscape() {
    onCancel();
  }
  protected abstract void onOK();
  protected abstract void onCancel();
  protected abstract void onHelp();
}
