/*
 * Declares the contract a designer's user interface offers to the rest of the application. It
 * covers access to its Swing parts (menu bar, toolbar, frame, output, message and explorer
 * panels), status-bar text, editing control, validation of design elements, opening and
 * highlighting elements, window and window-group lookup, listeners and notifications. It extends
 * DesignerComponent, so any implementation also serves as that component. The interface fixes no
 * shared state or call order of its own, so each method's behaviour rests with the implementation.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DesignerElementReference;
import com.ixnodor.transform.design.FileElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.DesignerComponent;
import com.ixnodor.transform.design.app.Notification;
import com.ixnodor.transform.design.app.NotificationManager;
import com.ixnodor.transform.design.app.ext.DesignElementSelectionListener;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IDesignElementWindow;
import com.ixnodor.transform.design.app.ext.IFileWindow;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.app.ext.IWindow;
import com.ixnodor.transform.design.app.ext.IWindowGroup;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.Task;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

public interface DesignerUIComponent extends DesignerComponent {
    public JMenuBar getJMenuBar();
    
    public OutputWindow getOutputWindow();
        
    public MessageWindow getMessageWindow();
    
    public ExplorerPanel getExplorer();
        
    public JToolBar getToolBar();
    
    public Frame getFrameWindow();
    
    /**
     * Icon lookup keyed by an element instance. The Class overload serves callers that hold only a
     * type and no instance.
     */
    public Icon getIcon(IDesignElement elm);    
    public Icon getIcon(Class elmClass);    
        
    /**
     * Comes in two forms: one takes an Action, and the other takes a ready-made component and
     * returns a JComponent, which gives the caller a handle on what was added to the toolbar.
     */
    public void addToolItem(Action action);
    public JComponent addToolItem(JComponent item);
    
    public void addAction(Action action);
    
    public Action getAction(String name);
    
    /**
     * The status text overloads take plain text, text with a description, text with an icon, or
     * text with an icon plus a flag for clickable text and the listener that receives the action
     * events.
     */
    public void setStatusText(String str);
    
    public void setStatusText(String text, String description);
    
    public void setStatusText(String text, Icon icon);
    
    public void setStatusText(String text, Icon icon, boolean clickableText, ActionListener listener);
    
    public void showWaitCursor(boolean t);
    
    public IDesignElementWindow getDesignElementWindow();
    
    public IFileWindow getFileWindow();
    
    public void stopEditing();
    
    public void stopEditingAndInvoke(Runnable task);
    
    public void updateEditing();
    
    public void selectionChanged();
    
    /**
     * @return the component which is the owner of focus events (typically keyboard events)
     */
    public java.awt.Component getFocusOwner();
    
    /**
     * Get the root design element.
     *
     * @return the root design element.
     */
    public IDesignElement getRootElement();
    
    /**
     * Every validation entry point returns an int. The overloads differ in whether the target is
     * the root or a given element, whether children are included, and whether the output window is
     * shown.
     */
    public int validateRoot();
    
    public int validateRoot(boolean includeChildren);
    
    public int validateElement(IDesignElement element, boolean includeChildren);
    
    public int validateElement(IDesignElement element, boolean includeChildren,
	    boolean showOutputWindow);
    
    public void clearValidations();

    /**
     * Takes a raw List of tasks for one element, so the signature does not fix the element type of
     * that list.
     */
    public void addValidationTask(IDesignElement element, List tasks);
    
    public boolean closeActiveElement();
    
    public IConfiguration getConfig();
    
    /**
     * Open a design element identified by name.
     * @param path to be opened.
     */
    public boolean openDesignElement(String path);
    
    /**
     * The reference form returns an IDesignElement, while the element form returns a boolean, so a
     * caller holding only a reference gets an element back rather than a flag.
     */
    public IDesignElement openDesignElement(DesignerElementReference element, Object additionalInfo, String type);
    
    public boolean openDesignElement(IDesignElement element, Object additionalInfo, String type);
    
    /**
     * Follows the same pattern as openDesignElement: the reference form returns an element and the
     * element form returns a boolean, with a Color added for the highlight.
     */
    public IDesignElement highlightDesignElement(DesignerElementReference element, Object additionalInfo, String type, Color color);
    
    public boolean highlightDesignElement(IDesignElement element, Object additionalInfo, String type, Color color);
    
    public IDesignElement openElementByName(String path);
    
    public boolean openElementByName(String path, String type);
        
    public boolean openEntity(String entityName);
    
    public boolean newEntity(String entityName);
    
    /**
     * Context action providers and selection listeners come in add/remove pairs, and the same
     * instance should be passed to the matching remove method.
     */
    void addContextActionProvider(IMainWindow.ContextActionProvider provider);
    
    void removeContextActionProvider(IMainWindow.ContextActionProvider provider);
    
    IApplication getApplication();
    
    void addDesignElementSelectionListener(DesignElementSelectionListener listener);

    void removeDesignElementSelectionListener(DesignElementSelectionListener listener);
    
    /**
     * Each of these takes a boolean that chooses whether its window is shown.
     */
    void showTaskListWindow(boolean show);
    void showMessageWindow(boolean show);
    void showTaskWindow(boolean show);
    void showSwitcherWindow(boolean show);
    
    /**
     * Windows and window groups are looked up by a String category, and getWindowGroups returns
     * the group names as a String array.
     */
    IWindowGroup getWindowGroup(String category);
    IWindow getWindow(String category);

    String[] getWindowGroups(); 
    
    void setRootElement(IDesignElement rootElement);

    void setFileBarVisible(boolean visible);
    void setHeadingVisible(boolean visible);
    
    IApplication openNewFrame();
    
    IDesignElement openFileElement(FileElement element, boolean forceShow);
    
    void addBackgroundTask(Task task);
    
    void fireDesignElementModified(IDesignElement element);
    
    /**
     * Notifications can be added directly here, or handled through the NotificationManager that
     * the getter below returns.
     */
    public void addNotification(Notification notification);
    NotificationManager getNotificationManager();

    public void showConfigurationSettings(final String initialTabId);

}
