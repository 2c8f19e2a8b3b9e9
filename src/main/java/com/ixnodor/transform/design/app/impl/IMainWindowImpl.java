/*
 * Acts as the main designer window facade: most calls forward to a DesignerUIComponent, while
 * menus and tool bar buttons are managed here by walking the Swing menu bar and matching items by
 * their text. Menu paths of one to three levels are found through findMainMenu and findMenuItem,
 * and missing intermediate submenus are created on demand. Items are built either from Actions or
 * from IMenuItemHandler callbacks; the callback items carry a JCustomMenuListener that asks the
 * handler for enabled and checked state each time the parent menu opens. Tool buttons made from an
 * ICommandInfo are kept in toolItems under their menu name so they can later be removed by name.
 * selectMenu drives a java.awt.Robot on a background thread to click a menu and then an item the
 * way a user would, and destroy drops the component and robot so the null-guarded methods become
 * no-ops.
 */
package com.ixnodor.transform.design.app.impl;

import com.ixnodor.transform.design.DesignerElementReference;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.Notification;
import com.ixnodor.transform.design.app.ext.DesignElementSelectionListener;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.ICommandInfo;
import com.ixnodor.transform.design.app.ext.IDesignElementWindow;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.app.ext.IFileWindow;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.app.ext.IMenuItemHandler;
import com.ixnodor.transform.design.app.ext.IOutputTab;
import com.ixnodor.transform.design.app.ext.IOutputWindow;
import com.ixnodor.transform.design.app.ext.IWindow;
import com.ixnodor.transform.design.app.ext.IWindowGroup;
import com.ixnodor.transform.design.app.ext.NoOpExplorerWindow;
import com.ixnodor.transform.design.app.ext.NoOpOutputTab;
import com.ixnodor.transform.design.ui.DesignerUIComponent;
import com.ixnodor.transform.lang.SystemUtil;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.JDropDownButton;
import com.ixnodor.transform.swing.StatusTextDisplayer;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.icon.EmptyIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;
import javax.swing.event.MenuListener;

public class IMainWindowImpl implements IMainWindow, StatusTextDisplayer {
  
  IApplication app;

  /**
   * Captured once by the constructor; destroy swaps it for a NoOpOutputTab so getOutputTab still
   * returns a usable tab after the component has been dropped.
   */
  IOutputTab outputTab;

  DesignerUIComponent component;

  /**
   * Maps a command's menu name to the button that addToolItem(ICommandInfo) made for it. A second
   * add under the same name overwrites the entry, so only the latest button can then be removed by
   * name.
   */
  Hashtable toolItems = new Hashtable();

  /**
   * Supplies synthetic mouse input for selectMenu0; it stays null if constructing the Robot
   * throws, and destroy sets it back to null.
   */
  Robot robot;

  // Lazily resolved java.awt.Frame class, used to find the owner of the tool bar dialog
  static Class frameClass;

  public IMainWindowImpl(DesignerUIComponent component, IApplication app) {
    this.component = component;
    this.app = app;
    // Read once here, so a later change to the component's message window is not seen through
    // getOutputTab.
    this.outputTab = component.getMessageWindow();
    // Robot construction can throw, for example AWTException in a headless environment; the
    // exception is swallowed so the window can still be built.
    try {
      this.robot = new Robot();
    }
    catch (Exception ee) {
    }
  }

  /**
   * Prefers a menu bar set on the designer component itself and otherwise falls back to the
   * enclosing frame's, which relies on getFrameWindow returning a JFrame because the cast is
   * unchecked.
   */
  private JMenuBar getMenuBar() {
    JMenuBar menuBar = component.getJMenuBar();
    if (menuBar == null) {
      JFrame frameWindow = (JFrame) getFrameWindow();
      menuBar = frameWindow.getJMenuBar();
    }
    return menuBar;
  }

  public Frame getFrameWindow() {
    return component.getFrameWindow();
  }

  public void fireDesignElementModified(IDesignElement designElement) {
    component.fireDesignElementModified(designElement);
  }

  public Component getFocusOwner() {
    return component.getFocusOwner();
  }

  public DesignerUIComponent getDesignerComponent() {
    return component;
  }

  /**
   * Clicks the centre of cmp: a component at screen (100,40) sized 80x20 gets the pointer moved to
   * (140,50), then the left button pressed and released. cmp must be showing on screen, because
   * getLocationOnScreen requires that.
   */
  private void clickComponent(Component cmp) {
    Point pt = cmp.getLocationOnScreen();
    int locX = pt.x+cmp.getWidth()/2;
    int locY = pt.y+cmp.getHeight()/2;
    robot.mouseMove(locX, locY);
    robot.mousePress(InputEvent.BUTTON1_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_MASK);
  }

  /**
   * The clicks run on a new thread because Robot.waitForIdle may not be called on the event
   * dispatch thread, and that thread has to stay free to open the menu. The method returns true at
   * once, and the result of selectMenu0 is not passed back.
   */
  public boolean selectMenu(final String menuName, final String menuItemName) {
    Thread th=new Thread() {
      public void run() {
          selectMenu0(menuName, menuItemName);
      }
    };
    th.start();
    return true;
  }

  /**
   * Collects every descendant of parent, at any depth, that is an instance of childClass; parent
   * itself is not tested.
   */
  public List findComponents(Container parent, Class childClass) {
    List components=new ArrayList();
    findComponents0(parent, childClass, components);
    return components;
  }

