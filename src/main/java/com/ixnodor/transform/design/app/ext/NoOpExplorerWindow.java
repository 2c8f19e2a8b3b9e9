/*
 * Inert IExplorerWindow with no tree behind it. Selection, expansion, tool-item and window-group
 * calls are ignored, and queries report nothing selected. Selection arrays come back empty rather
 * than null, while single-element lookups, the root, the icon, the window group and the primary
 * component return null. getRootAncestor is the one method with real behaviour: it asks the
 * element itself, so it works without a tree but throws a NullPointerException for a null
 * argument.
 */
package com.ixnodor.transform.design.app.ext;

import com.ixnodor.transform.design.DesignElementNode;
import com.ixnodor.transform.design.IDesignElement;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;

public class NoOpExplorerWindow implements IExplorerWindow {

    @Override
    public void select(IDesignElement elm) {
    }

    @Override
    public boolean select(DesignElementNode elm) {
        // Returns false, so callers see that the node was not selected.
        return false;
    }

    @Override
    public void select(IDesignElement[] elm) {
    }

    @Override
    public void expand(IDesignElement elm) {
    }

    @Override
    public void collapse(IDesignElement elm) {
    }

    @Override
    public IDesignElement getRootElement() {
        // No root is held, so this stays null even after setRootElement.
        return null;
    }

    @Override
    public IDesignElement getRootAncestor(IDesignElement elm) {
        return elm.getRootAncestor();
    }

    @Override
    public DesignElementNode getSelectedNode() {
        return null;
    }

    @Override
    public IDesignElement getSelectedElement() {
        return null;
    }

    @Override
    public DesignElementNode[] getSelectedNodes() {
        // Empty arrays let callers loop over the selection without null checks.
        return new DesignElementNode[0];
    }

    @Override
    public IDesignElement[] getSelectedElements() {
        return new IDesignElement[0];
    }

    @SuppressWarnings("unchecked")
    @Override
    public IDesignElement getSelectedElementAncestor(Class cls) {
        // With no selection there is no ancestor to search, whatever class is asked for.
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public IDesignElement getAncestorElement(IDesignElement elm, Class cls) {
        // Returns null even when elm has an ancestor of the requested class; only getRootAncestor
        // consults the element itself.
        return null;
    }

    @Override
    public IDesignElement getParentElement(IDesignElement elm) {
        return null;
    }

    @Override
    public void updateNode(IDesignElement elm, boolean descendants) {
    }

    @Override
    public void addToolItem(Action toolItem) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void addToolItemList(Action action, List actions) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setRootElement(IDesignElement cartridge) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getExpandedPaths() {
        // Returns a new empty list on each call; passing it back to expandPaths has no effect.
        return new ArrayList();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void expandPaths(List expanded) {
    }

    @Override
    public String getWindowName() {
        // The window name is an empty string while the window title is null, so callers comparing
        // names get no null, but titles must be checked.
        return "";
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    @Override
    public IWindowGroup getWindowGroup() {
        return null;
    }

    @Override
    public void setWindowGroup(IWindowGroup group) {
    }

    @Override
    public void showWindow(boolean visible) {
    }

    @Override
    public void onVisible(boolean visible) {
    }

    @Override
    public Component getPrimaryComponent() {
        return null;
    }

	public String getWindowTitle() {
		return null;
	}
}
