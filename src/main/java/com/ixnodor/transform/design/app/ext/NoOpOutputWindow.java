/*
 * Package-private inert window group that NoOpMainWindow uses as its output window. It holds no
 * windows, so window lookups and the selected window return null, visibility and selection queries
 * return false, and every change is ignored.
 */
package com.ixnodor.transform.design.app.ext;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

class NoOpOutputWindow implements IOutputWindow {

    /**
     * The group name is null here, whereas NoOpOutputTab returns an empty string.
     */
    public String getGroupName() {
	return null;
    }

    public List getWindowNames() {
	// Returns a new empty list on each call, so callers may modify it without affecting later
	// results.
	return new ArrayList();
    }

    public IWindow getWindow(String name) {
	return null;
    }

    public void addWindow(String name, String accelerators, IWindow cmp) {
    }

    public void addWindow(String name, String accelerators, IWindow cmp, Icon icon) {
    }

    public void setWindowWidth(String name, int width) {
    }

    public void removeWindow(String name) {
    }

    public void setSelectedWindow(String name) {
    }

    public String getSelectedWindow() {
	return null;
    }

    public boolean isSelectedWindow(String name) {
	return false;
    }

    public boolean isWindowVisible(String name) {
	return false;
    }

    public void setWindowVisible(String name, boolean visible) {
    }

    public void titleChanged(IWindow abstractWindow) {
    }

}
