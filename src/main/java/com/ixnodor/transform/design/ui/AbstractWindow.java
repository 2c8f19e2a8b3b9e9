/*
 * Base panel for a window that belongs to a window group. Showing, hiding, visibility checks and
 * title updates are all delegated to the group, keyed by the window's name. The static forms do
 * the same for any IWindow.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.app.ext.IWindow;
import com.ixnodor.transform.design.app.ext.IWindowGroup;

import javax.swing.JPanel;

public abstract class AbstractWindow extends JPanel implements IWindow {
    IWindowGroup windowGroup;

    protected AbstractWindow() {
    }

    @Override
    public IWindowGroup getWindowGroup() {
        return this.windowGroup;
    }

    @Override
    public void setWindowGroup(IWindowGroup windowGroup) {
        this.windowGroup = windowGroup;
    }

    public void showWindow(boolean visible) {
        showWindow(this, visible);
    }

    public boolean isWindowVisible() {
        return isWindowVisible(this);
    }

    /**
     * With no group set, this does nothing.
     */
    public static void showWindow(IWindow window, boolean visible) {
        IWindowGroup windowGroup = window.getWindowGroup();
        if (windowGroup != null) {
            windowGroup.setWindowVisible(window.getWindowName(), visible);
        }
    }

    /**
     * A window that belongs to no group counts as not visible.
     */
    public static boolean isWindowVisible(IWindow window) {
        IWindowGroup windowGroup = window.getWindowGroup();
        if (windowGroup != null) {
            return windowGroup.isWindowVisible(window.getWindowName());
        }
        return false;
    }

    @Override
    public String getWindowTitle() {
        return getWindowName();
    }

    /**
     * Tells the group to refresh the title shown for this window. It does nothing until a group is
     * set.
     */
    protected void updateTitle() {
        IWindowGroup windowGroup = getWindowGroup();
        if (windowGroup != null) {
            windowGroup.titleChanged((IWindow) this);
        }
    }

    @Override
    public void onVisible(boolean initial) {
    }
}
