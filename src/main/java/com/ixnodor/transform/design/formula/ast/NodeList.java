package com.ixnodor.transform.design.formula.ast;

import java.util.ArrayList;
import java.util.List;

/**
 * List of Nodes. This would appear like a node to the parser, but actually 
 * it is not.  
 *
 *
 */
public class NodeList extends Node {

    /**
     * Keeps insertion order. getNodes returns this list itself, so changes made through it alter
     * the NodeList.
     */
    List nodes = new ArrayList();
    
    public NodeList(Node node){
        nodes.add(node);
    }

    /**
     * Adds a new Node to the top of the list
     */
    public void addFirst(Node node) {
        nodes.add(0, node);
    }
    
    /**
     * Adds a new Node to the end of the list
     */
    public void add(Node node) {
        nodes.add(node);
    }
    
    public List getNodes(){
        return nodes;
    }
    
}
