/*
 * Keeps an ordered list of actions, submenus and null separators grouped into named layers, and
 * copies it into a popup menu. Each entry's layer comes from the action's "Layer" value or from
 * the first action of a submenu, defaulting to "Default"; layers are ordered by plain string
 * comparison. Insertion goes through addToList, which places an entry after everything in its own
 * or a lower layer. It then calls addActionAt, which first inserts a separator requested earlier
 * by add(null).
 */
package com.ixnodor.transform.swing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * <p>Title: TSwing Actions</p>
 *
 * <p>Description: TSwing Actions</p>
 *
 */
public class ActionManager {

  /**
   * Entries are Action, PopupActions or null separators.
   */
  private final List actions = new ArrayList();
  /**
   * With String.compareTo the constants order as "A" < "B" < "Default" < "X" < "Y", so the BEFORE
   * layers sort ahead of the default and the AFTER layers behind it.
   */
  public static String BEFORE2 = "A";
  public static String BEFORE1 = "B";
  public static String DEFAULT_LAYER = "Default";
  public static String AFTER1 = "X";
  public static String AFTER2 = "Y";
  
  public static final String LAYER_KEY = "Layer";
  
  /**
   * Set by add(null) and cleared by the next insertion, which puts a null just before the inserted
   * entry.
   */
  private boolean toAddSeparator;

    static String getActionLayer(Object obj) {
        String layer = DEFAULT_LAYER;
        if (obj instanceof Action) {
           Action act = (Action)obj;
           layer = (String)act.getValue(LAYER_KEY);
           if (layer == null) {
              layer = DEFAULT_LAYER;
           }
        } else if (obj instanceof PopupActions) {
           PopupActions popupActions = (PopupActions)obj;
           // A submenu takes the layer of its first entry; an empty submenu list makes get(0)
           // throw, and a null first entry yields the default layer.
           layer = getActionLayer(popupActions.getActions().get(0));
        }
        return layer;
    }
  
  public void add(Action toAdd, String layer) {
      // Storing the layer on the action lets later getActionLayer calls, made during other
      // insertions, sort against it.
      toAdd.putValue(LAYER_KEY, layer);
      addToList(toAdd, layer);
  }
  
  
  public void add(Action toAdd) {
      if(toAdd == null) {
        // empty action could be a separator
        toAddSeparator = true;
        return;
      }
      
      String layer = getActionLayer(toAdd);
      addToList(toAdd, layer);
  }
  
  public void remove(Action action) {
     actions.remove(action);
  }

  /**
   * Inserts before the first entry whose layer compares greater, so entries in the same layer keep
   * insertion order. Example: with [a(Default), null, x(X)], adding b(Default) reaches x at index
   * 2 with lastSeparator set, steps back to 1 and yields [a, b, null, x], keeping the separator
   * with the X group.
   */
  void addToList(Object toAdd, String layer) {
    boolean lastSeparator = false;
    for (int i = 0; i < actions.size(); i++)
    {
      Object act = actions.get(i);
      if (act == null) {
         lastSeparator = true;
      } else {
         String actionLayer = getActionLayer(act);
         int orderId = layer.compareTo(actionLayer);
         if (orderId < 0)
         {
            if (lastSeparator) {
               i--;
            }
            addActionAt(i, toAdd);
            return;
         }
         lastSeparator = false;
      }
    }
    // No greater layer was found, so the entry is appended at the end.
    addActionAt(actions.size(), toAdd);
  }
  
  private void addActionAt(final int index, Object toAdd) {
      int i = index;
      if (toAddSeparator) {
         // pending separator goes in front of the action
         actions.add(i, null);
         toAddSeparator = false;
         i++;
      }
      actions.add(i, toAdd);
  }
  
  public void addToMenu(JPopupMenu menu) {
    addActions(menu, actions);
  }

   /**
    * Submenus become JMenu items with no mnemonic and keep their own separators; every other entry
    * must be null or an AbstractAction because of the cast below.
    */
   public static void addActions(JPopupMenu menu, List actions)
   {
      for (int i = 0; i < actions.size(); i++)
      {
         Object act = actions.get(i);
         if (act instanceof PopupActions) {
            PopupActions popupActions = (PopupActions)act;
            JMenu popupMenu = ExtendedAction.createMenu(popupActions.getName(), '\0', popupActions.getHelpId());
            popupMenu.setIcon(popupActions.getIcon());
            List pActions = popupActions.getActions();
            for (Iterator iterator = pActions.iterator(); iterator.hasNext(); )
            {
               Action subAction = (Action)iterator.next();
               if (subAction == null)
               {
                  popupMenu.addSeparator();
               }
               else
                  popupMenu.add(ExtendedAction.createMenuItem(subAction, null));
            }
            menu.add(popupMenu);
         } else {
            AbstractAction action = (AbstractAction)actions.get(i);
            if (action == null)
            {
               menu.addSeparator();
            }
            else
               menu.add(ExtendedAction.createMenuItem(action, null));
         }
   }
  }

   /**
    * Each element goes through the layer ordering on its own; a null element is inserted as a
    * separator at the default layer's position.
    */
   public void addAll(List toAdd)
   {
      for (int i = 0; i < toAdd.size(); i++)
      {
         Object obj = toAdd.get(i);
         addToList(obj, getActionLayer(obj));
      }      
   }
   
   
   
   public void addPopupActions(String popupName, Icon icon, List toAdd,  String helpId)
   {
      PopupActions popupActions = new PopupActions(popupName, icon, toAdd, helpId);
      addToList(popupActions, getActionLayer(popupActions));
   }
   
   /**
    * Holds a submenu's label, icon, help id and its list of entries (actions or null separators);
    * the list reference is stored as given.
    */
   static class PopupActions
   {
      String name;
      Icon icon;
      List actions;
      private String helpId;

      public PopupActions(String name, Icon icon, List actions, String helpId)
      {
         this.name = name;
         this.icon = icon;
         this.actions = actions;
         this.helpId = helpId;
      }

      public String getName()
      {
         return name;
      }

      public void setName(String name)
      {
         this.name = name;
      }

      public List getActions()
      {
         return actions;
      }

      public void setActions(List actions)
      {
         this.actions = actions;
      }

      public Icon getIcon()
      {
         return icon;
      }

      public void setIcon(Icon icon)
      {
         this.icon = icon;
      }

      public String getHelpId()
      {
         return helpId;
      }
   }   
}
