package com.ixnodor.transform.swing.tree;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Keeps a DefaultMutableTreeNode hierarchy in step with a UserModel.
 */
public class TreeUtils
{
  /**
   * @return true if anything got added/deleted
   */
  public static boolean updateChildren(UserModel userModel, DefaultTreeModel treeModel, DefaultMutableTreeNode node)
  {
    boolean modified = false;

    Object elm = node.getUserObject();
    int count = userModel.getChildCount(elm);
    for (int i = 0; i < count; i++)
    {
      Object childElm = userModel.getChild(elm, i);
      DefaultMutableTreeNode existingChildNode = null;
      boolean newChild = false;
      if (i < node.getChildCount()) //there is a node at this spot
      {
        DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(i);
        // Matching is by identity (==), not equals().
        if (childNode.getUserObject() == childElm) //the right node is already at this spot
        {
          // Expand-on-demand children already in place are left alone, keeping whatever children
          // they have.
          if (!userModel.shouldExpandOnDemand(childNode.getUserObject())) //if we expand it on demand, don't do it, or it will add too many nodes
          {
            boolean childMod = updateChildren(userModel, treeModel, childNode);
            modified = childMod ? true : modified;
          }
          continue;
        }
        else //there is another element at this spot
        {
          //so we have to find the node forward of current place and remove it from this parent
          for (int j = i + 1; j < node.getChildCount(); j++)
          {
            childNode = (DefaultMutableTreeNode) node.getChildAt(j);
            if (childNode.getUserObject() == childElm)
            {
              treeModel.removeNodeFromParent(childNode);
              existingChildNode = childNode;
              break;
            }
          }
        }
      }

      //either existing node at other pos near, or else we donno what is here
      //either way, add correct thing at correct place
      modified = true;

      // Reached on any mismatch at i or when the model has more children than the node.
      if (existingChildNode == null)
      {
        existingChildNode = new DefaultMutableTreeNode(childElm);
        newChild = true;
      }

      node.insert(existingChildNode, i);
      treeModel.nodesWereInserted(node, prepareIntArray(i));

      // A new lazy node gets an empty placeholder child so that it shows as expandable without
      // loading. A moved lazy node keeps its existing children.
      if (userModel.shouldExpandOnDemand(existingChildNode.getUserObject()) && newChild)
      {
        //we do this only in case of a new node
        existingChildNode.add(new DefaultMutableTreeNode());
        treeModel.nodesWereInserted(existingChildNode, prepareIntArray(0));
      }
      else if (!userModel.shouldExpandOnDemand(existingChildNode.getUserObject()))
      {
        //only if not expand on demand, we are going to expand regularly
        //expand on demand elements do not get expanded just yet
        boolean childMod = updateChildren(userModel, treeModel, existingChildNode);
        modified = childMod ? true : modified;
      }
    }
    // Once the first count children match the model, surplus trailing nodes are removed from the
    // last one backward.
    while (node.getChildCount() > count)
    {
      modified = true;
      DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(node.getChildCount() - 1);
      treeModel.removeNodeFromParent(childNode);
    }
    if (modified)
    {
      treeModel.nodeChanged(node);
    }
    return modified;
  }

  private static int[] prepareIntArray(int index)
  {
    return new int[] {index};
  }

  /**
   * Pre-order search by identity, checking this node first. It descends only into
   * DefaultMutableTreeNode children and returns null if nothing matches.
   */
  public static DefaultMutableTreeNode getNodeForObject(DefaultMutableTreeNode node, Object userObject)
  {
    if (node.getUserObject() == userObject)
    {
      return node;
    }

    for (int i = 0; i < node.getChildCount(); i++)
    {
      TreeNode childNode = node.getChildAt(i);
      if (childNode instanceof DefaultMutableTreeNode)
      {
        DefaultMutableTreeNode match = getNodeForObject((DefaultMutableTreeNode) childNode, userObject);
        if (match != null)
        {
          return match;
        }
      }

    }
    return null;
  }

  /**
   * Returns null unless exactly one node is selected and that node is a DefaultMutableTreeNode.
   */
  public static Object getSelectedElement(JTree tree)
  {
    TreePath[] selPathArr = tree.getSelectionPaths();
    if (selPathArr != null && selPathArr.length == 1)
    {
      TreeNode treeNode = (TreeNode) selPathArr[0].getLastPathComponent();
      if (treeNode != null && treeNode instanceof DefaultMutableTreeNode)
      {
        Object elm = ((DefaultMutableTreeNode) treeNode).getUserObject();
        return elm;
      }
    }
    return null;
  }

  /**
   * Returns null when nothing is selected. Nodes that are not DefaultMutableTreeNode are skipped,
   * so the result can be shorter than the selection.
   */
  public static Object[] getSelectedElements(JTree tree)
  {
    TreePath[] selPathArr = tree.getSelectionPaths();

    if (selPathArr != null)
    {
      List elm = new ArrayList();
      for (int i = 0; i < selPathArr.length; i++)
      {
        TreeNode treeNode = (TreeNode) selPathArr[i].getLastPathComponent();
        if (treeNode != null && treeNode instanceof DefaultMutableTreeNode)
        {
          Object userObject = ((DefaultMutableTreeNode) treeNode).getUserObject();
          elm.add(userObject);
        }
      }
      return elm.toArray();
    }
    return null;
  }

  /**
   * @param tree in which to set selection
   * @param root of tree
   */
  public static boolean setSelectedElement(JTree tree, DefaultMutableTreeNode root, Object userObject)
  {
    DefaultMutableTreeNode node = getNodeForObject(root, userObject);
    if (node != null)
    {
      TreePath path = new TreePath(node.getPath());
      // Expands the ancestors before selecting, so the node is actually visible.
      makeVisible(tree, path);
      tree.setSelectionPath(path);
      return true;
    }
    return false;
  }

  public static void makeVisible(JTree tree, TreePath path)
  {
    tree.makeVisible(path);
    // getPathBounds is null when the path has no displayed bounds.
    Rectangle rect = tree.getPathBounds(path);
    if (rect != null)
    {
      tree.scrollRectToVisible(rect);
      // The first scroll shows the row itself. The second adds up to 30 pixels of context above
      // and below it.
      rect.grow(0, 30);
      tree.scrollRectToVisible(rect);
    }

  }
}