  /**
   * Each level adds its own direct matches before recursing into child containers, so a
   * container's matching children come ahead of their descendants. A matching container is both
   * added and searched.
   */
  void findComponents0(Container parent, Class childClass, List components) {
    for (int i=0; i<parent.getComponentCount(); i++) {
      Component cmp=parent.getComponent(i);
      if (childClass.isInstance(cmp)) {
        components.add(cmp);
      }
    }
    for (int i=0; i<parent.getComponentCount(); i++) {
      Component cmp=parent.getComponent(i);
      if (cmp instanceof Container) {
        findComponents0((Container)cmp, childClass, components);
      }
    }
  }
  
  /**
   * Clicks the top-level menu to open it, waits until the event queue is idle so the popup items
   * are showing, then clicks the named item. Returns false if either text match fails, and after a
   * failed item match the menu is left open.
   */
  public boolean selectMenu0(String menuName, String menuItemName) {
    JMenu mainMenu=findMainMenu(menuName);
    if (mainMenu!=null) {
      clickComponent(mainMenu);
      robot.waitForIdle();
      JMenuItem item=findMenuItem(mainMenu, menuItemName);
      if (item!=null) {
        clickComponent(item);
        return true;
      }
    }
    return false;
  }
  
  /**
   * Uses no icon and mnemonic 0, which means no mnemonic is set.
   */
  public boolean addMainMenu(String menuName) {
    return addMainMenu(menuName, null, (char)0);
  }

  /**
   * Adds a top-level menu only when no menu with that text exists, and returns true either way.
   */
  public boolean addMainMenu(String menuName, Icon icon, char mnemonic) {
    JMenuItem menuItem = findMainMenu(menuName);
    if (menuItem == null) {
      int count = getMenuBar().getMenuCount();
      // New menus are placed three positions before the end of the bar: with 8 menus the new one
      // lands at index 5, so the last three menus stay last.
      int insertAt = count - 3;
      JMenu menu = new JMenu(menuName);
      menu.setIcon(icon);
      if (mnemonic != 0) {
        menu.setMnemonic(mnemonic);
      }
      getMenuBar().add(menu, insertAt);
    }
    return true;
  }

  /**
   * Each item passes through cleanItem before removeAll so that its listener is taken off the
   * parent menu, which would otherwise keep calling handlers for items that are gone. Returns
   * false only when the top-level menu is not found.
   */
  public boolean removeAllMenus(String menuName) {
    JMenu menu = findMainMenu(menuName);
    if (menu != null) {
      for (int i = 0; i < menu.getItemCount(); i++) {
        cleanItem(menu.getItem(i));
      }
      menu.removeAll();
      return true;
    }
    return false;
  }

  /**
   * Same as above for a submenu one level down; returns false when the named item is missing or is
   * a plain item rather than a JMenu.
   */
  public boolean removeAllMenus(String parentMenu, String menuName) {
    JMenu menu = findMainMenu(parentMenu);
    if (menu != null) {
      JMenuItem menuItem = findMenuItem(menu, menuName);
      if (menuItem instanceof JMenu) {
        JMenu subMenu = (JMenu)menuItem;
        for (int i = 0; i < subMenu.getItemCount(); i++) {
          cleanItem(subMenu.getItem(i));
        }
        subMenu.removeAll();
        return true;
      }
    }
    return false;
  }
  
  /**
   * Matches exact, case-sensitive text against each top-level menu in bar order and returns the
   * first hit, so a duplicate title shadows any later one. getMenu can return null for a bar
   * component that is not a JMenu, hence the null check.
   */
  private JMenu findMainMenu(String menuName) {
    int count = getMenuBar().getMenuCount();
    for (int i = 0; i < count; i++) {
      JMenu menu = getMenuBar().getMenu(i);
      if (menu != null) {
        String text = menu.getText();
        if (text != null && text.equals(menuName)) {
          return menu;
        }
      }
    }
    return null;
  }

  /**
   * Returns the first direct item whose text equals menuItemName; nested submenus are not
   * searched. getItem yields null for separators and for components that are not menu items, and
   * these are skipped.
   */
  private JMenuItem findMenuItem(JMenu menu, String menuItemName) {
    if (menu == null) {
      return null;
    }
    int count = menu.getItemCount();
    for (int i = 0; i < count; i++) {
      JMenuItem menuItem = menu.getItem(i);
      if (menuItem != menu && menuItem != null) {
        String text = menuItem.getText();
        if (text != null && text.equals(menuItemName)) {
          return menuItem;
        }
      }
    }
    return null;
  }

  /**
   * Same scan as findMenuItem, but it yields the position in the menu. Separators are counted, so
   * the value can serve directly as the index for JMenu.add(component, index). Gives -1 when the
   * name is absent or menu is null.
   */
  private int findMenuItemIndex(JMenu menu, String menuItemName) {
    if (menu == null) {
      return -1;
    }
    int count = menu.getItemCount();
    for (int i = 0; i < count; i++) {
      JMenuItem menuItem = menu.getItem(i);
      if (menuItem != menu && menuItem != null) {
        String text = menuItem.getText();
        if (text != null && text.equals(menuItemName)) {
          return i;
        }
      }
    }
    return -1;
  }

  public Icon getIcon(IDesignElement elm) {
    return component.getIcon(elm);
  }

  public Icon getIcon(Class elm) {
    return component.getIcon(elm);
  }

  public void addContextActionProvider(ContextActionProvider provider) {
    component.addContextActionProvider(provider);
  }

  public void removeContextActionProvider(ContextActionProvider provider) {
    component.removeContextActionProvider(provider);
  }

