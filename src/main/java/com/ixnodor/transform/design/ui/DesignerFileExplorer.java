/*
 * Adapts the file explorer tree to the designer's window interface, so it can be grouped, shown
 * and hidden like other designer windows. One constant serves as the window name, the title and
 * the help ID, and the inherited tree is handed out as the primary component.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.app.ext.IWindow;
import com.ixnodor.transform.design.app.ext.IWindowGroup;
import com.ixnodor.transform.swing.explorer.FileExplorer;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.icon.EmptyIcon;

import java.awt.Component;

import javax.swing.Icon;

public class DesignerFileExplorer extends FileExplorer implements IWindow {
    
    /**
     * Used as window name, window title and help ID alike.
     */
    public static final String FILE_EXPLORER = "File Explorer";
    
    /**
     * Null until setWindowGroup is called.
     */
    IWindowGroup windowGroup;

    public DesignerFileExplorer() {
        HelpManager.setHelpIdString(this, FILE_EXPLORER);
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.app.ext.IWindow#getWindowName()
     */
    public String getWindowName() {
        return FILE_EXPLORER;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.app.ext.IWindow#getIcon()
     */
    public Icon getIcon() {
        // TODO Need a default file icon
        return EmptyIcon.DEFAULT;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.app.ext.IWindow#getWindowGroup()
     */
    public IWindowGroup getWindowGroup() {
        return this.windowGroup;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.app.ext.IWindow#setWindowGroup(com.ixnodor.transform.design.app.ext.IWindowGroup)
     */
    public void setWindowGroup(IWindowGroup windowGroup) {
        this.windowGroup = windowGroup;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.app.ext.IWindow#showWindow(boolean)
     */
    public void showWindow(boolean shown) {
        // Showing and hiding are delegated to the shared AbstractWindow helper.
        AbstractWindow.showWindow(this, shown);
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.app.ext.IWindow#getPrimaryComponent()
     */
    public Component getPrimaryComponent() {
        // The inherited file tree, not this panel, is returned as the primary component.
        return this.ftree;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.app.ext.IWindow#onVisible(boolean)
     */
    public void onVisible(boolean visible) {
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.app.ext.IWindow#getWindowTitle()
     */
    public String getWindowTitle() {
        // The title is the fixed window name.
        return getWindowName();
    }

}
