/*
 * Finds the next tree node after the current selection whose text matches a search string, then
 * selects it and scrolls to it. selectNode walks forward in depth-first order. It may test the
 * selected node, then its subtree, then the later siblings of it and of each ancestor with their
 * subtrees. Finally it wraps around and scans from the top down to the selected node. Each
 * candidate goes through checkAndSelectNode, which asks the NodeMatcher, which uses the shared
 * TextMatcher. The first match changes the selection and stops the search. Collapsed subtrees are
 * entered only when searchCollapsed is set.
 */
package com.ixnodor.transform.swing.tree;

import com.ixnodor.transform.util.StringUtils;

import java.util.Stack;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeSearcher
{
  /**
   * These are compared with == in TextMatcher, so they are distinct codes rather than combinable
   * bit flags.
   */
  public static final int EXACT_MATCH = 0x1;
  public static final int PARTIAL_MATCH = 0x2;
  public static final int START_WITH_MATCH = 0x3;

  JTree tree;
  String searchFor;
  boolean useCurrentSelection;
  boolean searchCollapsed;
  int matchType;

  /**
   * Derived once in the constructor from searchFor; there is no setter for searchFor, so they
   * cannot drift from it.
   */
  String searchForLower;
  String[] searchForWords;

  /**
   * The default matcher tests each node's toString(); textMatcher is an inner instance that reads
   * this searcher's matchType and lowered search text.
   */
  NodeMatcher nodeMatcher = new NodeNameMatcher();
  TextMatcher textMatcher = new TextMatcher();

  public TreeSearcher(JTree tree, String searchFor, boolean useCurrentSelection, boolean searchCollapsed)
  {
    this.tree = tree;
    searchFor = StringUtils.fixNull(searchFor);
    this.searchFor = searchFor;
    this.useCurrentSelection = useCurrentSelection;
    this.searchCollapsed = searchCollapsed;
    // Prefix matching stays in effect until setMatchType is called.
    matchType = START_WITH_MATCH;

    searchForLower = searchFor.toLowerCase();
    searchForWords = StringUtils.split(searchForLower, ' ');
  }

  public NodeMatcher getNodeMatcher()
  {
    return nodeMatcher;
  }

  public void setNodeMatcher(NodeMatcher nodeMatcher)
  {
    this.nodeMatcher = nodeMatcher;
  }

  public int getMatchType()
  {
    return matchType;
  }

  public void setMatchType(int matchType)
  {
    this.matchType = matchType;
  }


  /**
   * Returns true once a match has been selected, and false when nothing is selected or nothing
   * else matches. With several selected paths, the search starts from the last one.
   */
  public boolean selectNode()
  {
    TreePath[] selPathArr = tree.getSelectionPaths();
    if (selPathArr != null && selPathArr.length > 0)
    {
      TreeNode treeNode = (TreeNode) selPathArr[selPathArr.length - 1].getLastPathComponent();
      if (treeNode != null)
      {
        TreeNode thisParent = treeNode.getParent();
        TreeNode mutTreeNode = treeNode;
        TreeNode parent = thisParent;
        if (useCurrentSelection)
        {
          // This is the only place the selected node itself can match, because the wrap-around
          // pass below skips it.
          if (checkAndSelectNode(treeNode))
          {
            return true;
          }
        }

        if (checkChildren(mutTreeNode)) //further children
        {
          return true;
        }

        // Each round scans the siblings after mutTreeNode and their subtrees, then climbs one
        // level; a null parent makes the check return false and ends the loop.
        while (true) //siblings and parents
        {
          if (checkTreeCharMatchFromChild(parent, mutTreeNode))
          {
            return true;
          }

          if (parent == null) //we have reached root
          {
            break;
          }
          mutTreeNode = parent;
          parent = parent.getParent();
        }

        //parents again, but starting from siblings till but not including the currently selected
        //we are doing this, because if you are at last sibling and nothing matches, it should go back to root

        mutTreeNode = treeNode;
        parent = thisParent;
        // Pushes the selected node and then each ancestor, so the root is popped first and the
        // path is replayed top-down.
        Stack stk = new Stack();
        stk.push(mutTreeNode);
        while (parent != null)
        {
          stk.push(parent);
          parent = parent.getParent();
        }

        // The root is popped with no parent, so it is neither scanned nor tested itself.
        parent = null;
        while (!stk.empty())
        {
          mutTreeNode = (TreeNode) stk.pop();
          // For a path R > A > S, this tests R's children before A, then A itself, then A's
          // children before S, giving a preorder scan of everything ahead of S.
          if (checkTreeCharMatchTillChild(parent, mutTreeNode))
          {
            return true;
          }
          if (parent != null && mutTreeNode != treeNode && checkAndSelectNode(mutTreeNode))
          {
            return true;
          }
          parent = mutTreeNode;
        }

      }

    }

    //there was no match
    return false;
  }

  /**
   * Scans the children of parent after startChild, or all of them when startChild is null, testing
   * each node before its subtree. For example, startChild at index 2 starts the scan at index 3.
   */
  boolean checkTreeCharMatchFromChild(
    TreeNode parent,
    TreeNode startChild)
  {
    if (parent == null)
    {
      return false;
    }

    int childIndex = 0;
    if (startChild != null)
    {
      childIndex = parent.getIndex(startChild);
      ++childIndex;
    }

    if (childIndex == -1)
    {
      return false;
    }

    for (int i = childIndex; i < parent.getChildCount(); i++)
    {
      TreeNode node = parent.getChildAt(i);
      if (node != null)
      {
        if (checkAndSelectNode(node))
        {
          return true;
        }

        //now check inside this node
        if (checkChildren(node))
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Mirror of checkTreeCharMatchFromChild that scans the children before endChild, or all of them
   * when endChild is null. For example, endChild at index 2 scans indices 0 and 1.
   */
  boolean checkTreeCharMatchTillChild(
    TreeNode parent,
    TreeNode endChild)
  {
    if (parent == null)
    {
      return false;
    }

    int childIndex;
    if (endChild != null)
    {
      childIndex = parent.getIndex(endChild);
    }
    else
    {
      childIndex = parent.getChildCount();
    }

    if (childIndex < 0)
    {
      return false;
    }

    for (int i = 0; i < childIndex; i++)
    {
      TreeNode node = parent.getChildAt(i);
      if (node != null)
      {
        if (checkAndSelectNode(node))
        {
          return true;
        }

        //now check inside this node
        if (checkChildren(node))
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Mutual recursion with checkTreeCharMatchFromChild gives a depth-first walk; a collapsed
   * subtree is skipped unless searchCollapsed is set.
   */
  boolean checkChildren(TreeNode parent)
  {
    if (!parent.isLeaf())
    {
      //check further children if searching collapsed nodes or if tree is expanded
      TreePath defPath = new TreePath(getPath(parent));
      if (searchCollapsed ||
          tree.isExpanded(defPath))
      {
        //go through all children of this one too
        if (checkTreeCharMatchFromChild(parent, null))
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * A match replaces the whole selection, so the next selectNode call continues from the node
   * found.
   */
  private boolean checkAndSelectNode(TreeNode node)
  {
    boolean match = nodeMatcher.match(node, textMatcher);
    if (match)
    {
      TreeNode[] nodeArr = getPath(node);
      TreePath path = new TreePath(nodeArr);
      tree.setSelectionPath(path);
      tree.scrollPathToVisible(path);
      return true;
    }
    else
    {
      return false;
    }
  }

  public static TreeNode[] getPath(TreeNode node)
  {
    return getPathToRoot(node, 0);
  }

  /**
   * Recursion climbs to the root while counting depth, sizes the array at the null past the root,
   * then fills slots on the way back. For R > C > G, depth reaches 3, so R lands at index 0, C at
   * 1 and G at 2. A null node at depth 0 yields null.
   */
  protected static TreeNode[] getPathToRoot(TreeNode aNode, int depth)
  {
    TreeNode[] retNodes;
    // This method recurses, traversing towards the root in order
    // size the array. On the way back, it fills in the nodes,
    // starting from the root and working back to the original node.

    /* Check for null, in case someone passed in a null node, or
       they passed in an element that isn't rooted at root. */
    if (aNode == null)
    {
      if (depth == 0)
      {
        return null;
      }
      else
      {
        retNodes = new TreeNode[depth];
      }
    }
    else
    {
      depth++;
      retNodes = getPathToRoot(aNode.getParent(), depth);
      retNodes[retNodes.length - depth] = aNode;
    }
    return retNodes;
  }

  /**
   * Non-static, so it reads the outer searcher's matchType and lowered text at match time.
   * Comparisons ignore case because both sides are lowercased, and an unrecognized matchType never
   * matches.
   */
  public class TextMatcher
  {
    public boolean matchContent(String name)
    {
      if (name == null)
      {
        return false;
      }

      String nameLower = name.toLowerCase();

      boolean match = false;

      if (matchType == START_WITH_MATCH)
      {
        match = nameLower.startsWith(searchForLower);

      }
      else if (matchType == EXACT_MATCH)
      {
        match = nameLower.equals(searchForLower);
      }
      else if (matchType == PARTIAL_MATCH)
      {
        match = nameLower.indexOf(searchForLower) != -1;
        // Fallback for multi-word searches: "foo bar" is not a substring of "bar of foo", but both
        // words occur, so it matches.
        if (!match && searchForLower.indexOf(' ') != -1)
        {
          match = true; //every word of the search text must occur in the name
          for (int i = 0; i < searchForWords.length; i++)
          {
            String string = searchForWords[i];
            if (nameLower.indexOf(string) == -1)
            {
              match = false;
              return match;
            }
          }
        }
      }
      return match;
    }
  }

  public static class NodeNameMatcher implements NodeMatcher
  {
    public boolean match(TreeNode node, TextMatcher textMatcher)
    {
      return matchName(node, textMatcher);
    }

    private boolean matchName(TreeNode node, TextMatcher textMatcher)
    {
      return textMatcher.matchContent(node.toString());
    }
  }

  /**
   * Lets callers change which part of a node is tested, while TextMatcher still applies the match
   * type.
   */
  public interface NodeMatcher
  {
    public boolean match(TreeNode node, TextMatcher textMatcher);
  }

}