  /**
   * Builds a check-box item or a plain item whose JCustomMenuListener routes clicks, F1 and
   * menu-open updates to handler, appends it to the menu, then passes the menu to
   * SwingUtils.cleanupMenu.
   */
  JMenuItem addMenuItem(JMenu menu, String menuName, IMenuItemHandler handler, String statusText,
      boolean checkMenu) {
    JMenuItem menuItem;
    if (checkMenu) {
      menuItem = new JCustomCheckBoxMenuItem(this, menuName, statusText, menu, handler);
    }
    else {
      menuItem = new JCustomMenuItem(this, menuName, statusText, menu, handler);
    }
    menu.add(menuItem);
    SwingUtils.cleanupMenu(menu);
    return menuItem;
  }

  /**
   * Adds a handler-driven item under a top-level menu with no status text, icon or mnemonic.
   * Returns false when the parent menu is missing or the name is already taken.
   */
  public boolean addMainMenu(String menu, IMenuItemHandler handler, String parentMenu) {
    JMenuItem item = addMainMenu(menu, parentMenu, handler, null, null, (char)0, false);
    if (item!=null) {
      return true;
    }
    return false;
  }
  
  /**
   * Inserts a new submenu, or a separator when menu is null, into a top-level menu in front of the
   * item named beforeMenu, and appends it when that name is not found. Nothing is added when an
   * item with the same name already exists.
   */
  public boolean addMainMenuBefore(String menu, String parentMenu, String beforeMenu) {
    JMenu mainMenu = findMainMenu(parentMenu);
    if (mainMenu != null) {
      JMenuItem item = findMenuItem(mainMenu, menu);
      if (item == null) {
        // Starts as a separator and is replaced by a new submenu only when a name is given; the
        // submenu gets EmptyIcon.DEFAULT, as every submenu created in this class does.
        JComponent toAdd = new JPopupMenu.Separator();
        if (menu != null) {
          JMenu menuItem = new JMenu(menu);
          menuItem.setIcon(EmptyIcon.DEFAULT);
          toAdd = menuItem;
        }
        int beforeItem=findMenuItemIndex(mainMenu, beforeMenu);
        if (beforeItem!=-1) {
          mainMenu.add(toAdd, beforeItem);
        }
        else {
          mainMenu.add(toAdd);
        }
        SwingUtils.cleanupMenu(mainMenu);
      }
    }
    return false;
  }

  /**
   * Two-level path: finds the top-level menu parentParent, creates the submenu parentMenu when it
   * is absent, then adds an item built from action and keyed by its NAME. A null action appends a
   * separator to the submenu and returns false. Only a newly added item gives true; a missing
   * top-level menu, a duplicate name, or a parentMenu that names a plain item all give false.
   */
  public boolean addMainMenu(Action action, String parentParent, String parentMenu) {
    JMenu mainMenu = findMainMenu(parentParent);
    if (mainMenu != null) {
      JMenuItem item = findMenuItem(mainMenu, parentMenu);
      if (item == null) {
        item = new JMenu(parentMenu);
        item.setIcon(EmptyIcon.DEFAULT);
        mainMenu.add(item);
        SwingUtils.cleanupMenu(mainMenu);
      }
      // If parentMenu names an existing plain item, nothing is added.
      if (item instanceof JMenu) {
        JMenu subMenu = (JMenu) item;
        if (action != null) {
          String menuName = (String) action.getValue(Action.NAME);
          JMenuItem subItem = findMenuItem(subMenu, menuName);
          if (subItem == null) {
            subItem = ExtendedAction.createMenuItem(action, this);
            subMenu.add(subItem);
            SwingUtils.cleanupMenu(subMenu);
            return true;
          }
          return false;
        }
        subMenu.addSeparator();
      }
    }
    return false;
  }

  /**
   * Three-level variant of the method above that creates both intermediate submenus as needed, so
   * ("Tools", "Export", "CSV") yields Tools > Export > CSV with the action item inside. A null
   * action adds a separator to the innermost submenu and returns false.
   */
  public boolean addMainMenu(Action action, String parentParentParent, String parentParent,
      String parentMenu) {
    JMenu mainMenu = findMainMenu(parentParentParent);
    if (mainMenu != null) {
      JMenuItem item = findMenuItem(mainMenu, parentParent);
      if (item == null) {
        item = new JMenu(parentParent);
        item.setIcon(EmptyIcon.DEFAULT);
        mainMenu.add(item);
        SwingUtils.cleanupMenu(mainMenu);
      }
      if (item instanceof JMenu) {
        JMenu subMenu = (JMenu) item;
        JMenuItem childItem = findMenuItem(subMenu, parentMenu);
        if (childItem == null) {
          childItem = new JMenu(parentMenu);
          childItem.setIcon(EmptyIcon.DEFAULT);
          subMenu.add(childItem);
          SwingUtils.cleanupMenu(subMenu);
        }
        if (childItem instanceof JMenu) {
          JMenu subsubMenu = (JMenu) childItem;
          if (action != null) {
            String menuName = (String) action.getValue(Action.NAME);
            JMenuItem subItem = findMenuItem(subsubMenu, menuName);
            if (subItem == null) {
              subItem = ExtendedAction.createMenuItem(action, this);
              subsubMenu.add(subItem);
              SwingUtils.cleanupMenu(subsubMenu);
              return true;
            }
            return false;
          }
          subsubMenu.addSeparator();
        }
      }
    }
    return false;
  }

