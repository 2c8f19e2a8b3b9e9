package com.ixnodor.transform.swing.explorer;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Stack;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Simple Key Press Handler to do a Alphabetical Search on the FileTree
 *
 */
public class TreeSearchHandler implements KeyListener {

	JTree tree = null;

	/**
	 * Constructs TreeSearchHandler
	 *
	 * @param tree
	 */
	public TreeSearchHandler(JTree tree) {
		this.tree = tree;
		tree.addKeyListener(this);
	}

	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Key pressed gets called. Now we grab the selection and based on
	 * it search down the tree
	 *
	 * @param e
	 */
	public void keyPressed(KeyEvent e) {
		// The search starts from the last selected path.
		TreePath[] selPathArr = tree.getSelectionPaths();
		char typed = e.getKeyChar();

		// Keys without a character, such as arrows, are ignored, which leaves JTree's own
		// navigation alone.
		if (typed == KeyEvent.CHAR_UNDEFINED) {
			return;
		}

		if (selPathArr == null || selPathArr.length <= 0) {
			return;
		}

		// last selection ...
		TreeNode treeNode = (TreeNode) selPathArr[selPathArr.length - 1].getLastPathComponent();

		if (treeNode == null || (treeNode instanceof DefaultMutableTreeNode) == false) {
			return;
		}

		DefaultMutableTreeNode mutTreeNode = (DefaultMutableTreeNode) treeNode;
		DefaultMutableTreeNode parent      = null;
		DefaultMutableTreeNode thisTreeNode= mutTreeNode;
		DefaultMutableTreeNode thisParent  = (DefaultMutableTreeNode) mutTreeNode.getParent();

		parent = thisParent;

		// Search order: visible children of the selection first, then the following siblings of
		// the selection and of each ancestor, walking upward. Finally it wraps from the root down
		// over the nodes before the selection. The first name matching the key is selected.
		if (checkChildren(mutTreeNode, typed)) {
			return;
		}

		/* From Bottom Up, till we get a match */
		while (true) {
			// Once the root is reached, this runs with a null parent, returns false and the loop
			// ends.
			if (checkTreeCharMatchFromChild(parent, mutTreeNode, typed)==true) {
				return;
			}

			if (parent == null) {
				break;
			}

			mutTreeNode = parent;

			parent = (DefaultMutableTreeNode)parent.getParent();
		}

		/* now top to bottom */
		mutTreeNode = thisTreeNode;
		parent = thisParent;

		// Holds the ancestor chain so that popping yields the root first.
		Stack stk = new Stack();
		stk.push(mutTreeNode);

		while (parent != null) {
			stk.push(parent);
			parent = (DefaultMutableTreeNode)parent.getParent();
		}

		parent= null;
		while (stk.empty() == false) {
			mutTreeNode = (DefaultMutableTreeNode)stk.pop();

			// Only the children before each node on the path are scanned, then that node below the
			// root, so the wrap-around stops at the starting node.
			if (checkTreeCharMatchTillChild(parent, mutTreeNode, typed) == true) {
				return;	
			}

			if (parent != null && mutTreeNode != thisTreeNode && checkAndSelectNode(mutTreeNode, typed) == true) {
				return;
			}

			parent = mutTreeNode;
		}

		return;
	}

	/**
	 * Tries to apply the matcher to the next child ...
	 *
	 * @param parent
	 * @param startChild
	 * @param typed
	 * @return true if a match has been found
	 */
	boolean checkTreeCharMatchFromChild(DefaultMutableTreeNode parent, DefaultMutableTreeNode startChild, char typed) {
		if (parent == null) {
			return false;
		}

		int childIndex = 0;

		if (startChild != null) {
			childIndex = parent.getIndex(startChild) + 1;
		}	

		if (childIndex == -1) {
			return false;
		}

		for (int i=childIndex; i<parent.getChildCount(); i++) {
			TreeNode node = parent.getChildAt(i);

			if (node == null || (node instanceof DefaultMutableTreeNode) == false) {
				continue;
			}

			DefaultMutableTreeNode defNode = (DefaultMutableTreeNode)node;

			if (checkAndSelectNode(defNode, typed)==true) {
				return true;
			}

			if (checkChildren(defNode, typed)==true) {
				return true;
			}
		}

		return false;
	}


	boolean checkTreeCharMatchTillChild(DefaultMutableTreeNode parent, DefaultMutableTreeNode endChild, char typed) {
		if (parent == null) {
			return false;
		}

		int childIndex = 0;

		if (endChild != null) {
			childIndex = parent.getIndex(endChild);
		} else {
			// A null end child means all children are scanned.
			childIndex = parent.getChildCount();
		}

		if (childIndex < 0) {
			System.err.println(endChild + " not a child of " + parent);
			return false;
		}

		for (int i=0; i<childIndex; i++) {
			TreeNode node = parent.getChildAt(i);

			if (node == null || (node instanceof DefaultMutableTreeNode) == false) {
				continue;
			}

			DefaultMutableTreeNode defNode = (DefaultMutableTreeNode)node;

			if (checkAndSelectNode(defNode, typed)==true) {
				return true;
			}

			if (checkChildren(defNode, typed)==true) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check the children of the node ...
	 *
	 * @param parent
	 * @param typed
	 * @return true if a selection has been made
	 */
	boolean checkChildren(DefaultMutableTreeNode parent, char typed) {
		// Children of collapsed nodes are skipped, so the search stays within rows already shown.
		if (parent.isLeaf()) {
			return false;
		}

		TreePath defPath = new TreePath(parent.getPath());

		if (tree.isExpanded(defPath) == false) {
			return false;
		}

		if (checkTreeCharMatchFromChild(parent, null, typed) == true) {
			return true;
		}

		return false;
	}


	public void keyTyped(KeyEvent e) {

	}

	/**
	 * Check to see if the current node actually matches the Key ... if
	 * it does ... select it and return true ... else just return false
	 *
	 * @param node
	 * @param typed
	 * @return true if node matches the key and has been selected
	 */
	private boolean checkAndSelectNode(DefaultMutableTreeNode node, char typed) {
		String name = node.toString();

		if (name == null) {
			return false;
		}

		// Both case forms of the key are compared; for example, 'b' matches both "Bin" and
		// "build".
		String keyUpper = String.valueOf(typed).toUpperCase();
		String keyLower = String.valueOf(typed).toLowerCase();
		
		if (name.startsWith(keyUpper) == false && name.startsWith(keyLower) == false) {
			return false;
		}

		TreeNode nodeArr[] = node.getPath();

		TreePath path = new TreePath(nodeArr);

		tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);

		return true;
	}
}
