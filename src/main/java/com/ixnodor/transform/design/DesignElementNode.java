package com.ixnodor.transform.design;

/**
 * Represents a node in the design tree.
 *
 */
public interface DesignElementNode {

    /**
     * Get the visual name of the node
     */
    public String getName();
    
    /**
     * Get the underlying IDesignElement object that this node represents
     */
    public IDesignElement getDesignElement();
    
    /**
     * Get the parent node of this node
     */
    public DesignElementNode getParentNode();
    
    /**
     * Whether this node is Read-Only.
     * If this node is Read-Only, then all its children are also Read-Only
     */
    public boolean isReadOnly();
    
    /**
     * Return the root ancestor object that contains this node
     */
    public IDesignElement getRootAncestor();
    
    /**
     * Return the root ancestor node that contains this node
     */
    public DesignElementNode getRootAncestorNode();
    
    /*
     * Navigation methods
     */
    public int getChildCount();
    /**
     * Children are read by index, from getChild(0) up to one below getChildCount().
     */
    public DesignElementNode getChild(int index);
}