  /**
   * A null action appends a separator through addSeparator and reports true even when parentMenu
   * does not exist. Otherwise an item built from the action is added only when no item with the
   * action's NAME exists yet.
   */
  public boolean addMainMenu(Action action, String parentMenu) {
    if (action == null) {
      this.addSeparator(parentMenu);
      return true;
    }
    String menuName = (String) action.getValue(Action.NAME);
    JMenu menu = findMainMenu(parentMenu);
    if (menu != null) {
      JMenuItem menuItem = findMenuItem(menu, menuName);
      if (menuItem == null) {
        menuItem = ExtendedAction.createMenuItem(action, this);
        menu.add(menuItem);
        SwingUtils.cleanupMenu(menu);
        return true;
      }
    }
    return false;
  }

  /**
   * Inserts an action item, or a separator for a null action, before the item named beforeMenu,
   * and appends it when that name is not found. With a null action menuItem stays null, so a
   * separator is always inserted; a named action is skipped when an item of that name already
   * exists.
   */
  public boolean addMainMenuBefore(Action action, String parentMenu, String beforeMenu) {
    JMenu menu = findMainMenu(parentMenu);
    if (menu != null) {
      JComponent menuItem = null;
      if (action != null) {
        String menuName = (String) action.getValue(Action.NAME);
        menuItem = findMenuItem(menu, menuName);
      }
      if (menuItem == null) {
        if (action == null) {
          menuItem = new JPopupMenu.Separator();
        }
        else {
          menuItem = ExtendedAction.createMenuItem(action, this);
        }
        int beforeItem=findMenuItemIndex(menu, beforeMenu);
        if (beforeItem!=-1) {
          menu.add(menuItem, beforeItem);
        }
        else {
          menu.add(menuItem);
        }
        SwingUtils.cleanupMenu(menu);
        return true;
      }
    }
    return false;
  }

  /**
   * Adds a handler item under a top-level menu with an optional icon and mnemonic (0 means none).
   * Returns the new item, or null when the menu is missing or the name is taken, so callers can
   * tell whether anything changed.
   */
  public JMenuItem addMainMenu(String menuName, String parentMenu, IMenuItemHandler handler,
      String statusText, ImageIcon icon, char mnemonic, boolean checkMenu) {
    JMenu menu = findMainMenu(parentMenu);
    if (menu != null) {
      JMenuItem menuItem = findMenuItem(menu, menuName);
      if (menuItem == null) {
        menuItem = addMenuItem(menu, menuName, handler, statusText, checkMenu);
        if (icon != null) {
          menuItem.setIcon(icon);
        }
        if (mnemonic != 0) {
          menuItem.setMnemonic(mnemonic);
        }
        SwingUtils.cleanupMenu(menu);
        return menuItem;
      }
    }
    return null;
  }

  /**
   * Boolean wrapper over the two-level handler variant, with no status text, icon or mnemonic.
   */
  public boolean addMainMenu(String menu, IMenuItemHandler handler, String parentparent,
      String parent) {
    JMenuItem item = addMainMenu(menu, parentparent, parent, handler, null, null, (char)0, false);
    if (item != null) {
      return true;
    }
    return false;
  }

  /**
   * Unlike the single-level version, this one creates the intermediate submenu when it is missing.
   * A duplicate item name returns null before anything is added, but a submenu created just before
   * that call stays in place.
   */
  public JMenuItem addMainMenu(String menuName, String parentparent, String parent,
      IMenuItemHandler handler, String statusText, ImageIcon icon, char mnemonic, boolean checkMenu) {
    JMenu mainMenu = findMainMenu(parentparent);
    if (mainMenu != null) {
      JMenuItem item = findMenuItem(mainMenu, parent);
      if (item == null) {
        item = new JMenu(parent);
        item.setIcon(EmptyIcon.DEFAULT);
        mainMenu.add(item);
        SwingUtils.cleanupMenu(mainMenu);
      }
      if (item instanceof JMenu) {
        JMenu subMenu = (JMenu) item;
        JMenuItem subItem = findMenuItem(subMenu, menuName);
        if (subItem != null) {
          return null;
        }
        subItem = addMenuItem(subMenu, menuName, handler, statusText, checkMenu);
        if (icon != null) {
          subItem.setIcon(icon);
        }
        if (mnemonic != 0) {
          subItem.setMnemonic(mnemonic);
        }
        return subItem;
      }
    }
    return null;
  }

  /**
   * The parent names that are set decide the depth. With no parent, a top-level menu named
   * getMenuName is added. With one parent, an item goes under getParentName. With both, it goes
   * under getParentParentName > getParentName. The tool tip text doubles as the status text shown
   * while the item is armed.
   */
  public boolean addMainMenu(ICommandInfo info) {
    JMenuItem item;
    if (info.getParentParentName() == null) {
      if (info.getParentName() == null) {
        return addMainMenu(info.getMenuName(), info.getIcon(), info.getMnemonic());
      }
      item = addMainMenu(info.getMenuName(), info.getParentName(), info.getCommandHandler(), info
          .getToolTipText(), info.getIcon(), info.getMnemonic(), info.isCheckedCommand());
    }
    else {
      item = addMainMenu(info.getMenuName(), info.getParentParentName(), info.getParentName(), info
          .getCommandHandler(), info.getToolTipText(), info.getIcon(), info.getMnemonic(), info
          .isCheckedCommand());
    }
    if (item != null) {
      return true;
    }
    return false;
  }

  /**
   * Mirrors addMainMenu(ICommandInfo) for the one- and two-level cases. A command with no parent
   * passes a null parentMenu, which matches no top-level menu, so nothing is removed.
   */
  public void removeMainMenu(ICommandInfo info) {
    if (info.getParentParentName() == null) {
      removeMainMenu(info.getMenuName(), info.getParentName());
    }
    else {
      removeMainMenu(info.getMenuName(), info.getParentParentName(), info.getParentName());
    }
  }

