/*
 * Dockable window with a name, title, icon and primary component. It belongs to one window group,
 * which it can be moved to with setWindowGroup, and it can be shown or hidden and told about
 * visibility changes through onVisible.
 */
package com.ixnodor.transform.design.app.ext;

import com.ixnodor.transform.swing.DockableComponent;

import java.awt.Component;

import javax.swing.Icon;

public interface IWindow extends DockableComponent {
    public String getWindowName();
    public Icon getIcon();
    public IWindowGroup getWindowGroup();
    public void setWindowGroup(IWindowGroup group);
    public void showWindow(boolean visible);
    public Component getPrimaryComponent();
    public String getWindowTitle();

    /**
     * Called when the window becomes visible in its window group.
     */
    public void onVisible(boolean visible);
}
