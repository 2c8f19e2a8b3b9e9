/*
 * Supplies row ids, collapse state and row styles for the explorer table. The first row seen
 * becomes the root. getRowId numbers each row by its child-index path from there, initRow records
 * whether each folder starts collapsed, and getRowStyles hides rows whose parent folder is
 * collapsed. ExplorerIndentCellDecorator reads this collapse state to pick each folder's tree
 * image.
 */
package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.DesignElementNode;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.PageContext;
import com.volante.util.html.TableDecorator;

import java.util.HashMap;
import java.util.Map;

public class ExplorerTableDecorator extends TableDecorator
{
    Map elmState = new HashMap();
    DesignElementNode root = null;

    public void init(HTMLTable table, PageContext ctx, Object list)
    {
        // Clearing the state and the root lets the same decorator render another tree without
        // stale folders.
        elmState.clear();
        root = null;
        
        super.init(table, ctx, list);
    }

    public String getRowId(Object rowObject)
    {
        // Return an unique identifier for this row.
        // It should remain same for the next load as well.
    
        DesignElementNode elm = (DesignElementNode)rowObject;
        
        if (root == null)
        {
            root = elm;    
        }
        
        // Paths are measured from the root's parent. When the root has no parent, its id is ex1
        // and its third child's id is ex1.3.
        String path = getElementIndexPath(elm, getParentElement(root));
        
        return "ex" + path;
    }

    /**
     * This method is invoked from the parent class before processing the row.
     *
     * Precondition
     * The rows are rendered in right order. Parent before sibling before child 
     */
    
     public String initRow(Object rowObject, int viewIndex, int listIndex, String rowId)
     {
        // Initialize folder state.
        DesignElementNode elm = (DesignElementNode)rowObject;

        if (hasChild(elm))
        {
            // Relies on root already being set by getRowId; otherwise getParentElement(root)
            // dereferences null. Parents must be initialised before their children, so that
            // getRowStyles finds the parent's state.
            elmState.put(elm, shouldCollapse(elm) ? Boolean.TRUE : Boolean.FALSE);    
        }

        return super.initRow(rowObject, viewIndex, listIndex, rowId);
     }

     public String getRowStyles(Object rowObject)
     {
         DesignElementNode elm = (DesignElementNode)rowObject;
         
         String style = null;
                     
         // A null parent has no entry and counts as expanded. Only the direct parent is checked,
         // which suffices for the initial state because every folder at depth 2 or more starts
         // collapsed.
         if (isFolderCollapsed(getParentElement(elm)))
         {
             style = "display: none;";
         }
                     
		if (hasChild(elm) && isFolderCollapsed(elm))
		{
			// For a collapsed folder at depth 3 this yields " nodestate: collapsed;display:
			// none;".
			style = " nodestate: collapsed;" + (style == null ? "" : style);
		}
         
         return style ;
     }

     protected boolean shouldCollapse(DesignElementNode elm)
     {
         // Show first 2 level of folders.
         int depth = getDepth(elm, getParentElement(root));
         int expandToDepth = 2;

         if (depth >= expandToDepth)
         {
             return true;    
         }
         
         return false;
     }

    boolean isFolderCollapsed(DesignElementNode elm)
    {
        Boolean bl = (Boolean)elmState.get(elm);
        if (bl != null)
        {
            return bl.booleanValue();
        }
        
        // Leaves and nodes not yet seen by initRow count as expanded.
        return false;
    }

    /**
     * Get the element path representation as a string.
     * The root element path is 1. First child of root is 1.1, Its first child is 1.1.1
     */
    private static String getElementIndexPath(DesignElementNode elm, DesignElementNode root)
    {
        StringBuffer toRet = new StringBuffer();
        
        while (elm != null && elm != root)
        {
            DesignElementNode parent = getParentElement(elm);
            
            if (parent != null)
            {
                // A child that is not found gives -1, which becomes segment 0.
                int index = getChildIndex(parent, elm);
                index++; // Make 1 based.
                if (toRet.length() > 0)
                {
                    toRet.insert(0, '.');
                }
                toRet.insert(0, index);
            
                elm = parent;
            }
            else
            {
                break;    
            }
        }
        
        // The prefix 1 stands for the root, joined by a dot when any child segments were built.
        if (toRet.length() > 0)
        {
            toRet.insert(0, ".");
        }
        
        toRet.insert(0, "1");
        
        return toRet.toString();    
    }

    private static DesignElementNode getParentElement(DesignElementNode elm)
    {
        return elm.getParentNode();
    }

    static int getChildIndex(DesignElementNode parent, DesignElementNode child)
    {
        for (int i=0; i < parent.getChildCount(); i++)
        {
            if (parent.getChild(i) == child)
            {
                return i;   
            }            
        }
        
        return -1;
    }

    /**
     * Get depth. Root is at depth 0.
     */
    public static int getDepth(DesignElementNode elm, DesignElementNode root)
    {
        int depth = 0;
        // Stops just below root. If root is not an ancestor, it counts every node up to the top of
        // the tree.
        while (elm != null && elm != root)
        {
            elm = getParentElement(elm);
            depth++;
        }
        
        return depth;
    }


    /**
     * Is this a folder that can contain other children?
     */
    static boolean hasChild(DesignElementNode elm)
    {
        if (elm.getChildCount() > 0 || shouldExpandOnDemand(elm))
        {
            return true;    
        }
        
        return false;
    }
    
    private static boolean shouldExpandOnDemand(DesignElementNode elm)
    {
        return elm.getDesignElement().shouldExpandOnDemand();
    }
}