  /**
   * Only plain items are removed, and a submenu with that name is left alone; cleanItem then
   * detaches the handler listener.
   */
  public void removeMainMenu(String menuName, String parentMenu) {
    JMenu mainMenu = findMainMenu(parentMenu);
    if (mainMenu != null) {
      JMenuItem item = findMenuItem(mainMenu, menuName);
      if (item != null && !(item instanceof JMenu)) {
        mainMenu.remove(item);
        cleanItem(item);
      }
    }
  }
  
  /**
   * Removes the first top-level menu with this text from the bar; nothing happens when none
   * matches.
   */
  public void removeMainMenu(String parentMenu) {
    JMenu mainMenu = findMainMenu(parentMenu);
    if (mainMenu != null) {
      getMenuBar().remove(mainMenu);
    }    
  }

  /**
   * Detaches the JCustomMenuListener from the item and its parent menu. The two custom item
   * classes share no common type, so each is tested separately; other items, such as those built
   * from Actions, are left untouched.
   */
  void cleanItem(JMenuItem item) {
    if (item instanceof JCustomMenuItem) {
      ((JCustomMenuItem)item).clean();
    }
    if (item instanceof JCustomCheckBoxMenuItem) {
      ((JCustomCheckBoxMenuItem)item).clean();
    }
  }
  
  /**
   * After the plain item is removed, clearSubMenu drops the intermediate submenu once it is empty,
   * so a two-level add followed by a remove leaves no empty submenu behind.
   */
  public void removeMainMenu(String menu, String parentparent, String parent) {
    JMenu mainMenu = findMainMenu(parentparent);
    if (mainMenu != null) {
      JMenuItem item = findMenuItem(mainMenu, parent);
      if (item != null && item instanceof JMenu) {
        JMenu subMenu = (JMenu) item;
        JMenuItem subItem = findMenuItem(subMenu, menu);
        if (subItem != null && !(subItem instanceof JMenu)) {
          subMenu.remove(subItem);
          cleanItem(subItem);
          clearSubMenu(mainMenu, subMenu);
        }
      }
    }
  }

  /**
   * Returns 1 when a separator was appended and 0 when the menu is missing.
   */
  public int addSeparator(String parentMenu) {
    JMenu menu = findMainMenu(parentMenu);
    if (menu != null) {
      menu.addSeparator();
      return 1;
    }
    return 0;
  }
  
  public void removeSeparator(int id, String parentMenu) {
    JMenu menu = findMainMenu(parentMenu);
    if (menu != null) {
      SwingUtils.cleanupMenu(menu);
    }
  }
  
  /**
   * Removes subMenu from parentMenu only when its item count has reached 0.
   */
  private void clearSubMenu(JMenu parentMenu, JMenu subMenu) {
    int count = subMenu.getItemCount();
    if (count == 0) {
      parentMenu.remove(subMenu);
    }
  }

  /**
   * Formats a key stroke in parentheses: Ctrl+S gives "(Ctrl+S)", and F5 without modifiers gives
   * "(F5)". The exact key names come from AWT's platform key text. Returns an empty string for
   * null or for key code 0, which is VK_UNDEFINED, as in a stroke for a typed character.
   */
  static String getKeyStrokeText(KeyStroke ks) {
    if (ks != null && ks.getKeyCode() != 0) {
      String keyText = KeyEvent.getKeyText(ks.getKeyCode());
      String modText = KeyEvent.getKeyModifiersText(ks.getModifiers());
      if (modText.length() > 0) {
        modText += "+";
      }
      String dispText = "(" + modText + keyText + ")";
      return dispText;
    }
    return "";
  }

  /**
   * Sets the tool tip only when the command supplies one, so a null tip leaves any existing tip in
   * place.
   */
  void setToolTip(AbstractButton button, ICommandInfo info) {
    String toolTip = getToolTipText(info);
    if (toolTip != null) {
      button.setToolTipText(toolTip);
    }
    String name = info.getCommandName();
  }

  public void addToolItem(Action toolItem) {
    component.addToolItem(toolItem);
  }

  public JComponent addToolItem(JComponent cmp) {
    return component.addToolItem(cmp);
  }

  public void addAction(Action action) {
    component.addAction(action);
  }

  public Action getAction(String property) {
    return component.getAction(property);
  }
  
  /**
   * Adds to the component's own tool bar a drop-down button for action whose menu lists actions.
   */
  public void addToolItemList(Action action, final List actions) {
    JToolBar toolbar = component.getToolBar();
    addToolItemListImpl(toolbar, action, actions);
  }
  
