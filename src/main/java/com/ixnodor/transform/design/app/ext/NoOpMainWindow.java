/*
 * Inert IMainWindow for running without a real frame. Menu, toolbar, status, window and editing
 * calls do nothing and report false, zero, null or an empty array. Text output still flows:
 * getOutputTab returns a NoOpOutputTab built from the output and error writers of the message
 * listener of the DesignerComponent passed in. getExplorerWindow and getOutputWindow return inert
 * NoOp windows created with this object, while getFileWindow and getDesignElementWindow return
 * null.
 */
package com.ixnodor.transform.design.app.ext;

import com.ixnodor.transform.design.DesignerElementReference;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.DesignerComponent;
import com.ixnodor.transform.design.app.Notification;
import com.ixnodor.transform.util.MessageListener;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

public class NoOpMainWindow implements IMainWindow {

    /**
     * Created once per window, so repeated getOutputWindow and getExplorerWindow calls return the
     * same objects.
     */
    private IOutputWindow outputWindow = new NoOpOutputWindow();
    private IExplorerWindow explorer = new NoOpExplorerWindow();
    private IOutputTab outputTab;
    private DesignerComponent cmp;

    /**
     * cmp and its message listener must be non-null, or construction fails with a
     * NullPointerException. The writers are fetched once here, so writers the listener returns
     * later are not picked up.
     */
    public NoOpMainWindow(DesignerComponent cmp, IApplication app) {
        this.cmp = cmp;
        MessageListener listener = cmp.getMessageListener();
        this.outputTab = new NoOpOutputTab(listener.getOutputWriter(), listener.getErrorWriter());
    }

    /**
     * Menu additions return false, telling callers no menu item was created.
     */
    public boolean addMainMenu(String name) {
        return false;
    }

    public boolean addMainMenu(String name, Icon icon, char mnemonic) {
        return false;
    }

    @Override
	public boolean removeAllMenus(String menu) {
        return false;
    }

    public boolean removeAllMenus(String menu, String parent) {
        return false;
    }

    public boolean addMainMenu(Action action, String parent) {
        return false;
    }

    @Override
	public boolean addMainMenuBefore(Action action, String before, String parent) {
        return false;
    }

    @Override
	public boolean addMainMenu(Action action, String menu, String parent) {
        return false;
    }

    @Override
	public boolean addMainMenu(Action action, String menu, String parent,
            String parentparent) {
        return false;
    }

    @Override
	public boolean addMainMenuBefore(String name, String before, String parent) {
        return false;
    }

    @Override
	public boolean addMainMenu(String name, IMenuItemHandler handler,
            String parent) {
        return false;
    }

    public boolean addMainMenu(String name, IMenuItemHandler handler,
            String parent, String parentparent) {
        return false;
    }

    @Override
	public boolean addMainMenu(ICommandInfo cmd) {
        return false;
    }

    @Override
	public void removeMainMenu(String name, String parent) {
    }

    @Override
	public void removeMainMenu(String name) {
    }

    public void removeMainMenu(ICommandInfo cmd) {
    }

    @Override
	public void removeMainMenu(String cmdName, String parent,
            String parentparent) {
    }

    /**
     * Always returns 0 as the separator id; removeSeparator ignores any id, so the pair stays
     * consistent.
     */
    @Override
	public int addSeparator(String parentName) {
        return 0;
    }

    @Override
	public void removeSeparator(int id, String parent) {
    }

    @Override
	public void addToolItem(Action toolItem) {
    }

    @Override
	public void addToolItemList(Action action, @SuppressWarnings("rawtypes") List itemList) {
    }

    /**
     * Returns null instead of the component passed in, so callers cannot use the result for
     * further layout.
     */
    @Override
	public JComponent addToolItem(JComponent comp) {
        return null;
    }

    @Override
	public void addAction(Action action) {
    }

    @Override
	public Action getAction(String name) {
        // No actions are stored, so every lookup returns null, even after addAction with the same
        // name.
        return null;
    }

