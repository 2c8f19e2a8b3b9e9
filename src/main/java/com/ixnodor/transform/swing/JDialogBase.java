/*
 * A JDialog subclass whose eleven constructors each pass straight to the matching JDialog
 * constructor for owner, title, modality and GraphicsConfiguration, then call
 * UIUtils.setDocumentModel with the new dialog. Callers therefore get the same registration
 * whichever overload they use.
 */
package com.ixnodor.transform.swing;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;

import javax.swing.JDialog;

/**
 * Dialog which is descendant of JDialog. Every constructor registers it
 * through UIUtils.setDocumentModel.
 */
public class JDialogBase extends JDialog {

  /**
   * HeadlessException is unchecked, so these throws clauses require nothing of callers; the last
   * constructor omits the clause but can still throw it from JDialog.
   */
  public JDialogBase() throws HeadlessException {
    super();
    // The call comes after super(), so it sees a dialog whose owner, title and modality are
    // already set; any new constructor has to repeat it.
    UIUtils.setDocumentModel(this);
  }

  public JDialogBase(Dialog owner) throws HeadlessException {
    super(owner);
    UIUtils.setDocumentModel(this);
  }

  public JDialogBase(Dialog owner, boolean modal) throws HeadlessException {
    super(owner, modal);
    UIUtils.setDocumentModel(this);
  }

  public JDialogBase(Frame owner) throws HeadlessException {
    super(owner);
    UIUtils.setDocumentModel(this);
  }

  public JDialogBase(Frame owner, boolean modal) throws HeadlessException {
    super(owner, modal);
    UIUtils.setDocumentModel(this);
  }

  public JDialogBase(Dialog owner, String title) throws HeadlessException {
    super(owner, title);
    UIUtils.setDocumentModel(this);
  }

  public JDialogBase(Dialog owner, String title, boolean modal) throws HeadlessException {
    super(owner, title, modal);
    UIUtils.setDocumentModel(this);
  }

  public JDialogBase(Frame owner, String title) throws HeadlessException {
    super(owner, title);
    UIUtils.setDocumentModel(this);
  }

  public JDialogBase(Frame owner, String title, boolean modal) throws HeadlessException {
    super(owner, title, modal);
    UIUtils.setDocumentModel(this);
  }

  public JDialogBase(Dialog owner, String title, boolean modal, GraphicsConfiguration gc) throws HeadlessException {
    super(owner, title, modal, gc);
    UIUtils.setDocumentModel(this);
  }

  public JDialogBase(Frame owner, String title, boolean modal, GraphicsConfiguration gc) {
    super(owner, title, modal, gc);
    UIUtils.setDocumentModel(this);
  }
}