  /**
   * The popup is rebuilt from actions every time it is requested, so changes to the list show on
   * the next open, and null entries become separators. Every action event from the button also
   * shows a floating, non-modal ToolBarDialog with the same actions; it is created on the first
   * event at the button's screen position and shown again afterwards.
   */
  public static void addToolItemListImpl(JToolBar toolbar, final Action action, final List actions) {
    final JDropDownButton button = new JDropDownButton(action) {
      protected JPopupMenu getPopupMenu() {
        JPopupMenu pop=new JPopupMenu();
        for (int i=0; i<actions.size(); i++) {
          Action subAction=(Action)actions.get(i);
          if (subAction==null) {
            pop.addSeparator();
          }
          else {
            pop.add(ExtendedAction.createMenuItem(subAction, null));
          }
        }
        SwingUtils.cleanupMenu(pop);
        return pop;
      }
    };
    button.addToToolBar(toolbar);
    button.addActionListener(new ActionListener() {
      // One dialog per button, kept between clicks. The dialog disposes on close, and
      // setVisible(true) on a disposed window rebuilds it from the same Swing contents.
      ToolBarDialog dlg;
      public void actionPerformed(ActionEvent e) {
        if (dlg==null) {
          // Read before the dialog is created, so the dialog opens at the button's top-left corner
          // on screen.
          Point pt = button.getLocationOnScreen();
          Class frameType=frameClass;
          if (frameType==null) {
            try {
              frameType=Class.forName("java.awt.Frame");
            }
            catch (ClassNotFoundException ee) {
              throw new NoClassDefFoundError(ee.getMessage());
            }
            frameClass=frameType;
          }
          // The frame is null when the button is not inside a Frame, and JDialog then uses Swing's
          // shared hidden owner frame.
          Frame frame=(Frame)SwingUtilities.getAncestorOfClass(frameType, button);
          dlg=createToolBarFromActions(frame, action, pt, actions);
        }
        else {
          dlg.setVisible(true);
        }
      }
    });
  }
  
  /**
   * Creates the dialog and shows it at once, returning it so the listener can show it again later.
   */
  private static ToolBarDialog createToolBarFromActions(Frame parent, Action base, Point location, List moveActions) {
    ToolBarDialog frame = new ToolBarDialog(parent, base, location, moveActions);
    frame.setVisible(true);
    return frame;
  }
  
  /**
   * A small non-modal dialog of fixed size whose ActionToolBar holds the given actions, titled
   * with the base action's NAME. All actions are added before initToolbar, and pack sizes the
   * dialog before setLocation places it.
   */
  static class ToolBarDialog extends JDialog {
    public ToolBarDialog(Frame parent, Action base, Point location, List moveActions)
        throws HeadlessException {
      super(parent);
      ActionToolBar toolBar = new ActionToolBar();
      for (int i = 0; i < moveActions.size(); i++) {
        Action action = (Action) moveActions.get(i);
        toolBar.addToolBarAction(action);
      }
      toolBar.initToolbar();
      setModal(false);
      getContentPane().add(toolBar, BorderLayout.NORTH);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setResizable(false);
      setTitle((String) base.getValue(Action.NAME));    
      pack();
      setLocation(location.x, location.y);
    }
  }
  
  /**
   * Removes the first tool bar button whose Action equals toolItem. Buttons added by
   * addToolItem(ICommandInfo) are built from an icon and carry no Action, so they never match
   * here.
   */
  public boolean removeToolItem(Action toolItem) {
    JToolBar toolbar = component.getToolBar();
    for (int i = 0; i < toolbar.getComponentCount(); i++) {
      Component cmp = toolbar.getComponent(i);
      if (cmp instanceof AbstractButton) {
        Action act = ((AbstractButton) cmp).getAction();
        if (toolItem.equals(act)) {
          toolbar.remove(cmp);
          return true;
        }
      }
    }
    return false;
  }

  private String getToolTipText(ICommandInfo info) {
    String toolTip = info.getToolTipText();

    return toolTip;
  }

  /**
   * Builds a JButton, or a JToggleButton for a checked command, appends it to the component's tool
   * bar, records it under the menu name and returns true.
   */
  public boolean addToolItem(ICommandInfo info) {
    AbstractButton button = createToolButton(info.getMenuName(), info.getCommandHandler(),
        info.getIcon(), info.isCheckedCommand());
    setToolTip(button, info);
    JToolBar toolbar = this.component.getToolBar();
    IMenuItemHandler handler = info.getCommandHandler();
    String name = info.getMenuName();
    toolbar.add(button);
    // Hashtable rejects a null key, so the command's menu name must not be null.
    this.toolItems.put(info.getMenuName(), button);    
    return true;
  }

  /**
   * Works by the name recorded in toolItems, so only buttons added through
   * addToolItem(ICommandInfo) can be removed this way. The map entry is dropped too, so a later
   * add starts fresh.
   */
  public boolean removeToolItem(ICommandInfo info) {
    JToolBar toolbar = component.getToolBar();
    String name = info.getMenuName();
    Component comp = (Component) toolItems.get(name);
    if (comp != null) {
      toolbar.remove(comp);
      toolItems.remove(name);
      return true;
    }
    return false;
  }

