/*
 * Shows a comment in a shadow-bordered popup, either read-only or editable, and tracks whether it
 * is displayed, being edited or locked. Each show builds a new popup around a StringCommentEditor
 * component. When the editor stops or cancels, the popup is hidden. Whenever the popup becomes
 * invisible, the editor's value is passed to the optional listener and the displayed flag is
 * cleared.
 */
package com.ixnodor.transform.swing;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * <p>Title: TSwing Components</p>
 * <p>Description: Java Swing Components for Data Transformation like Tool</p>
 *
 */
public class AnnotationPane
{
  boolean displayed = false;
  boolean editing = false;
  /**
   * Read and written only through setLocked and isLocked here, and each new showComment resets it
   * to false.
   */
  boolean locked = false;


  JPopupMenu popupContainer;

  public static String getDefaultComment()
  {
    // If the property is unset, string concatenation gives "null:\n".
    String userName = System.getProperty("user.name");
    return userName + ":\n";
  }

  public boolean isDisplayed()
  {
    return displayed;
  }

  public boolean isShowComment()
  {
    return displayed && !editing;
  }

  public boolean isEditComment()
  {
    return displayed && editing;
  }

  public void showComment(Object comment, Component cmp, Point pt)
  {
    showComment(comment, cmp, pt, false, null);
  }

  public void editComment(Object comment, Component cmp, Point pt, ActionListener listener)
  {
    showComment(comment, cmp, pt, true, listener);
  }

  public void setLocked(boolean locked)
  {
    this.locked = locked;
  }

  public boolean isLocked()
  {
    return locked;
  }

  private void showComment(final Object comment, final Component cmp, final Point pt, final boolean editable, final ActionListener listener)
  {
    displayed = true;
    locked = false;
    editing = editable;

    // A fresh popup is built on every call, so hideComment only reaches the most recent one.
    popupContainer = new JPopupMenu();
    popupContainer.setBorder(new ShadowedBorder());

    final CommentEditor commentEditor = new StringCommentEditor();
    commentEditor.addCellEditorListener(new CellEditorListener()
    {
      public void editingStopped(ChangeEvent e)
      {
        hideComment();
      }

      public void editingCanceled(ChangeEvent e)
      {
        hideComment();
      }
    });

    final JComponent editorCmp = commentEditor.createEditorComponent(editable, comment);
    popupContainer.add(editorCmp);
    popupContainer.addPopupMenuListener(new PopupMenuListener()
    {
      public void popupMenuCanceled(PopupMenuEvent e)
      {
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
      {
        // Runs on every way the popup closes, including the editor's stop and cancel, so the
        // listener receives the editor's value either way.
        Object comment = commentEditor.getCellEditorValue();
        if (listener != null)
        {
          // The edited comment is sent as the event source with an empty command string; view-only
          // popups pass a null listener, so nothing is sent for them.
          listener.actionPerformed(new ActionEvent(comment, 1002, ""));
        }
        displayed = false;
      }

      public void popupMenuWillBecomeVisible(PopupMenuEvent e)
      {
      }
    });

    popupContainer.show(cmp, pt.x, pt.y);

    // Focus is requested only after show, once the editor component is part of the shown popup.
    Component focuscmp = SwingUtils.getFirstFocusComponent(editorCmp);
    if (focuscmp != null)
    {
      focuscmp.requestFocus();
    }

  }


  public void hideComment()
  {
    if (popupContainer != null)
    {
      popupContainer.setVisible(false);
    }
    // Cleared here as well, so the flag reads false even when no popup was ever created.
    displayed = false;
  }
}
