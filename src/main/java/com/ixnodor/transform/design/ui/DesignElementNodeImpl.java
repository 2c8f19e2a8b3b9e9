/*
 * Wraps one design element as a Swing tree node, so a tree model can show the element's display
 * name and treat nodes holding equal elements as equal. Root-ancestor and read-only queries are
 * delegated to DesignElementNodeSimple, passing this node. A node built with a null element acts
 * as a dummy placeholder: it shows "No active element", has an empty name and never expands on
 * demand. destroy walks the subtree and drops each node's element reference, leaving the tree
 * structure itself attached.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DesignElementNode;
import com.ixnodor.transform.design.DesignElementNodeSimple;
import com.ixnodor.transform.design.GroupDesignElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class DesignElementNodeImpl extends DefaultMutableTreeNode implements DesignElementNode {
	protected static Log log = LogFactory.getLog(DesignElementNode.class);
	IDesignElement elm = null;
	DesignElementNodeImpl() {
		
	}
	/**
	 * A non-null element must already sit under a root ancestor, or construction throws
	 * IllegalArgumentException; a null element is only logged and yields a dummy node.
	 */
	DesignElementNodeImpl(IDesignElement elm) {
		this.elm = elm;
		if (elm != null){
			if (elm.getRootAncestor() == null ) {
				throw new IllegalArgumentException("Element with out root ancestor " + elm);
			}
		} else {
			log.error("Unexpected null element");
		}		
	}
	public String toString() {
		
		if (elm != null){
			String name =  elm.getDisplayName();
			return name;
		} else {
			return "No active element";
		}		
	}
	
	/**
	 * @see com.ixnodor.transform.design.DesignElementNode#isReadOnly()
	 */
	public boolean isReadOnly() {
		return DesignElementNodeSimple.isReadOnly(this);
	}	
	/**
	 * @see com.ixnodor.transform.design.DesignElementNode#getRootAncestor()
	 */
	public IDesignElement getRootAncestor() {
		return DesignElementNodeSimple.getRootAncestor(this); 
	}
	/**
	 * @see com.ixnodor.transform.design.DesignElementNode#getRootAncestorNode()
	 */
	public DesignElementNode getRootAncestorNode() {
		return DesignElementNodeSimple.getRootAncestorNode(this);
	}

	/**
	 * @see com.ixnodor.transform.design.DesignElementNode#getChild(int)
	 */
	public DesignElementNode getChild(int index) {
		TreeNode child = getChildAt(index);
		// Assumes every child is a DesignElementNode; a child of any other type makes this cast
		// throw ClassCastException.
		return (DesignElementNode)child;
	}

	/**
	 * @see com.ixnodor.transform.design.DesignElementNode#getName()
	 */
	public String getName() {
		return elm != null ? elm.getName() : "";
	}

	public IDesignElement getDesignElement(){
		return this.elm;
	}
	
	boolean isDummyNode() {
		if (this.elm == null) return true;
		
		return false;
	}
	boolean shouldExpandOnDemand()
	{
		return (elm != null) ? elm.shouldExpandOnDemand() : false;
	}

    /**
     * Recurses depth-first before clearing its own element, so afterwards every
     * DesignElementNodeImpl in the subtree reports itself as a dummy node; the children are not
     * removed from the tree.
     */
    void destroy() {
        int cnt = getChildCount();
        for (int i = 0; i < cnt; i++) {
            TreeNode node = getChildAt(i);
            if (node instanceof DesignElementNodeImpl) {
                DesignElementNodeImpl num = (DesignElementNodeImpl)node;
                num.destroy();
            }
        }
        elm = null;
    }
	/**
	 * @see java.lang.Object#equals(Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj) return true;		

		if (!(obj instanceof DesignElementNode)) return false;
		DesignElementNode o = (DesignElementNode) obj;
		// Equality rests only on the wrapped element, so any two dummy nodes are equal, and
		// hashCode returns 0 for them to stay consistent.
		if (this.elm != null ? !this.elm.equals(o.getDesignElement()) : o.getDesignElement() != null) return false;

		return true;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return this.elm != null ? this.elm.hashCode() : 0;
	}
	public DesignElementNode getParentNode(){
		return ( DesignElementNode)this.getParent();
	}
	public boolean isLeaf(){
		// A GroupDesignElement never counts as a leaf, even while it has no children yet.
		if (getChildCount() == 0 && !(this.getDesignElement() instanceof GroupDesignElement))
			 return true;
		return false;
	}
	public static IDesignElement getDesignElement(DesignElementNode selectedNode ){
		IDesignElement  elm = null;
		if (selectedNode != null ){
			elm = selectedNode.getDesignElement();
		}
		return elm;
	}
}
