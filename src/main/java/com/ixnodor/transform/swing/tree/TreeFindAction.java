/*
 * Finds and selects a tree row whose label starts with, or contains, the search text, using the
 * ignoreCase and controlDown settings from FindAction. changed picks a start row next to the lead
 * selection and calls getNextMatch. That method either cycles through the visible rows using the
 * tree's own text for each row, or, with searchCollapsed, walks the DefaultMutableTreeNode model
 * in preorder so nodes under collapsed branches are found too. A match is selected and scrolled
 * into view.
 */
package com.ixnodor.transform.swing.tree;

import com.ixnodor.transform.swing.FindAction;
import com.ixnodor.transform.util.Predicate;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TreeFindAction extends FindAction {

	/**
	 * true matches labels by prefix, false by substring.
	 */
	boolean startsWith = true;
	private boolean searchCollapsed;

	public boolean isSearchCollapsed() {
		return searchCollapsed;
	}
	public void setSearchCollapsed(boolean searchCollapsed) {
		this.searchCollapsed = searchCollapsed;
	}
	public boolean isStartsWith() {
		return startsWith;
	}
	public void setStartsWith(boolean startsWith) {
		this.startsWith = startsWith;
	}
	
	protected boolean changed(JComponent comp, String searchString, Position.Bias bias ) {
		JTree tree = (JTree)comp;

		boolean startingFromSelection = true;
		
		int max = tree.getRowCount();
		if (max == 0) {
			return false;
		}
		int increment = 0;
		if(bias != null) {
			increment = bias == Position.Bias.Forward ? 1 : -1;
		}
		// Start one row past the lead selection in the search direction, wrapping. With 10 rows,
		// lead 9 and forward bias, the start is (9+1+10)%10 = 0; with no selection (-1) and
		// backward bias it is 8.
		int startingRow = (tree.getLeadSelectionRow()+increment+max) % max;
		if (startingRow < 0 || startingRow >= tree.getRowCount()) {
			startingFromSelection = false;
			startingRow = 0;
		}
		TreePath tp = getNextMatch(tree, searchString, startingRow, bias );
			
		if (tp != null) {
			changeSelection(tree, tp);
			return true;
		}

		// The collapsed search walks one way through the model without wrapping, so a second pass
		// from the first row (or the last row when searching backward) can find the wrapped matches.
		if (startingFromSelection) {
			int wrapRow = bias == Position.Bias.Backward ? max - 1 : 0;
			tp = getNextMatch(tree, searchString, wrapRow, bias);
			if (tp != null) {
				changeSelection(tree, tp);
				return true;
			}
		}
		return false;
	}
	
	protected void changeSelection(JTree tree, TreePath tp) {
		if (controlDown) {
			tree.addSelectionPath(tp);
		} else {
			tree.setSelectionPath(tp);
		}
		// scrollPathToVisible also expands collapsed ancestors, so a match found by the collapsed
		// search becomes visible.
		tree.scrollPathToVisible(tp);
		
	}
	
	public TreePath getNextMatch(JTree tree,String prefix, int startingRow, Position.Bias bias ) {

		int max = tree.getRowCount();
		if (prefix == null) {
			throw new IllegalArgumentException();
		}
		// prefix must be non-null and startingRow a valid row index, otherwise
		// IllegalArgumentException.
		if (startingRow < 0 || startingRow >= max) {
			throw new IllegalArgumentException();
		}
		// Uppercased once here; TreeSearchPredicate uppercases each label the same way.
		if (ignoreCase) {
			prefix = prefix.toUpperCase();
		}

		int increment = bias == null || bias == Position.Bias.Forward ? 1 : -1;
		int row = startingRow;


		Predicate predicate = new TreeSearchPredicate(prefix);
		if(searchCollapsed) {
		    // walk the model nodes so that collapsed branches are searched too
		    TreePath lastPathComponent = tree.getPathForRow(row);
		    // Requires the tree's nodes to be DefaultMutableTreeNode. The start node is tested
		    // first, then its preorder successors or predecessors up to the end of the model with
		    // no wrap-around. Labels come from the user object's toString, not from
		    // convertValueToText.
		    DefaultMutableTreeNode node = (DefaultMutableTreeNode) lastPathComponent.getLastPathComponent();
		    // Backward from the last row starts at the model's last node, so that the collapsed
		    // branch under that row is searched too.
		    if (bias == Position.Bias.Backward && row == max - 1) {
		        node = node.getLastLeaf();
		    }
		    DefaultMutableTreeNode match = null;
		    if(predicate.evaluate(nodeToString(node))) {
		        match = node;
		    }
		    if (match == null) {
		        if(bias == Position.Bias.Backward) {
		            match = findPreviousNode(tree,node, predicate);
		        }
		        else{
		            match = findNextNode(tree,node, predicate);
		        }
            }
		    if(match != null) {
		    	return new TreePath(match.getPath());
		    }
		}
		else{
			// Visits every row once, the starting row included, wrapping at the ends; for example,
			// 5 rows from row 3 forward checks 3, 4, 0, 1, 2.
			do {
				TreePath lastPathComponent = tree.getPathForRow(row);
				String string = tree.convertValueToText(lastPathComponent.getLastPathComponent(), tree.isRowSelected(row), tree.isExpanded(row), true, row, false);
				if (predicate.evaluate(string)) {
					return lastPathComponent;
				}
				row = (row + increment + max) % max;
	
			} while (row != startingRow);
		}
		return null;

	}
	DefaultMutableTreeNode findNextNode(JTree tree, DefaultMutableTreeNode node, Predicate predicate) {
	    DefaultMutableTreeNode current = node;
		current = current.getNextNode();
		while(current != null) {
		    
		    String label = nodeToString(current);
		    if (predicate.evaluate(label)) {
                return current;
            }
		    current = current.getNextNode();
		}
		return null;
    }

	/**
	 * A missing node or user object yields an empty label, so the predicate never sees null.
	 */
	private String nodeToString(DefaultMutableTreeNode node) {
		if (node == null) {
			return "";
		}
		Object userObject = node.getUserObject();
		return userObject != null ? userObject.toString() : "";
	}

	DefaultMutableTreeNode findPreviousNode(JTree tree, DefaultMutableTreeNode node, Predicate predicate) {
		DefaultMutableTreeNode current = node.getPreviousNode();
		while (current != null) {
			if (predicate.evaluate(nodeToString(current))) {
				return current;
			}
			current = current.getPreviousNode();
		}
		return null;
	}

	class TreeSearchPredicate implements Predicate {
		String prefix;

		TreeSearchPredicate(String prefix) {
			this.prefix = prefix;
		}

		public boolean evaluate(Object obj) {
			String text = (String) obj;
			if (ignoreCase) {
				text = text.toUpperCase();
			}
			if (startsWith) {
				if (text.startsWith(prefix)) {
					return true;
				}
			} else if (text.indexOf(prefix) != -1) {
				return true;
			}
			return false;
		}
	}
}
