package com.ixnodor.transform.util.xml;

import org.w3c.dom.Node;

/**
 * Paths that name one node by position, such as "/root[1]/item[3]", and their lookup.
 */
public class XPathUtils {

    /**
     * Every step carries the node's 1-based position among its same-named siblings. Gives "" for
     * null or the Document node.
     */
    public static String getAbsoluteNodePath(Node node) {
        StringBuffer toRet = new StringBuffer();
        while (node != null && node.getNodeType() != Node.DOCUMENT_NODE) {
            toRet.insert(0, "/" + node.getNodeName() + "[" + getPosition(node) + "]");
            node = node.getParentNode();
        }
        return toRet.toString();
    }

    /**
     * Follows a path made by getAbsoluteNodePath from root, whose own step comes first. Returns
     * null when a step is not found.
     */
    public static Node getChildNode(Node root, String path) {
        String[] steps = path.split("/");
        Node current = null;
        for (int i = 0; i < steps.length; i++) {
            if (steps[i].length() == 0) {
                continue;
            }
            String name = steps[i];
            int position = 1;
            int bracket = name.indexOf('[');
            if (bracket != -1) {
                position = Integer.parseInt(name.substring(bracket + 1, name.indexOf(']', bracket)));
                name = name.substring(0, bracket);
            }
            if (current == null) {
                if (!name.equals(root.getNodeName()) || position != getPosition(root)) {
                    return null;
                }
                current = root;
            } else {
                current = getChild(current, name, position);
                if (current == null) {
                    return null;
                }
            }
        }
        return current;
    }

    private static Node getChild(Node parent, String name, int position) {
        int count = 0;
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (name.equals(child.getNodeName()) && ++count == position) {
                return child;
            }
        }
        return null;
    }

    private static int getPosition(Node node) {
        int position = 1;
        for (Node sibling = node.getPreviousSibling(); sibling != null; sibling = sibling.getPreviousSibling()) {
            if (node.getNodeName().equals(sibling.getNodeName())) {
                position++;
            }
        }
        return position;
    }
}
