package com.ixnodor.transform.swing;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * Action based Text Area that support keyboard use. 
 * Tab and Esc key are not consumed by this text area.
 * <br><br>
 * It is recommended to use ActionTextArea component for long string editing 
 * whenever user interface with limited space.
 * 
 * 
 */

public class ActionTextArea extends JTextArea
{
  /**
   * Name of the action for the text areas notification support action
   */
  public static final String notifyAction = "notify-field-accept";

  /** Creates a new instance of ActionTextArea */
  public ActionTextArea()
  {
    super();
    installKeyboardActions();
    // Runs before initFocusFix and after the key bindings are installed.
    getPreferredSize();
    initFocusFix();
  }
  

  public ActionTextArea(int rows, int columns)
  {
     super(rows, columns);
     installKeyboardActions();
     getPreferredSize();
     initFocusFix();
  }

  protected void installKeyboardActions()
  {
    InputMap keyMap ;
    ActionMap actionMap ;

    keyMap = getInputMap(JComponent.WHEN_FOCUSED);
    actionMap = getActionMap();
    if (keyMap != null && actionMap != null)
    {
      KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);

      keyMap.put(enterKey, notifyAction);
      // Enter is bound in the focused input map to the shared NotifyAction, which takes the place
      // of the text area's own Enter binding.
      actionMap.put(notifyAction, defaultActions[0]);
    }
  }

  public boolean isManagingFocus()
  {
      // Because this returns false, the Tab-consuming branch in processKeyEvent only runs if a
      // subclass overrides this method.
      return false;
  }

  /**
  * Consumes Tab keys only.
  * All Other keyboard techniques works normal.
  */
  protected void processKeyEvent(KeyEvent e)
  {
      super.processKeyEvent(e);

      if (isManagingFocus())
      {
          int keyCode = e.getKeyCode();
          if (keyCode == KeyEvent.VK_TAB || e.getKeyChar() == KeyEvent.VK_TAB)
          {
              e.consume();
          }
      }
  }


   static int FORWARD_TRAVERSAL_KEYS = KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS;
   static int BACKWARD_TRAVERSAL_KEYS = KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS;

  void initFocusFix()
  {
  }




  /**
   * Takes care of ENTER, ESC and TAB.
   */
  protected void processComponentKeyEvent(KeyEvent evt)
  {
    // Tab events are passed on to neither branch. Escape is dropped here. Enter notifies the
    // action listeners instead of reaching the superclass.
    if (!(evt.getKeyCode() == KeyEvent.VK_TAB || evt.getKeyChar() == KeyEvent.VK_TAB))
    {
      if (evt.getKeyCode() == KeyEvent.VK_ESCAPE)
	return;
      else
      if (evt.getKeyCode() == KeyEvent.VK_ENTER)
      {
	if (evt.getID() == KeyEvent.KEY_PRESSED && hasActionListener())
	{
	  fireActionPerformed();
	  evt.consume();
	}
	return;
      }

      super.processComponentKeyEvent(evt);
    }
  }

  /**
  * Fetches the list of commands available to this text area.
  * This is the list of commands supported by the superclass
  *   augmented by the collection of commands defined locally
  *   for key bindings.
  *
  */
  public Action[] getActions()
  {
    // Adds the notify action, so the name bound to Enter is among this component's actions.
    return TextAction.augmentList(super.getActions(), defaultActions);
  }


  /**
   * This array is static, so every instance shares one NotifyAction. That action finds its target
   * through the focused text component.
   */
  private static final Action[] defaultActions =
  {
  new NotifyAction()
  };

  static class NotifyAction extends TextAction
  {
    NotifyAction()
    {
    super(notifyAction);
    }

    public void actionPerformed(ActionEvent e)
    {
    JTextComponent target = getFocusedComponent();
    // Acts only when the focused text component is an ActionTextArea; otherwise nothing happens.
    if (target instanceof ActionTextArea)
    {
      ActionTextArea field = (ActionTextArea) target;
      field.postActionEvent();
      }
    }

    public boolean isEnabled()
    {
    JTextComponent target = getFocusedComponent();
    if (target instanceof ActionTextArea)
    {
      ActionTextArea field = (ActionTextArea) target;
      // The binding counts as enabled only while at least one ActionListener is registered.
      return field.hasActionListener();
    }
    else
      return false;
    }
  }


  /**
   * Adds an <code>ActionListener</code> to the textfield.
   */
  public synchronized void addActionListener(ActionListener l)
  {
    listenerList.add(ActionListener.class, l);
  }

  /**
   * Processes action events occurring on this textfield by
   * dispatching them to any registered <code>ActionListener</code> objects.
   */
  public void postActionEvent()
  {
    fireActionPerformed();
  }


  /**
   * When no action command is set, the command is the text at the moment of firing.
   */
  protected void fireActionPerformed()
  {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
          command != null ? command : getText());

    // The listener list stores pairs of (class, listener). Stepping back by two from the end
    // notifies the most recently added listener first.
    for (int i = listeners.length-2; i>=0; i-=2)
    {
      if (listeners[i]==ActionListener.class)
      {
        ((ActionListener)listeners[i+1]).actionPerformed(e);
      }
    }
  }

  public void setActionCommand(String command)
  {
    this.command = command;
  }

  boolean hasActionListener()
  {
  // Guaranteed to return a non-null array
  Object[] listeners = listenerList.getListenerList();
  for (int i = listeners.length-2; i>=0; i-=2)
  {
    if (listeners[i]==ActionListener.class)
      return true;
    }
  return false;
  }

  private String command;
}
