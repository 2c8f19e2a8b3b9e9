/*
 * Static helpers that turn DOM nodes into XPath text and answer tree questions for the selection
 * code. Plain paths use node names only, while absolute paths add 1-based positions among
 * same-named siblings, except for html and body. getRelativePath finds the common ancestor, then
 * emits ../ steps up from the source and named steps down to the destination, or a sibling axis
 * step where the two branches meet under one parent.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPathUtils {

    /**
     * Names matched without regard to case that appear without a position index in absolute paths.
     */
    static final Set singleNodeSet = new TreeSet(String.CASE_INSENSITIVE_ORDER);
    
    static{
        singleNodeSet.addAll(Arrays.asList(new String [] {"body", "html"}));
    }
    
	public XPathUtils(){
	}

	
	/**
	 * Example with useParent true and no positions, source /r/a and destination /r/b: the
	 * destination walk yields "b" and the source walk "../", giving "../b". A null source gives an
	 * absolute path such as "/r/b"; an empty result becomes ".".
	 */
	public static String getRelativePath(Node source, Node destination, boolean useNodePosition, boolean useParent) {
		Node commonAncestor = getCommonAncestor(source, destination);

		StringBuffer relativePath = new StringBuffer();

    	Node parent = destination;
    	
    	Node fieldSideSibling = null;
    	while (commonAncestor != parent && parent != null) {
        	String nodeName;
        	if (useNodePosition) {
        		nodeName = getNodeNameAbsolute(parent);
        	} else {
        		nodeName = getNodeName(parent);
        	}
        	if (relativePath.length() > 0) {
        		nodeName += "/"; 
        	}
        	
        	// With useParent false, the destination branch just below the common ancestor is
        	// remembered, so that the source side can reach it by a sibling axis.
        	if (!useParent && (parent.getParentNode() == commonAncestor) && (commonAncestor != source)) {
        		fieldSideSibling = parent;
        		break;
        	}
    		parent = parent.getParentNode();

        	relativePath.insert(0, nodeName);
        	
	        // Ends the climb at the document node, whose owner document is null, so the document
	        // never enters the path.
	        Document ownerDocument = parent != null ? parent.getOwnerDocument() : null;
			if (parent != null && (ownerDocument == null || ownerDocument == parent)) {
	        	break;
	    	}
    	} 
    	
    	parent = source;
    	StringBuffer relativeParentBuffer = new StringBuffer(); 
    	if (parent == null) {
    		relativeParentBuffer.append("/");
    	}
    	while (commonAncestor != parent && parent != null) {
    		String nodeName;
    		// In the example above without useParent, b follows a as its first b sibling, giving
    		// "following-sibling::b", or following-sibling::b[1] when positions are used.
    		if (!useParent && (parent.getParentNode() == commonAncestor) && (fieldSideSibling != null)) {
    			int position = getRelativeNodeSiblingPosition(parent, fieldSideSibling);
    			String positionStr = "[" + Math.abs(position) + "]";
    			if (!useNodePosition) {
    				positionStr = "";
    			}
    			if (position > 0) {
    				nodeName = "following-sibling::" + getNodeName(fieldSideSibling) + positionStr;
    			} else {
    				nodeName = "preceding-sibling::" + getNodeName(fieldSideSibling) + positionStr;
    			}
    			relativeParentBuffer.append(nodeName).append("/");
    			break;
    		}
        	relativeParentBuffer.append("../");
    		parent = parent.getParentNode();

    	}
    	
    	relativePath.insert(0, relativeParentBuffer.toString());
    	    	
    	String s = relativePath.toString();
    	if (s.endsWith("/")) {
    		s = s.substring(0, s.length() - 1);
    	}
    	if (s.length() == 0) {
    		s = ".";
    	}
        return s;
	}
	
	/**
	 * Nearest node reached by walking up from both inputs, possibly one of the inputs itself. Null
	 * when they share no tree or either is null. Cost grows with the product of the two depths.
	 */
	public static Node getCommonAncestor(Node df1, Node df2) {

    	Node d1 = df1;
    	while(d1 != null) {
        	Node d2 = df2;
        	while(d2 != null) {
        		if (d1 == d2)
        			return d1;
        		d2 = d2.getParentNode();
        	}
        	d1 = d1.getParentNode();
    	}
    	
 		return null;
	}
	
    public static String getNodeText(Node element) {
    	return getElementText(element);
    }
    
    /**
     * Retrieve text from an element
     */
    public static String getElementText(Node elm) {
        Node text;
		String nodeValue;

		text = elm.getFirstChild();
        nodeValue = null;
        while(text != null){
            if(text.getNodeType() == Node.TEXT_NODE){
            	String textValue = text.getNodeValue();
                if(nodeValue == null){
                	nodeValue = textValue;                	
                }else{
                	nodeValue += textValue;
                }
            }
            text = text.getNextSibling();
        }

        return nodeValue;
    }


    /**
     * For example "/r/b"; gives an empty string for null or a document node.
     */
    public static String getNodePath(Node node) {
        StringBuffer toRet = new StringBuffer();
        while(node != null && node.getNodeType() != Node.DOCUMENT_NODE) {
            String name = getNodeName(node);
            if (toRet.length() > 0) {
                toRet.insert(0, "/");
            }
            toRet.insert(0, name);
            node = node.getParentNode();

        }

        if(toRet.length() > 0)
            toRet.insert(0, "/");

        return toRet.toString();
    }
    
    /**
     * For example "/r[1]/b[2]" for the second b under r; resolveNode evaluates this string to find
     * the node again.
     */
    public static String getAbsoluteNodePath(Node node){
        StringBuffer toRet = new StringBuffer();
        
        while(node != null && node.getNodeType() != Node.DOCUMENT_NODE) {
            if (toRet.length() > 0) {
                toRet.insert(0, "/");
            }
            String name = getNodeNameAbsolute(node);
            toRet.insert(0, name);
            node = node.getParentNode();
        }

        if(toRet.length() > 0)
            toRet.insert(0, "/");
        
        return toRet.toString();
    }

	private static int getNodePosition(Node node){
		return getNodePosition(node.getParentNode(), node);
	}
	
	/**
	 * 0-based index among children with the same name, or -1 with no parent or when the node is
	 * not found. For children b, c, b, the second b gets 1.
	 */
	private static int getNodePosition(Node parentNode, Node node){
		int index = -1;
		
		if (node == null || parentNode == null)
			return -1;

		String nodeName = getNodeName(node);
		NodeList childNodes = parentNode.getChildNodes();

		for (int i = 0; i < childNodes.getLength(); i++) {

			Node item = childNodes.item(i);

			if (nodeName.equals(getNodeName(item))) {
				index++;
			}
			if (item == node) {
				return index;
			}

		}
		
		return -1;
	}

	/**
	 * Signed 1-based count among nodes named like sibling2: positive when it follows sibling1,
	 * negative when it precedes. For a, b, c, b, the second b relative to a gives 2. Throws when
	 * the parents differ.
	 */
	private static int getRelativeNodeSiblingPosition(Node sibling1, Node sibling2){
		if (sibling1.getParentNode() != sibling2.getParentNode()) {
			throw new IllegalArgumentException("The two nodes are not siblings");
		}
		String nodeName = getNodeName(sibling2);
		
		int count = 0;
		Node node = sibling1.getNextSibling();
		while (node != null) {
			if (node == sibling2) {
				return count + 1;
			}
			if (nodeName.equals(getNodeName(node))) {
				count++;
			}
			node = node.getNextSibling();
		}
		
		count = 0;
		node = sibling1.getPreviousSibling();
		while (node != null) {
			if (node == sibling2) {
				return -(count + 1);
			}
			if (nodeName.equals(getNodeName(node))) {
				count++;
			}
			node = node.getPreviousSibling();
		}
		return -1;
	}

	private static String getNodeNameAbsolute(Node node){
		String name = node.getNodeName();
		node.getLocalName();
		node.getNamespaceURI();
		
		int pos = getNodePosition(node);

		if(singleNodeSet.contains(name))
		    return name;

		return name + "[" + (pos + 1) +"]";
	}
	
	private static String getNodeName(Node node) {
		String name = node.getNodeName();
		node.getLocalName();
		node.getNamespaceURI();
		
		return name;
	}

	/**
	 * True when selection is element itself or one of its ancestors; false for a null element.
	 */
	public static boolean isAncestor(Node element, Node selection) {
	    while (element != null) {
	        if (element == selection)
	            return true;
	        element = element.getParentNode();
	    }
	    return false;
	}

	
}
