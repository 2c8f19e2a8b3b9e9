/*
 * Contract for the main application frame. It builds menus and toolbars from names, Actions,
 * handlers or ICommandInfo objects, sets status text, shows named windows and the wait cursor,
 * manages selection listeners and the in-progress edit, and gives access to the explorer, file,
 * design element and output windows. It also opens and highlights design elements, supplies icons,
 * collects context-menu providers, and handles notifications, configuration settings and new
 * frames.
 */
package com.ixnodor.transform.design.app.ext;

import com.ixnodor.transform.design.DesignerElementReference;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.Notification;
import com.ixnodor.transform.design.ui.IDesignElementUI;

import java.awt.Frame;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;

public interface IMainWindow {
    /**
     * Menu-building calls return a boolean success flag; menus are addressed by name and nested
     * through parent and parentparent names, giving up to three levels.
     */
    public boolean addMainMenu(String name);
    public boolean addMainMenu(String name, Icon icon, char mnemonic);
    public boolean removeAllMenus( String menu);
    public boolean removeAllMenus( String menu, String parent);

    /**
     * Action-based overloads place an existing Swing Action under the named parent; the Before
     * variants insert it ahead of the named sibling instead of at the end.
     */
    public boolean addMainMenu(Action action, String parent);
    public boolean addMainMenuBefore(Action action, String before , String parent);
    public boolean addMainMenu(Action action, String menu, String parent);
    public boolean addMainMenu(Action action, String menu, String parent, String parentparent);

    public boolean addMainMenuBefore(String name, String before , String parent);
	/**
	 * Handler-based overloads route clicks and state updates through an IMenuItemHandler, which
	 * receives the item name on each call.
	 */
	public boolean addMainMenu(String name, IMenuItemHandler handler, String parent);
	public boolean addMainMenu(String name, IMenuItemHandler handler, String parent, String parentparent);
	/**
	 * Adds a command described fully by ICommandInfo; the same object is passed back to
	 * removeMainMenu and removeToolItem to take it out again.
	 */
	public boolean addMainMenu(ICommandInfo cmd);

	public void removeMainMenu(String name, String parent);
	public void removeMainMenu(String name);
	public void removeMainMenu(ICommandInfo cmd);
	public void removeMainMenu( String cmdName, String parent, String parentparent);

	/**
	 * addSeparator returns an int id, and removeSeparator needs that id together with the same
	 * parent name.
	 */
	public int addSeparator( String parentName);
	public void removeSeparator( int id, String parent );

	public void addToolItem(Action toolItem);
	public void addToolItemList(Action action, List itemList);

    /**
     * The JComponent form returns a component, while the Action forms return nothing.
     */
    public javax.swing.JComponent addToolItem(javax.swing.JComponent comp);
    public void addAction(Action action);
    /**
     * Actions registered with addAction are retrieved by name here.
     */
    public Action getAction(String name);
	public boolean removeToolItem(ICommandInfo cmd);
    public void showMessageWindow(boolean show);
    public void showTaskWindow(boolean show);
    public void showSwitcherWindow(boolean show);

    public void showWindow(String name, boolean visible);
    public void showWaitCursor(boolean enable);

    /**
     * Listeners registered here receive selection changes of design elements.
     */
    public void addDesignElementSelectionListener(DesignElementSelectionListener l);
    public void removeDesignElementSelectionListener(DesignElementSelectionListener l);
    public void setStatusText(String text);
    public void setStatusText(String label, String text);
    public void setStatusText(String text, Icon icon);
    public void setStatusText(String text, Icon icon, boolean showHyper, ActionListener act);
    public void setFileBarVisible(boolean flag);
    public void setHeadingVisible(boolean flag);
    public Frame getFrameWindow();
    public void fireDesignElementModified(IDesignElement elm);
    /**
     * These calls control any in-progress edit; stopEditingAndInvoke additionally takes a
     * Runnable.
     */
    public void stopEditing();
    public void stopAndUpdateEditing();
    public void selectionChanged();
    public void stopEditingAndInvoke(Runnable runner);
    public void updateEditing();

    public IExplorerWindow getExplorerWindow();
    public IFileWindow getFileWindow();
    public IDesignElementWindow getDesignElementWindow();
    public IOutputTab getOutputTab();

    public void setRootElement(IDesignElement cartridge);
    /**
     * Reference-based open and highlight calls return the resolved element, element-based ones
     * return a success flag; property and propertyValue narrow the target within the element.
     */
    public IDesignElement openDesignElement(DesignerElementReference ref,	Object property, String propertyValue);
    public boolean openDesignElement(IDesignElement elm, Object property, String propertyValue);
    public IDesignElement highlightDesignElement(DesignerElementReference ref, Object property, 	String propertyValue, java.awt.Color color);
    public boolean highlightDesignElement(IDesignElement elm, Object property, String propertyValue, java.awt.Color color);
    public Icon getIcon(IDesignElement elm);
    /**
     * Icons can be looked up either for an element instance or for an element class.
     */
    public Icon getIcon(Class elmClass);

    /**
     * Supplies context-menu actions for an element and its UI; providers are registered with
     * addContextActionProvider and removed with removeContextActionProvider.
     */
    public interface ContextActionProvider {
       public Action[] getContextMenuActions(IDesignElement elm, IDesignElementUI elmUI);
    }

    public void addContextActionProvider(ContextActionProvider provider);
    public void removeContextActionProvider(ContextActionProvider provider);

    public IOutputWindow getOutputWindow();
    public IWindowGroup getWindowGroup(String name);
    public IWindow getWindow(String name);
    public String[] getWindowGroups();
    public void destroy();

    /**
     * Opens another frame and returns the IApplication that belongs to it.
     */
    public IApplication openNewFrame();
    public void addNotification(Notification notification);
    public void showConfigurationSettings(String group);
}
