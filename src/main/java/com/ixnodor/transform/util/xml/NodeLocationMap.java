/*
 * Maps DOM nodes to their source LocationRange and answers which node covers a given line and
 * column. Keys are held weakly, so entries can go away once a node is no longer referenced
 * elsewhere. getNodeAt and getMatchingChildNode recurse into each other. A matching element is
 * checked first for a containing attribute, then for a containing descendant, and is returned
 * itself only if neither matches.
 */
package com.ixnodor.transform.util.xml;

import com.ixnodor.transform.util.LocationRange;

import java.util.Map;
import java.util.WeakHashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class NodeLocationMap {

	Map nodeLocationMap = new WeakHashMap();

	LocationRange getLocation(Node node) {
		return (LocationRange) nodeLocationMap.get(node);
	}
	void setLocation(Node node, LocationRange locationRange) {
		nodeLocationMap.put(node, locationRange);

	}
	/**
	 * Only document and element nodes are tested. Any other node type, a node with no stored range
	 * (which is logged), or a range that does not contain the point gives null. Children are tried
	 * in document order, so the first and deepest match wins.
	 */
	public Node getNodeAt(Node node, int line, int column) {
		Node toRet = null;
		switch (node.getNodeType())
		{
		case Node.DOCUMENT_NODE:
				case Node.ELEMENT_NODE:
					LocationRange locationRange = getLocation(node);
					if (locationRange == null) {
						System.out.println("Missing location for " + node.getNodeName()+":"+node.getNodeType());
					} else if (locationRange.contains(line, column)) {
						//get attributes
						NamedNodeMap attributes = node.getAttributes();
						for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
							Node attr = attributes.item(i);
							LocationRange attrLocationRange = getLocation(attr);
							if (attrLocationRange != null && attrLocationRange.contains(line, column)) {
								return attr;
							}
						}
						Node child = getMatchingChildNode(node, line, column);
						if ( child != null) {
							return child;
						}
						return node;
					}
					
				}
				return toRet;
		}

		private Node getMatchingChildNode(Node node, int line, int column) {
			NodeList nodes = node.getChildNodes();
			if ( nodes != null) {
				for ( int i=0;i< nodes.getLength(); i++) {
					Node childNode = nodes.item(i);
					Node match = getNodeAt(childNode,line, column);
					if (match != null) {
						return match;
					}
				}
			} else {
				return null;
			}
			return null;
		}
	
	
}
