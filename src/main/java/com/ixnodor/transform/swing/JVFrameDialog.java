/*
 * A frame-based dialog on JFrameDialog that hosts a DialogPanel inside a DialogBasePanel with an
 * OK/Cancel/Help ButtonPanel. Buttons, Escape and window closing all lead to onOK or onCancel, and
 * the dialog is disposed only when the panel accepts and saves, or agrees to cancel. A Swing timer
 * polls canComplete every 300 ms to enable OK. Help comes from this dialog's HelpManager, or else
 * the root panel's, and is bound to F1, the Help key and the Help button.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.swing.help.HelpManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.WindowConstants;

public class JVFrameDialog extends JFrameDialog {

  /**
   * Read by isOK after showDialog; true only after a successful save.
   */
  protected boolean ok = false;

  /**
   * Clicks are forwarded to overridable dialog methods, so subclasses also receive button events.
   */
  ButtonPanel buttonPanel = new ButtonPanel() {
    protected void onOK() {
      JVFrameDialog.this.onOK();
    }

    protected void onCancel() {
      JVFrameDialog.this.onCancel();
    }

    protected void onHelp() {
      JVFrameDialog.this.showHelp();
    }
  };

  DialogBasePanel basePanel = new DialogBasePanel(buttonPanel);

  /**
   * Null while auto-detection is off; dispose stops it.
   */
  Timer timer;

  /**
   * Set by setHelpId; if null, the root panel's manager is used.
   */
  private HelpManager helpManager;

  public JVFrameDialog(Dialog parent, DialogPanel rootPanel) {
    this(parent, "", true, rootPanel);
  }

  public JVFrameDialog(Frame parent, DialogPanel rootPanel) {
    this(parent, "", true, rootPanel);
  }

  public JVFrameDialog(Component parent, String title, boolean modal, DialogPanel rootPanel) {
    this(parent, title, modal);
    setRootPanel(rootPanel);
  }

  public JVFrameDialog(Component parent, String title, DialogPanel rootPanel) {
    this(parent, title, true, rootPanel);
  }

  public JVFrameDialog(Component parent, String title, boolean modal) {
    super(parent, title);
    initUI();
  }

  private void initUI()
  {
    getContentPane().setLayout(new BorderLayout(0, 0));
    getContentPane().add(basePanel);

    // Closing goes through windowClosing to onCancel, so the panel can refuse the close.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

    handleKeys();

    addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        basePanel.onActivate();
      }

      public void windowClosing(WindowEvent e) {
        onCancel();
      }
    });


    setAutoDetectStateChange(true);
  }


  private void hookHelpListener() {
    // Hook up the help listener.
    ActionListener helpListener = createHelpListener();
    // Nothing is bound when there is no help manager.
    if(helpListener != null) {
    // Hook it to the Help key
    ((JComponent)getContentPane()).registerKeyboardAction(helpListener,
                                                          KeyStroke.getKeyStroke(KeyEvent.VK_HELP, 0),
                                                          JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
                                                          );
    // Hook it to the F1 key
    ((JComponent)getContentPane()).registerKeyboardAction(helpListener,
                                                          KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
                                                          JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
                                                          );
    }
  }

  public boolean isHandleEnterKey() {
    return basePanel.isHandleEnterKey();
  }

  public boolean isHandleEscapeKey() {
    return basePanel.isHandleEscapeKey();
  }

  public void setHandleEnterKey(boolean handleEnterKey) {
    basePanel.setHandleEnterKey(handleEnterKey);
  }

  public void setHandleEscapeKey(boolean handleEscapeKey) {
    basePanel.setHandleEscapeKey(handleEscapeKey);
  }

  private ActionListener createHelpListener() {
    // Hook up the help listener.
    HelpManager handler = getHelpManager();
    if(handler != null) {
      return handler.getDisplayHelpFromFocus();
    }
    return null;
  }

  public void showHelp() {
    HelpManager handler = getHelpManager();
    if(handler != null) {
      // The root panel's help id wins; the id the manager holds for this frame is the fallback.
      String helpID = getRootPanel().getHelpID();
      if(helpID == null) {
        helpID = handler.getHelpId(this);
      }
      handler.showHelp(helpID);
    }
  }

  public void setHelpId(String helpId) {
    setHelpId(helpId, null);
  }

  public void setHelpId(String helpId, HelpManager helpManager) {
    this.helpManager = setHelpId(this, helpId, helpManager);
    enableHelp();
  }

  /**
   * Falls back to the global HelpManager; the returned manager may be null, and it is what the
   * instance method stores.
   */
  public static HelpManager setHelpId(Component cmp, String helpId, HelpManager helpManager) {
    if(helpManager == null) helpManager = HelpManager.getHelpManager();
    if(helpManager != null) {
      helpManager.setHelpId(cmp, helpId);
    }
    return helpManager;
  }

  public static String getHelpId(Component cmp, HelpManager helpManager){
    if(helpManager == null) helpManager = HelpManager.getHelpManager();
    if(helpManager != null) {
      return helpManager.getHelpId(cmp);
    }
    return null;
  }

  private void enableHelp(){
    //hookup listener
    hookHelpListener();
    //show help button
    buttonPanel.showHelpButton(true);
  }

  public HelpManager getHelpManager() {
    HelpManager toRet = this.helpManager;
    if(toRet == null) {
      toRet = getRootPanel().getHelpManager();
    }
    return toRet;
  }

  public void setAutoDetectStateChange(boolean enabled) {
    // Stops any earlier timer so that only one polls at a time.
    if (timer != null) {
      timer.stop();
      timer = null;
    }

    if (enabled) {
      timer = new Timer(300, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Runs on the event thread every 300 ms and disables OK for read-only panels even when
          // canComplete is true.
          buttonPanel.setOKButtonEnabled(
              canComplete() && !getRootPanel().isReadOnly());
        }
      });
      timer.setRepeats(true);
      timer.start();
    }
  }

  void handleKeys() {
    basePanel.handleKeys();

    ((JComponent) getContentPane()).registerKeyboardAction(
        new ActionListener() {
      // Escape cancels whenever any component in the window has focus.
      public void actionPerformed(ActionEvent e) {
        onCancel();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  /***
  * DialogPanel should be initialized prior to this call
  *
  * @param rootPanel panel in the dialog
  */
  public void setRootPanel(DialogPanel rootPanel) {
    // The panel must be in place before pack so the size fits its content.
    basePanel.setRootPanel(rootPanel);

    pack();
    if(rootPanel instanceof BannerDialogPanel) {
      pack();
    }

    setLocationRelativeTo(getParent());
  }

  public DialogPanel getRootPanel() {
    return basePanel.getRootPanel();
  }

  public void onCancel() {
    // A false result from cancel keeps the frame open.
    if (basePanel.cancel()) {
      ok = false;
      dispose();
    }
  }

  public void onOK() {
    try {
      if (canAccept()) {
        boolean save = basePanel.save();
        // A failed save leaves the frame open and ok false.
        if(save) {
          ok = true;
          dispose();
        }
      }
    }catch(IllegalStateException e) {
        // Validation failures thrown as IllegalStateException are shown in an error dialog and the
        // frame stays open.
        showValidationMessage(e.getMessage());
    }
  }

  public boolean canAccept() {
    return basePanel.canAccept();
  }

  public boolean canComplete() {
    return basePanel.canComplete();
  }

  public boolean canCancel() {
    return true;
  }

  public boolean showDialog() {
    if(getRootPanel().getHelpID() != null) {
      //there was a help id set, enable help
      enableHelp();
    }
    // Help is enabled before showing when the root panel has a help id; the result is read after
    // showDialogImpl returns.
    super.showDialogImpl();
    return isOK();
  }

  protected void showValidationMessage(String message) {
    DetailMessagePane.showMessageDialog(this, message, "Validation Error", JOptionPane.ERROR_MESSAGE);
  }


  public void dispose() {
    // Stops polling once the frame is disposed.
    if (timer != null) {
      timer.stop();
    }
    super.dispose();
  }

  public void setApproveButtonText(String approveButtonText) {
    buttonPanel.setApproveButtonText(approveButtonText);
  }
  public void setCancelButtonText(String approveButtonText) {
    buttonPanel.setCancelButtonText(approveButtonText);
  }

  public void setCancelButtonVisible(boolean visible) {
    buttonPanel.setCancelButtonVisible(visible);
    // Hiding Cancel turns off Escape handling in the base panel; showing it does not restore it.
    if(visible == false) {
      setHandleEscapeKey(false);
    }
  }

  public void setOKButtonVisible(boolean visible) {
    buttonPanel.setOKButtonVisible(visible);
    // Only hiding changes Enter handling; making OK visible again leaves it as it was.
    if(visible == false){
      setHandleEnterKey(false);
    }
  }

  public void enableCancelButton() {
    buttonPanel.setCancelButtonEnabled(true);
  }

  public boolean isOK() {
    return ok;
  }

}
