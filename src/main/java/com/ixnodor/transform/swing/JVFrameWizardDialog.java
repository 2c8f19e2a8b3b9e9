/*
 * A wizard window on JFrameDialog that hands every wizard operation to a WizardDialogDelegate:
 * adding and ordering panels, navigation checks, button updates, keys, help, validation messages
 * and the result. The constructor builds the delegate with this frame and the title, so these
 * methods depend on the constructor having completed. showDialog has the delegate run initDialog,
 * shows the frame through showDialogImpl, and then returns the delegate's result.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.swing.help.HelpManager;

import java.awt.Frame;
import java.awt.Image;
import java.util.List;

public class JVFrameWizardDialog extends JFrameDialog implements Wizard {

  /**
   * Receives every wizard call made on this frame; assigned once, after the superclass
   * constructor.
   */
  WizardDialogDelegate wizardDialogDelegate;

  public JVFrameWizardDialog(Frame parent, String title) {
    super(parent, title);
    wizardDialogDelegate = new WizardDialogDelegate(this, title);
  }

  public void handleKeys() {
    wizardDialogDelegate.handleKeys();
  }
  public void updateButtonPanel() {
    wizardDialogDelegate.updateButtonPanel();
  }
  public void addPanel(DialogPanel dialogPanel) {
    wizardDialogDelegate.addPanel(dialogPanel);
  }
  public void addPanelAfter(DialogPanel afterPanel, DialogPanel dialogPanel) {
    wizardDialogDelegate.addPanelAfter(afterPanel, dialogPanel);
  }
  public void addPanelBefore(DialogPanel beforePanel, DialogPanel dialogPanel) {
    wizardDialogDelegate.addPanelBefore(beforePanel, dialogPanel);
  }
  public void showHelp() {
    wizardDialogDelegate.showHelp();
  }
  public String getCurrentHelpId() {
    return wizardDialogDelegate.getCurrentHelpId();
  }
  public void setHelpId(String helpId) {
    wizardDialogDelegate.setHelpId(helpId);
  }
  public void setHelpId(String helpId, HelpManager helpManager) {
    wizardDialogDelegate.setHelpId(helpId, helpManager);
  }
  public HelpManager getHelpManager() {
    return wizardDialogDelegate.getHelpManager();
  }
  /**
   * Navigation queries pass the current panel and the full panel list to the delegate's Impl
   * methods.
   */
  public DialogPanel getPreviousPanel(DialogPanel currentPanel, List allPanels) {
    return wizardDialogDelegate.getPreviousPanelImpl(currentPanel, allPanels);
  }
  public DialogPanel getNextPanel(DialogPanel currentPanel, List allPanels) {
    return wizardDialogDelegate.getNextPanelImpl(currentPanel, allPanels);
  }
  public boolean canMoveNext(DialogPanel currentPanel, List allPanels) {
    return wizardDialogDelegate.canMoveNextImpl(currentPanel, allPanels);
  }
  public boolean canMoveBack(DialogPanel currentPanel, List allPanels) {
    return wizardDialogDelegate.canMoveBackImpl(currentPanel, allPanels);
  }
  public boolean isOK() {
    return wizardDialogDelegate.isOK();
  }
  /**
   * Left empty; isOK reads the outcome from the delegate, not from here.
   */
  public void onOK() {
  }
  public void showValidationMessage(String message) {
    wizardDialogDelegate.showValidationMessage(message);
  }
  public void setIconImage(Image image) {
    super.setIconImage(image);
  }

  public boolean showDialog() {
    // initDialog runs before showDialogImpl, so the delegate's setup comes before the frame is
    // shown.
    wizardDialogDelegate.initDialog();
    super.showDialogImpl();
    return isOK();
  }

}