    public boolean removeToolItem(ICommandInfo cmd) {
        return false;
    }

    public void showMessageWindow(boolean show) {
    }

    @Override
	public void showTaskWindow(boolean show) {
    }

    @Override
	public void showSwitcherWindow(boolean show) {
    }

    @Override
	public void showWindow(String name, boolean visible) {
    }

    @Override
	public void showWaitCursor(boolean enable) {
    }

    @Override
	public void addDesignElementSelectionListener(DesignElementSelectionListener l) {
    }

    @Override
	public void removeDesignElementSelectionListener(
            DesignElementSelectionListener l) {
    }

    @Override
	public void setStatusText(String text) {
    }

    @Override
	public void setStatusText(String label, String text) {
    }

    @Override
	public void setStatusText(String text, Icon icon) {
    }

    @Override
	public void setStatusText(String text, Icon icon, boolean showHyper,
            ActionListener act) {
    }

    @Override
	public void setFileBarVisible(boolean flag) {
    }

    @Override
	public void setHeadingVisible(boolean flag) {
    }

    /**
     * No frame exists, so callers that need an owner window get null.
     */
    @Override
	public Frame getFrameWindow() {
        return null;
    }

    @Override
	public void fireDesignElementModified(IDesignElement elm) {
    }

    @Override
	public void stopEditing() {
    }

    @Override
	public void stopAndUpdateEditing() {
    }

    @Override
	public void selectionChanged() {
    }

    /**
     * runner is ignored; nothing passed here is executed.
     */
    @Override
	public void stopEditingAndInvoke(Runnable runner) {
    }

    @Override
	public void updateEditing() {
    }

    @Override
	public IExplorerWindow getExplorerWindow() {
        // Returns the same NoOpExplorerWindow every time, so explorer calls can be chained without
        // null checks.
        return explorer;
    }

    @Override
	public IFileWindow getFileWindow() {
        // Unlike the explorer and output windows, the file window and design element window are
        // null here, so callers must check before use.
        return null;
    }

    @Override
	public IDesignElementWindow getDesignElementWindow() {
        return null;
    }

    @Override
	public IOutputTab getOutputTab() {
        // Output written here reaches the message listener's writers captured in the constructor.
        return this.outputTab;
    }

    @Override
	public void setRootElement(IDesignElement elm) {
    }

    @Override
	public IDesignElement openDesignElement(DesignerElementReference ref, Object property,
            String propertyValue) {
        // No element can be opened or highlighted here: reference forms return null and element
        // forms return false.
        return null;
    }

    @Override
	public boolean openDesignElement(IDesignElement elm, Object property,
            String propertyValue) {
        return false;
    }

    @Override
	public IDesignElement highlightDesignElement(DesignerElementReference ref,
            Object property, String propertyValue, Color color) {
        return null;
    }

    @Override
	public boolean highlightDesignElement(IDesignElement elm,
            Object property, String propertyValue, Color color) {
        return false;
    }

    @Override
	public Icon getIcon(IDesignElement elm) {
        // No icons exist, so both lookups return null for any element or class.
        return null;
    }

    @Override
	public Icon getIcon(Class elmClass) {
        return null;
    }

    @Override
	public void addContextActionProvider(ContextActionProvider provider) {
    }

    @Override
	public void removeContextActionProvider(ContextActionProvider provider) {
    }

    public IOutputWindow getOutputWindow() {
        return outputWindow;
    }

    @Override
	public IWindowGroup getWindowGroup(String name) {
        return null;
    }

    @Override
	public IWindow getWindow(String name) {
        return null;
    }

    @Override
	public String[] getWindowGroups() {
        // A new empty array, so callers can iterate window group names without a null check.
        return new String[0];
    }

    @Override
	public void destroy() {

    }

    @Override
	public IApplication openNewFrame() {
        // No further frame can be opened, so callers get null instead of a new application.
        return null;
    }

    @Override
	public void addNotification(Notification notification) {
    }

    @Override
	public void showConfigurationSettings(String group) {
    }
}