  /**
   * The button shows only the icon; each press calls handleItem with name, which is also set as
   * the action command. Mouse clicks do not request focus, so whatever had focus keeps it, and the
   * background is copied from the tool bar.
   */
  AbstractButton createToolButton(final String name, final IMenuItemHandler handler, ImageIcon icon,
      boolean checkedCommand) {
    AbstractButton newButton;
    if (checkedCommand) {
      newButton = new JToggleButton(icon);
    }
    else {
      newButton = new JButton(icon);
    }
    newButton.setAlignmentY(Component.CENTER_ALIGNMENT);
    final AbstractButton button = newButton;
    button.setRequestFocusEnabled(false);
    button.setMargin(new Insets(1, 1, 1, 1));
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        handler.handleItem(name);
      }
    });
    button.setActionCommand(name);
    JToolBar toolbar = component.getToolBar();
    button.setBackground(toolbar.getBackground());
    button.setEnabled(true);
    return button;
  }

  public boolean addAccelerator(String name, IMenuItemHandler handler, int key, int virt) {
    return false;
  }

  public boolean removeAccelerator(String name, int key, int virt) {
    return false;
  }

  /**
   * Each setStatusText overload forwards to the component and does nothing once destroy has
   * cleared it.
   */
  public void
      setStatusText(String message) {
    if (this.component != null) {
      this.component.setStatusText(message);
    }
  }

  public void setStatusText(String statusLabel, String message) {
    if (this.component != null) {
      this.component.setStatusText(statusLabel, message);
    }
  }
  
  public void setStatusText(String message, Icon icon) {
    if (component!=null) {
      component.setStatusText(message, icon);
    }
  }  
  
  public void setStatusText(String message, Icon icon, boolean hyperLink, ActionListener listener) {
    if (component != null) {
      component.setStatusText(message, icon, hyperLink, listener);
    }
  }

  public void showMessageWindow(boolean visible) {
    if (component != null) {
      component.showMessageWindow(visible);
    }
  }

  public void showTaskWindow(boolean show) {
    if (component != null) {
      component.showTaskWindow(show);
    }
  }

  public void showSwitcherWindow(boolean show) {
    if (component != null) {
      component.showSwitcherWindow(show);
    }
  }

  public void showTaskListWindow(boolean visible) {
    if (component != null) {
      component.showTaskListWindow(visible);
    }
  }

  public void showWaitCursor(boolean visible) {
    if (component != null) {
      component.showWaitCursor(visible);
    }
  }

  public void addDesignElementSelectionListener(DesignElementSelectionListener listener) {
    if (component != null) {
      component.addDesignElementSelectionListener(listener);
    }
  }
  
  public void removeDesignElementSelectionListener(DesignElementSelectionListener listener) {
    component.removeDesignElementSelectionListener(listener);
  }

  /**
   * Once the component is gone, returns a fresh NoOpExplorerWindow instead of null so callers can
   * skip the null check.
   */
  public IExplorerWindow getExplorerWindow() {
    if (component != null) {
      return component.getExplorer();
    }
    return new NoOpExplorerWindow();
  }

  public IFileWindow getFileWindow() {
    return component.getFileWindow();
  }
  
  /**
   * Returns null once destroy has cleared the component.
   */
  public IDesignElementWindow getDesignElementWindow() {
    if (component!=null) {
      return component.getDesignElementWindow();
    }
    else {
      return null;
    }
  }

  public IOutputTab getOutputTab() {
    return this.outputTab;
  }

  public void setRootElement(IDesignElement elm) {
    component.setRootElement(elm);
  }

  public IOutputWindow getOutputWindow() {
    return component.getOutputWindow();
  }

  public IWindowGroup getWindowGroup(String name) {
    return component.getWindowGroup(name);
  }

  public IWindow getWindow(String name) {
    if (component!=null) {
      return component.getWindow(name);
    }
    else {
      return null;
    }
  }

  /**
   * Walks every window group and sets the visibility in each group holding a window of this name,
   * so a name present in several groups is toggled in all of them; nothing happens when no group
   * holds it.
   */
  public void showWindow(String name, boolean visible) {
    String[] windowGroups = getWindowGroups();
    for (int i = 0; i < windowGroups.length; i++) {
      IWindowGroup windowGroup = getWindowGroup(windowGroups[i]);
      IWindow window = windowGroup.getWindow(name);
      if (window != null) {
        windowGroup.setWindowVisible(name, visible);
      }
    }
  }

  public void setFileBarVisible(boolean visible) {
    component.setFileBarVisible(visible);
  }
  
  public void setHeadingVisible(boolean visible) {
    component.setHeadingVisible(visible);
  }
  
  public String[] getWindowGroups() {
    return component.getWindowGroups();
  }

  public IDesignElement openDesignElement(DesignerElementReference designElementReference,
      Object location, String property) {
    return component.openDesignElement(designElementReference, location, property);
  }

  public boolean openDesignElement(IDesignElement elm, Object location, String property) {
    return component.openDesignElement(elm, location, property);
  }

  public boolean highlightDesignElement(IDesignElement elm, Object location, String property,
      Color clr) {
    return component.highlightDesignElement(elm, location, property, clr);
  }

  public IDesignElement highlightDesignElement(DesignerElementReference designElementReference,
      Object location, String property, Color clr) {
    return component.highlightDesignElement(designElementReference, location, property, clr);
  }

  /**
   * Returns the same output window as getOutputWindow.
   */
  public IOutputWindow getWindowGroup() {
    return component.getOutputWindow();
  }

  public boolean createProgress(int lowerlimit, int upperlimit) {
    return false;
  }

  public boolean incrementProgress(int steps) {
    return false;
  }

  public void removeProgress() {
  }

  /**
   * Afterwards the methods that guard component with a null check do nothing, and output written
   * to the tab goes to SystemUtil.out and SystemUtil.err.
   */
  public void destroy() {
    this.component = null;
    this.outputTab=new NoOpOutputTab(SystemUtil.out, SystemUtil.err);
    this.robot=null;
  }

  public IApplication openNewFrame() {
    return component.openNewFrame();
  }

  public void addNotification(Notification notification) {
    component.addNotification(notification);
  }

  public void showConfigurationSettings(String configName) {
    component.showConfigurationSettings(configName);
  }

  /**
   * Editing is stopped first and only then updated.
   */
  public void stopAndUpdateEditing() {
    component.stopEditing();
    component.updateEditing();
  }
  
  public void stopEditing() {
    component.stopEditing();
  }
  
  public void selectionChanged() {
    component.selectionChanged();
  }

  /**
   * Without a component there is no edit to stop, so the runnable runs directly on the calling
   * thread.
   */
  public void stopEditingAndInvoke(Runnable runnable) {
    if (component!=null) {
      component.stopEditingAndInvoke(runnable);
    }
    else {
      runnable.run();
    }
  }

  public void updateEditing() {
    component.updateEditing();
  }
  
  /**
   * Ties one handler-driven menu item to its handler: clicks call handleItem, releasing F1 on the
   * highlighted item calls onHelp, and opening the parent menu calls updateItem. The constructor
   * registers it on both the item and the parent menu, so removeHooks must run through cleanItem;
   * otherwise the parent menu keeps calling it after the item is gone.
   */
  class JCustomMenuListener implements MenuListener, ActionListener, MenuKeyListener {
    IMenuItemHandler handler;

    JMenuItem menuItem;

    JMenu parentMenu;

    String menuName;

    JCustomMenuListener(JMenuItem menuItem, String menuName, JMenu parentMenu,
        IMenuItemHandler handler) {
      this.handler = handler;
      this.menuItem = menuItem;
      this.menuName = menuName;
      this.parentMenu = parentMenu;
      menuItem.addActionListener(this);
      menuItem.addMenuKeyListener(this);
      parentMenu.addMenuListener(this);
    }

    public void actionPerformed(ActionEvent e) {
      handler.handleItem(menuName);
    }

    public void menuKeyTyped(MenuKeyEvent e) {
    }

    public void menuKeyPressed(MenuKeyEvent e) {
    }

    public void menuKeyReleased(MenuKeyEvent e) {
      // Reacts to the release of F1, not the press.
      if (e.getKeyCode() == KeyEvent.VK_F1) {
        handler.onHelp(menuName);
      }
    }

    /**
     * Runs each time the parent menu opens, so the state is taken from the handler when the menu
     * is shown rather than stored. Enabled depends on the COMMAND_ENABLED bit alone, so a result
     * carrying only COMMAND_CHECKED checks a check-box item but disables it.
     */
    public void menuSelected(MenuEvent e) {
      int cmd = handler.updateItem(menuName);
      // Example: COMMAND_DISABLED disables while leaving the check state as it was. CHECKED wins
      // when both CHECKED and UNCHECKED are set. Both have no effect on a plain menu item.
      if ((cmd & IMenuItemHandler.COMMAND_ENABLED) != 0) {
        menuItem.setEnabled(true);
      }
      else {
        menuItem.setEnabled(false);
      }
      if ((cmd & IMenuItemHandler.COMMAND_CHECKED) != 0) {
        if (menuItem instanceof JCheckBoxMenuItem) {
          ((JCheckBoxMenuItem) menuItem).setState(true);
        }
      }
      else {
        if ((cmd & IMenuItemHandler.COMMAND_UNCHECKED) != 0) {
          if (menuItem instanceof JCheckBoxMenuItem) {
            ((JCheckBoxMenuItem) menuItem).setState(false);
          }
        }
      }
    }

    public void menuDeselected(MenuEvent e) {
    }

    public void menuCanceled(MenuEvent e) {
    }

    /**
     * Undoes all three registrations and drops the handler and parent menu references, so after
     * this the listener must receive no further events.
     */
    void removeHooks() {
      menuItem.removeActionListener(this);
      menuItem.removeMenuKeyListener(this);
      parentMenu.removeMenuListener(this);
      this.handler=null;
      this.parentMenu=null;
    }
  }

  /**
   * Plain menu item that puts its status text in the status bar while it is in the selection path
   * and resets the bar when it leaves. JCustomMenuListener is a non-static inner class, so this
   * static class gets the window passed in as owner to create one.
   */
  static class JCustomMenuItem extends JMenuItem {
    String statusText;
    JCustomMenuListener listener;
    final IMainWindowImpl owner;

    JCustomMenuItem(IMainWindowImpl impl, String menuName, String statusText, JMenu parentMenu,
        IMenuItemHandler handler) {
      super(menuName);
      this.owner=impl;
      this.statusText = statusText;
      this.listener = owner.new JCustomMenuListener(this, menuName, parentMenu, handler);
    }

    /**
     * isIncluded is true when the item joins the menu selection path, for example when hovered or
     * reached by arrow keys. Leaving resets the bar to "Ready " even when no status text was
     * shown.
     */
    public void menuSelectionChanged(boolean isIncluded) {
      super.menuSelectionChanged(isIncluded);
      if (isIncluded) {
        if (statusText != null) {
          owner.component.setStatusText(statusText);
        }
      }
      else {
        owner.component.setStatusText("Ready ");
      }
    }

    /**
     * Clears the listener reference so a second call does nothing.
     */
    void clean() {
      if (listener != null) {
        listener.removeHooks();
        listener = null;
      }
    }
  }

  /**
   * Check-box counterpart of JCustomMenuItem with the same status text and cleanup behaviour. The
   * listener sets its state from the handler's COMMAND_CHECKED and COMMAND_UNCHECKED bits when the
   * parent menu opens.
   */
  static class JCustomCheckBoxMenuItem extends JCheckBoxMenuItem {
    String statusText;
    JCustomMenuListener listener;
    final IMainWindowImpl owner;

    JCustomCheckBoxMenuItem(IMainWindowImpl impl, String menuName, String statusText, JMenu parentMenu,
        IMenuItemHandler handler) {
      super(menuName);
      this.owner=impl;
      this.statusText = statusText;
      this.listener = owner.new JCustomMenuListener(this, menuName, parentMenu, handler);
    }

    public void menuSelectionChanged(boolean isIncluded) {
      super.menuSelectionChanged(isIncluded);
      if (isIncluded) {
        if (statusText != null) {
          owner.component.setStatusText(statusText);
        }
      }
      else {
        owner.component.setStatusText(" Ready ");
      }
    }

    void clean() {
      if (listener != null) {
        listener.removeHooks();
        listener = null;
      }
    }
  }

}
