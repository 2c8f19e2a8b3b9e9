/*
 * Collects Swing actions in insertion order, using null entries as separators, and turns them into
 * a popup menu. Before building, createPopupMenu calls normalize, which edits the stored list in
 * place. Popup-menu actions that share a name are merged into the first one. Separators are
 * dropped when they lead, when they follow another separator, or when they sit at the end at the
 * moment they are checked.
 */
package com.ixnodor.transform.swing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JPopupMenu;

public class ActionList
{
   /**
    * Raw list of Action or null, where null marks a separator that createPopupMenu turns into a
    * menu separator.
    */
   private List actions = new ArrayList();
   
   public ActionList() {
      
   }
   
   public void addAction(Action action) {
      actions.add(action);
   }
   
   public void addAction(int index, Action action) {
      actions.add(index, action);
   }
   
   public void addActions(List toAdd) {
      if (toAdd != null) {
         actions.addAll(toAdd);
      }
   }
   
   public void addActions(Action[] toAdd) {
      if (toAdd != null) {
         addActions(Arrays.asList(toAdd));
      }
   }
   
   public void addActions(int index, List toAdd) {
      actions.addAll(index, toAdd);
   }
   
   public void addSeparator() {
      actions.add(null);
   }
   
   public void removeAllActions() {
      actions.clear();
   }
   
   public void removeAction(Action action) {
      actions.remove(action);
   }
   
   public JPopupMenu createPopupMenu(StatusTextDisplayer statusTextDisplayer) {
      normalize();
      JPopupMenu menu = new JPopupMenu();
      // The index i equals the number of entries already added to the menu, so each item is
      // appended in list order.
      for (int i = 0; i < actions.size(); i++) {
         Action action = (Action)actions.get(i);
         if (action == null) {
            menu.addSeparator();
         } else {
            menu.add(ExtendedAction.createMenuItem(action, statusTextDisplayer), i);
         }
      }
      SwingUtils.cleanupMenu(menu);
      return menu;
   }
   
   private void normalize() {
      boolean prevActionNull = false;
      Map popupActions = new HashMap();
      for (int i = 0; i < actions.size(); i++) {
         Action action = (Action)actions.get(i);
         if (action instanceof PopupMenuAction) {
            PopupMenuAction popupMenuAction = (PopupMenuAction)action;
            // The merge key is the popup action's name, and the map holds the first popup action
            // seen under each name.
            Action existingAction = (Action)popupActions.get(popupMenuAction.getName());
            if (existingAction instanceof PopupMenuAction) {
               PopupMenuAction existingPopupMenuAction = (PopupMenuAction)existingAction;
               existingPopupMenuAction.addAll(popupMenuAction.getActions());
               // The merged duplicate is removed and i is stepped back so the element that shifted
               // into slot i is still visited.
               actions.remove(i);
               i--;
            } else {
               popupActions.put(popupMenuAction.getName(), popupMenuAction);
            }
         }
         if (action == null) {
            // Example: [null, a, null, null, b] becomes [a, null, b]; the end test uses the
            // current size, so it reflects earlier removals.
            if (prevActionNull || i == 0 || i == actions.size() - 1) {
               actions.remove(i);
               i--;
            }
            prevActionNull = true;
         } else {
            prevActionNull = false;
         }
      }
   }
}
