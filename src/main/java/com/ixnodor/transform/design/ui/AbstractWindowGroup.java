/*
 * Implements the window-group interface on top of a dockable panel, keyed by window name. It maps
 * each window operation onto the panel's matching component operation. When a window is added, it
 * is given a back-reference to this group. That back-reference is how AbstractWindow routes its
 * visibility and title calls here.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.app.ext.IWindow;
import com.ixnodor.transform.design.app.ext.IWindowGroup;
import com.ixnodor.transform.swing.DockablePanel;

import java.awt.Component;
import java.util.List;

import javax.swing.Icon;

public class AbstractWindowGroup extends DockablePanel implements IWindowGroup {
    public AbstractWindowGroup(String name, int orientation) {
        super(name, orientation);
    }

    @Override
    public String getGroupName() {
        return getPanelName();
    }

    @Override
    public List getWindowNames() {
        return super.getComponentNames();
    }

    @Override
    public IWindow getWindow(String name) {
        return (IWindow) super.getComponent(name);
    }

    @Override
    public void addWindow(String name, String accelerator, IWindow cmp) {
        addWindow(name, accelerator, cmp, cmp.getIcon());
    }

    @Override
    public void addWindow(String name, String accelerator, IWindow window, Icon icon) {
        String title = window.getWindowTitle();
        if (title == null) {
            title = name;
        }
        super.addComponent(name, title, accelerator, (Component) window, icon);
        window.setWindowGroup(this);
    }

    @Override
    public void setWindowWidth(String name, int width) {
        super.setComponentWidth(name, width);
    }

    @Override
    public void removeWindow(String name) {
        super.removeComponent(name);
    }

    @Override
    public void setSelectedWindow(String name) {
        super.setSelectedComponent(name);
    }

    @Override
    public String getSelectedWindow() {
        return getSelectedComponent();
    }

    @Override
    public boolean isSelectedWindow(String name) {
        return isSelectedComponent(name);
    }

    @Override
    public boolean isWindowVisible(String name) {
        return isComponentVisible(name);
    }

    @Override
    public void setWindowVisible(String name, boolean visible) {
        super.setComponentVisible(name, visible);
    }

    public void titleChanged(IWindow abstractWindow) {
        // Pulls the current title from the window and passes it on under the window's name.
        super.titleChanged(abstractWindow.getWindowName(), abstractWindow.getWindowTitle());
    }
}
