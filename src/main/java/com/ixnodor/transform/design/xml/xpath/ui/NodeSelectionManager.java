/*
 * Keeps the selection of DOM nodes shown in a DocumentViewer: a primary node plus an ordered list
 * of all selected nodes. Each change goes through the viewer's selectNodeImpl, removeSelectionImpl
 * and scrollToNodeImpl hooks so the display follows the model. Nodes from another document are
 * first mapped into the viewer's current document by their absolute indexed path. selectNode and
 * selectNodes change state silently, while nodeSelected, addSelectedNode and removeSelectedNode
 * also notify the registered listeners.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeSelectionManager {

	private Node selectedNode;
	/**
	 * Returned as is by getSelectedNodes, so callers see later changes to the selection.
	 */
	private SimpleNodeList selectedNodes = new SimpleNodeList();
	List nodeSelectionListeners = new ArrayList();
	DocumentViewer documentViewer;
	
	public NodeSelectionManager(DocumentViewer documentViewer) {
		this.documentViewer = documentViewer;
	}
	
    public void addNodeSelectionListener(NodeSelectionListener nodeSelectionListener){
        this.nodeSelectionListeners.add(nodeSelectionListener);
    }

    protected void fireNodeSelected(Node node){
        for(int i = 0; i < nodeSelectionListeners.size(); i++){
        	NodeSelectionListener nodeSelectionListener = (NodeSelectionListener)nodeSelectionListeners.get(i);
            nodeSelectionListener.nodeSelected(node);
        }
    }

    protected void fireNodeAdded(Node node){
        for(int i = 0; i < nodeSelectionListeners.size(); i++){
        	NodeSelectionListener nodeSelectionListener = (NodeSelectionListener)nodeSelectionListeners.get(i);
            nodeSelectionListener.nodeAdded(node);
        }
    }

    protected void fireNodeRemoved(Node node){
        for(int i = 0; i < nodeSelectionListeners.size(); i++){
        	NodeSelectionListener nodeSelectionListener = (NodeSelectionListener)nodeSelectionListeners.get(i);
            nodeSelectionListener.nodeRemoved(node);
        }
    }

    public Node getSelectedNode(){
    	return selectedNode;
    }

    public NodeList getSelectedNodes(){
    	return selectedNodes;
    }

    /**
     * Makes the first node of the result the sole selection. No document, no match or an invalid
     * expression leaves the selection unchanged; an invalid expression only prints its stack
     * trace.
     */
    public void select(String path, boolean scroll){
		Document document = documentViewer.getDocument();
	    if(document != null){
			try {
				XPath xpath = XPathFactory.newInstance().newXPath();
				NodeList nodeList = (NodeList)xpath.evaluate(path, document, XPathConstants.NODESET);
				if(nodeList.getLength() > 0) {
					Node item = nodeList.item(0);
		    	    this.selectNode(item, scroll);
				}
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
	    }
    	
    }
    
    /**
     * Returns true only when the node became primary because nothing was selected, which fires
     * nodeSelected; otherwise nodeAdded fires. A node that is already selected returns false with
     * no viewer call and no event.
     */
    public boolean addSelectedNode(Node node, boolean scroll){
    	if(selectedNodes.contains(node))
    		return false;
    	
    	boolean primarySelection = false;

    	documentViewer.selectNodeImpl(node);

    	// Checked again after the viewer call: if the node is in the list by then, nothing more is
    	// added or fired.
    	if(selectedNodes.contains(node))
    		return false;
    	
    	if(selectedNode == null){
    		selectedNode = node;
    		primarySelection = true;
    	}

        selectedNodes.add(node);

    	if(scroll){
    		documentViewer.scrollToNodeImpl(node);
    	}
    	
    	if(primarySelection){
    		fireNodeSelected(node);
    	} else {
    		fireNodeAdded(node);
    	}
    	
    	return primarySelection;
    }

    /**
     * If the removed node was primary, the first remaining node takes its place, or null when none
     * remain. nodeRemoved fires either way, unless the node is gone after the viewer call.
     */
    public void removeSelectedNode(Node node){
    	if(!selectedNodes.contains(node))
    		return;
    	
    	documentViewer.removeSelectionImpl(node);
    	
    	if(!selectedNodes.contains(node))
    		return;

    	selectedNodes.remove(node);

    	if(selectedNode == node){
	    	selectedNode = null;
	    	if(selectedNodes.size() > 0){
	    		selectedNode = selectedNodes.item(0);
	    	}
    	}
    	
    	fireNodeRemoved(node);
    }

    public final void selectNode(Node node, boolean scroll){
     	node = resolveNode(node);
     	
        if(node == null)
            return;

        // Already the sole selection, so clearing and redrawing it is skipped.
        if(node == selectedNode && selectedNodes.size() == 1)
            return;
        
        clearSelection();

        documentViewer.selectNodeImpl(node);
        
        if(scroll){
        	documentViewer.scrollToNodeImpl(node);
        }
        
        // clearSelection left selectedNode null, so this holds only if selectNodeImpl set it to
        // this node. Returning here keeps the node from being listed twice.
        if(node == selectedNode)
            return;
        
        selectedNode = node;
        selectedNodes.add(selectedNode);
    }
    
    /**
     * Returns the node unchanged when it belongs to the viewer's document or the viewer has no
     * document. Otherwise its absolute path, such as /root[1]/item[2], is evaluated in the
     * viewer's document and the first match is returned. Null comes back when nothing matches or
     * evaluation fails, and callers then skip the node.
     */
    private Node resolveNode(Node node) {
        if (node != null && node.getOwnerDocument() != documentViewer.getDocument()) {
        	Node newNode = null;
        	String absoluteNodePath = XPathUtils.getAbsoluteNodePath(node);
    		Document document = documentViewer.getDocument();
    	    if (document != null) {
    			try {
    				XPath xpath = XPathFactory.newInstance().newXPath();
    				NodeList nodeList = (NodeList)xpath.evaluate(
    						absoluteNodePath, document, XPathConstants.NODESET);
    				if (nodeList.getLength() > 0) {
    					newNode = nodeList.item(0);
    				}
    			} catch (XPathExpressionException e) {
    				e.printStackTrace();
    			}
    		    return newNode;
    	    }
        }
    	return node;
    }

    /**
     * The first input node that resolves becomes primary and is the only one scrolled to; nodes
     * that do not resolve are skipped.
     */
    public final void selectNodes(NodeList nodes, boolean scroll){
    	clearSelection();
    	
    	for(int i = 0; i < nodes.getLength(); i++){
    		Node node = nodes.item(i);
	     	node = resolveNode(node);
	     	if (node != null){
	
		        if(selectedNode == null){
		            selectedNode = node;
		        }
                selectedNodes.add(node);
	
		        documentViewer.selectNodeImpl(node);
	     	}
    	}
    	
        if(scroll && selectedNode != null){
        	documentViewer.scrollToNodeImpl(selectedNode);
        }
    }
    
    public void clearSelection(){
    	// Iterates over a copy so that changes to selectedNodes during the viewer calls cannot
    	// disturb the loop.
    	SimpleNodeList nodesCopy = new SimpleNodeList(selectedNodes);
    	for(int i = 0; i < nodesCopy.size(); i++){
    		Node node = nodesCopy.item(i);
    		this.documentViewer.removeSelectionImpl(node);
    	}
    	emptySelection();
    }

    public void emptySelection(){
    	selectedNodes.clear();
    	selectedNode = null;
    }
    
    /**
     * Keeps the selection when the clicked node is the primary node or lies inside it. Otherwise,
     * and always when nothing is selected, the clicked node becomes the sole selection. Returns
     * the node that the action should use.
     */
    public Node fixSelectionOnRightClick(Node clickedNode){
    	Node selection = selectedNode;
    	if(!XPathUtils.isAncestor(clickedNode, selection)) {
    	    selection = clickedNode;
    	    this.selectNode(selection, false);
    	}
    	return selection;
    }
    
    /**
     * Unlike selectNode, this fires nodeSelected, even when the node was already the sole
     * selection.
     */
    public void nodeSelected(Node element) {
        selectNode(element, false);
        fireNodeSelected(element);
    }
    
    public void toggleNodeSelected(Node node) {
    	if(selectedNodes.contains(node)) {
    		removeSelectedNode(node);
    	}
    	else {
    		addSelectedNode(node, false);
    	}
    }

    /**
     * Does nothing at the top element, because its parent is the document node.
     */
    public void selectParent(){
        if(selectedNode != null){
            Node parentNode = selectedNode.getParentNode();
            if(parentNode != null && parentNode.getNodeType() != Node.DOCUMENT_NODE)
                nodeSelected(parentNode);
        }
    }

    /**
     * ArrayList that also serves as a DOM NodeList, so the selection can be handed out directly;
     * contains and remove compare with equals.
     */
    public static class SimpleNodeList extends ArrayList implements NodeList {

    	public SimpleNodeList(){
    	}
    	
    	public SimpleNodeList(SimpleNodeList simpleNodeList){
    		this.addAll((Collection)simpleNodeList);
    	}
    	
		public void clear(){
    		super.clear();
    	}
    	
    	/**
    	 * Taking a Node makes this remove by object rather than by index.
    	 */
    	public void remove(Node elm){
    		super.remove(elm);
    	}

    	public void add(Node elm){
    		super.add(elm);
    	}

		public Node item(int index) {
			return (Node)super.get(index);
		}

		public int getLength() {
			return super.size();
		}

		public void addAll(NodeList nodes) {
			for(int i = 0; i < nodes.getLength(); i++){
				this.add(nodes.item(i));
			}
		}
    }

}
