/*
 * A JTree with angled connecting lines, taller rows, custom tooltips and an optional right-click
 * menu. The menu is rebuilt on each popup trigger: actions and named submenus registered with the
 * ActionManager come first, followed by the path-specific actions a subclass adds in
 * getContextMenuActions. enableContextMenuSupport must be called to install the mouse listener
 * that selects the clicked row and opens the menu. The static findSelectionPath methods locate a
 * node by its user object.
 */
package com.ixnodor.transform.swing.tree;

import com.ixnodor.transform.swing.ActionManager;
import com.ixnodor.transform.swing.CustomToolTip;
import com.ixnodor.transform.swing.SwingUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class BaseTree extends JTree {

	ActionManager actionManager = new ActionManager();
	
	public BaseTree() {
		init();
	}

	public BaseTree(TreeModel newModel) {
		super(newModel);
		init();
	}

	private void init() {
		// Client property read by the Metal look and feel to draw angled lines between nodes.
		putClientProperty( "JTree.lineStyle", "Angled" );
		// Rows are 10 pixels taller than the font size, for example 22 for a 12-point font.
		setRowHeight(getFont().getSize()+10);
		
	}

	public void enableNodeOverlay() {
		new OverlayListener(this);
	}
	
	public JToolTip createToolTip() {
        JToolTip tip = new CustomToolTip();
		tip.setComponent(this);
		// ToolTipManager.sharedInstance is global, so these delays (300 ms before showing, 30 s
		// before hiding) apply to every component once a tooltip is created here.
		ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
		toolTipManager.setDismissDelay(30000);
		toolTipManager.setInitialDelay(300);
		return tip;
	}
	
	public void addContextMenuActions(List toAdd) {
		actionManager.addAll(toAdd);
	}

	public void addContextMenuAction(Action action) {
		actionManager.add(action);
	}

	public void addContextPopupMenuActions(String popupName, List toAdd) {
		addContextPopupMenuActions(popupName, null, toAdd);
	}
	public void addContextPopupMenuActions(String popupName, Icon icon, List toAdd) {
	    actionManager.addPopupActions(popupName, icon, toAdd, null);
	}

	public void addContextPopupMenuActions(String popupName, Icon icon, List toAdd, String helpId) {
		actionManager.addPopupActions(popupName, icon, toAdd,helpId);
	}
	
	/**
	 * Arrays.asList wraps the array without copying, and the List overload it calls passes a null
	 * help id.
	 */
	public void addContextPopupMenuActions(String popupName, Icon icon, Action[] toAdd) {
	    addContextPopupMenuActions(popupName, icon, Arrays.asList(toAdd));
	}

	
	protected JPopupMenu getContextMenu(Point pt, TreePath path) {
		JPopupMenu menu = new JPopupMenu();

		addToContextMenu(menu, path);
		SwingUtils.cleanupMenu(menu);
		return menu;

	}
	
	/**
	 * Registered actions go in before the path's own actions; path may be null when the click
	 * missed every row and nothing is selected.
	 */
	protected void addToContextMenu(JPopupMenu menu, TreePath path) {
		
		actionManager.addToMenu(menu);
		List actions = new ArrayList();
		getContextMenuActions(actions, path);
		ActionManager.addActions(menu, actions);
		
	}

	/**
	 * Hook for subclasses; the default adds nothing.
	 */
	protected void getContextMenuActions(List actions, TreePath path) {
		
	}

	/**
	 * makeVisible expands the ancestors first; if the path still has no bounds, nothing scrolls.
	 * After the first scroll the rectangle grows 30 pixels above and below and is scrolled again
	 * so neighbouring rows show, for example a 22-pixel row at y=100 becomes y=70 with height 82.
	 */
	public void makeVisibleExt(final TreePath path) {
		
        makeVisible(path);
				Rectangle rect = getPathBounds(path);
				if(rect != null) {
					scrollRectToVisible(rect);
					rect.grow(0,30);
					scrollRectToVisible(rect);
				}
	}
	
	private boolean contextMenu;
	MouseListener mouseListenerForContextMenu;
	/**
	 * Without this call a right-click opens no menu.
	 */
	public void enableContextMenuSupport() {
		contextMenu = true;
		mouseListenerForContextMenu = new ContextMenuMouseListener();
		addMouseListener(mouseListenerForContextMenu);
	}
	
	class ContextMenuMouseListener extends MouseAdapter {
		public void mouseReleased(MouseEvent e) {
	
			if (SwingUtils.isPopupTrigger(e)) {
	
				Point pt = e.getPoint();
				if(e.getSource() != this) {
					SwingUtilities.convertPoint( (Component)e.getSource(), pt, BaseTree.this);
				}
				TreePath path = getPathForLocation(pt.x, pt.y);
				if (path != null) {
					// keep an existing multi-selection when the clicked row is part of it
					boolean found = false;
					TreePath[] selectionPaths = getSelectionPaths();
					if (selectionPaths != null) {
						for (int i = 0; i < selectionPaths.length; i++) {
							TreePath tp = selectionPaths[i];
							if (path.equals(tp)) {
								found = true;
								break;
							}
						}
					}
					// A click outside the current selection replaces it with the clicked row, so
					// the menu acts on that row.
					if (!found) {
						setSelectionPath(path);
					}
				} else {
					// Off any row, the menu targets the first selected path, which is null when
					// nothing is selected.
					path = getSelectionPath();
				}
	
				onShowPopup(pt, path);
			}
		}
	
	}
	protected JPopupMenu onShowPopup(Point pt, TreePath path) {
		JPopupMenu popup = getContextMenu(pt, path);
		popup.show(BaseTree.this, pt.x, pt.y);
		return popup;
	}

	public static TreePath findSelectionPath(JTree tree, Object userObject) {
		TreeModel model = tree.getModel();
		Object root = model.getRoot();
		
		return findSelectionPath(root, userObject);
	}
	
	/**
	 * Depth-first, parent before children, comparing user objects by identity rather than equals;
	 * the first match wins. Only DefaultMutableTreeNode nodes are searched, so any other root type
	 * yields null.
	 */
	public static TreePath findSelectionPath(Object root, Object userObject) {
		if(root instanceof DefaultMutableTreeNode) {
		    DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)root;
		    Object nodeUserObject = dmtn.getUserObject();
		    if(nodeUserObject == userObject) {
		        TreePath treePath = new TreePath(dmtn.getPath());
		        return treePath;
		    }
		    for (int i = 0; i < dmtn.getChildCount(); i++) {
                TreeNode child = dmtn.getChildAt(i);
                TreePath treePath = findSelectionPath(child,userObject);
                if(treePath != null) return treePath;
            }
		}
		return null;
	}

}
