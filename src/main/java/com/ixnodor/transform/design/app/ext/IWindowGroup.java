/*
 * Named collection of IWindow objects keyed by name, each added with an accelerator string and an
 * optional icon. getSelectedWindow reports a single selected window by name, and each window can
 * be shown, hidden, resized in width or removed. titleChanged lets a window report a new title to
 * its group.
 */
package com.ixnodor.transform.design.app.ext;

import javax.swing.Icon;

public interface IWindowGroup {
    public String getGroupName();
    public java.util.List getWindowNames();
    public IWindow getWindow(String name);

    public void addWindow(String name, String accelerators, IWindow cmp);
    public void addWindow(String name, String accelerators, IWindow cmp, Icon icon);
    public void setWindowWidth(String name, int width);
    public void removeWindow(String name);
    public void setSelectedWindow(String name);
    public String getSelectedWindow();
    public boolean isSelectedWindow(String name);
    public boolean isWindowVisible(String name);
    public void setWindowVisible(String name, boolean visible);
    public void titleChanged(IWindow window);
}
