package com.ixnodor.transform.swing.xmlviewer;

import com.ixnodor.transform.swing.treetable.TreeTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An XML element as a tree table: the children of an element are its attributes, then its child
 * elements and the text, CDATA and comment nodes that hold more than white space. The column
 * after the tree holds the value: an attribute's value, a text node's text, or the text of an
 * element whose only content is text.
 */
public class XMLTreeTableModel implements TreeTableModel {

	private static final String[] COLUMN_NAMES = { "Value" };

	private final Node root;
	private final EventListenerList listenerList = new EventListenerList();

	/** A model of an empty document: its root is an element named "empty". */
	public XMLTreeTableModel() {
		this(createEmptyRoot());
	}

	private static Node createEmptyRoot() {
		try {
			org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			doc.appendChild(doc.createElement("empty"));
			return doc.getDocumentElement();
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	public XMLTreeTableModel(Node root) {
		this.root = root;
	}

	public Object getRoot() {
		return root;
	}

	private List children(Object parent) {
		List children = new ArrayList();
		Node node = (Node) parent;
		if (node.getNodeType() != Node.ELEMENT_NODE) {
			return children;
		}
		NamedNodeMap attributes = node.getAttributes();
		for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
			children.add(attributes.item(i));
		}
		if (isTextOnly(node)) {
			return children;
		}
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node child = nodes.item(i);
			switch (child.getNodeType()) {
			case Node.ELEMENT_NODE:
				children.add(child);
				break;
			case Node.TEXT_NODE:
			case Node.CDATA_SECTION_NODE:
			case Node.COMMENT_NODE:
				if (child.getNodeValue().trim().length() > 0) {
					children.add(child);
				}
				break;
			default:
				break;
			}
		}
		return children;
	}

	/**
	 * @return true for an element with text but no child elements or comments.
	 */
	static boolean isTextOnly(Node node) {
		NodeList nodes = node.getChildNodes();
		boolean text = false;
		for (int i = 0; i < nodes.getLength(); i++) {
			short type = nodes.item(i).getNodeType();
			if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
				text = true;
			} else if (type == Node.ELEMENT_NODE || type == Node.COMMENT_NODE) {
				return false;
			}
		}
		return text;
	}

	public Object getChild(Object parent, int index) {
		return children(parent).get(index);
	}

	public int getChildCount(Object parent) {
		return children(parent).size();
	}

	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	public int getIndexOfChild(Object parent, Object child) {
		if (parent == null || child == null) {
			return -1;
		}
		return children(parent).indexOf(child);
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
		setValueAt(newValue, path.getLastPathComponent(), 0);
	}

	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	public String getColumnName(int columnIndex) {
		return COLUMN_NAMES[columnIndex];
	}

	public Class getColumnClass(int columnIndex) {
		return String.class;
	}

	public Object getValueAt(Object node, int columnIndex) {
		Node n = (Node) node;
		switch (n.getNodeType()) {
		case Node.ATTRIBUTE_NODE:
			return ((Attr) n).getValue();
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
		case Node.COMMENT_NODE:
			return n.getNodeValue().trim();
		case Node.ELEMENT_NODE:
			return isTextOnly(n) ? n.getTextContent() : null;
		default:
			return null;
		}
	}

	/** Values can be edited where there is one: attributes, text and text-only elements. */
	public boolean isCellEditable(Object node, int columnIndex) {
		Node n = (Node) node;
		return n.getNodeType() != Node.ELEMENT_NODE || isTextOnly(n);
	}

	public void setValueAt(Object aValue, Object node, int columnIndex) {
		Node n = (Node) node;
		String value = aValue == null ? "" : aValue.toString();
		if (n.getNodeType() == Node.ELEMENT_NODE) {
			n.setTextContent(value);
		} else {
			n.setNodeValue(value);
		}
		fireTreeNodesChanged(node);
	}

	private void fireTreeNodesChanged(Object node) {
		Object[] listeners = listenerList.getListenerList();
		TreeModelEvent event = new TreeModelEvent(this, new Object[] { node });
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TreeModelListener.class) {
				((TreeModelListener) listeners[i + 1]).treeNodesChanged(event);
			}
		}
	}

	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);
	}
}
