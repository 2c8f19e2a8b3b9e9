/*
 * Shows an XML DOM as a Swing tree and keeps the tree's selection in step with a
 * NodeSelectionManager that holds the selection state. Tree selection events are first resolved to
 * the nearest element and then forwarded to the manager. The manager is given this panel as its
 * DocumentViewer, and the selectNodeImpl, removeSelectionImpl and scrollToNodeImpl methods change
 * the tree; a flag in the listener ignores selection events raised while one is already being
 * handled. The nested DOMTreeModel lists a node's attributes as one grouped child, followed by its
 * non-blank child nodes. The cell renderer colours nodes recorded in an identity map of
 * highlights. Selection calls do nothing until setDOM installs a DOMTreeModel.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.DockableComponent;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.tree.AbstractTreeModel;
import com.ixnodor.transform.swing.tree.BaseTree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DOMPanel extends DialogPanel implements DockableComponent, DocumentViewer, FieldSelectionListener{
	/**
	 * ANCHOR and LOCATION are the type tags stored in NodeInfo. They choose the highlight colour
	 * and are shown in the tooltip text.
	 */
	public static final String ANCHOR = "Anchor";
	public static final String LOCATION = "Location";
	BaseTree baseTree = new BaseTree();
	/**
	 * The manager receives this panel so it can reach the tree-changing methods; the selection
	 * state is kept in the manager, not read back from the tree.
	 */
	NodeSelectionManager nodeSelectionManager = new NodeSelectionManager(this);
	private HTMLViewer htmlViewer;
	private FieldManager fieldManager;
	public DOMPanel(HTMLViewer htmlViewer, FieldManager fieldManager) {
		this.htmlViewer = htmlViewer;
		this.fieldManager = fieldManager;
		baseTree.setCellRenderer(new XMLTreeCellRenderer());
		setLayout(new BorderLayout());
		fieldManager.addFieldSelectionListener(this);
		add(new JScrollPane(baseTree), BorderLayout.CENTER);
		// A JTree shows the renderer's tooltips only once it is registered with the shared
		// ToolTipManager, so the highlight tooltips depend on this call.
		ToolTipManager toolTipManager = ToolTipManager.sharedInstance(); 
		toolTipManager.registerComponent(baseTree);
		baseTree.addTreeSelectionListener(new TreeSelectionListener() {
			// Set while an event is handled, so selection changes made in response that fire this
			// listener again are dropped. It is reset in finally so that an exception cannot leave
			// it stuck on.
			boolean changing = false;
			public void valueChanged(TreeSelectionEvent e) {
				if (changing ) {
					return;
				}
				changing = true;
				try {
					TreePath[] paths = e.getPaths();
					TreePath[] selectionPaths = baseTree.getSelectionPaths();
					// With zero or several paths selected, each path added or removed in this
					// event is applied on its own. With exactly one path selected, it is treated
					// as a fresh single selection. Example: ctrl-clicking a second row gives two
					// selection paths, so only that new row is added.
					if (selectionPaths == null || selectionPaths.length != 1) {
						for (int i = 0; i < paths.length; i++) {
							TreePath path = paths[i];
							Object treeNode = path.getLastPathComponent();
							// Rows that are not DOM nodes, such as the grouped Attributes row (a
							// NamedNodeMap), are skipped.
							if (treeNode == null || !(treeNode instanceof Node)) {
								continue;
							}
							// Selecting an attribute or text row adds or removes its enclosing
							// element, not the row's own node.
							if (e.isAddedPath(path)) {
								addSelectedNode(resolveToElement((Node)treeNode), false);
							} else {
								removeSelectedNode(resolveToElement((Node)treeNode));
							}
						}
					} else {
						Object treeNode = selectionPaths[0].getLastPathComponent();
						if (treeNode == null || !(treeNode instanceof Node)) {
							return;
						}
						nodeSelected(resolveToElement((Node)treeNode));
					}
				} finally {
					changing = false;
				}
			}

			
		});
		baseTree.addKeyListener(new KeyListener() {

			public void keyTyped(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				// Ctrl+W, checked on key release, moves the selection to the parent through the
				// manager.
				if (e.getKeyCode() == KeyEvent.VK_W    && e.isControlDown() ) {
					selectParent();
				}
			}
		});
		baseTree.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				
			}

			public void mouseReleased(MouseEvent e) {
				// A popup click on a row that is not yet selected selects that row first, so the
				// menu acts on the clicked node. Right-clicking a row inside a multi-selection
				// keeps the whole selection, and the menu then uses the first selected path.
				if (SwingUtils.isPopupTrigger(e)) {
					Point p = e.getPoint();
					int selRow = baseTree.getRowForLocation(p.x, p.y);
					if (selRow != -1) {
						TreePath path = baseTree.getPathForRow(selRow);
						if (!baseTree.isPathSelected(path)) {
							baseTree.setSelectionPath(path);
						}
					}
					Node node = getSelectedTreeNode();
					if (node == null) {
						return;
					}
					// A text row opens the menu for its parent element; attribute rows are passed
					// through unchanged.
					if (node.getNodeType() == Node.TEXT_NODE) {
						node = node.getParentNode();
					}
					onContextMenu(node, p);
				}
			}
		});
	}

	private void onContextMenu(Node node, Point point) {
		HTMLActionProvider htmlActionProvider = htmlViewer.getHtmlActionProvider();
		HTMLDocumentViewer.showContextMenu(htmlActionProvider, fieldManager, node, node, baseTree, point);
	}

	/**
	 * A DOM Attr has no parent node, so its owner element is taken first. The loop then climbs
	 * until it reaches an Element. Example: the text node inside <b>abc</b> resolves to <b>. A
	 * node with no element above it, such as the Document, resolves to null.
	 */
	private Node resolveToElement(Node treeNode) {
		if (treeNode.getNodeType() == Node.ATTRIBUTE_NODE) {
			treeNode = ((Attr)treeNode).getOwnerElement();
		}
		while(treeNode != null && !(treeNode instanceof Element)) {
			treeNode = treeNode.getParentNode();
		}
		return treeNode;
	}

	private void selectParent() {
		nodeSelectionManager.selectParent();		
	}

	public Node getSelectedNode() {
		return nodeSelectionManager.getSelectedNode();
		
	}

	private Node getSelectedTreeNode() {
		TreePath selectionPath = baseTree.getSelectionPath();
		if (selectionPath != null ) {
			Object selection = selectionPath.getLastPathComponent();
			if (selection instanceof Node) {
				return (Node) selection;
			}
		}
		return null;
		
	}


	void addNodeSelectionListener(NodeSelectionListener nodeSelectionListener) {
		nodeSelectionManager.addNodeSelectionListener(nodeSelectionListener);
	}

	public void removeSelectionImpl(Node node) {
		// Paths are built from DOM nodes, so they only match rows when the tree holds a
		// DOMTreeModel. With the placeholder model these calls are no-ops.
		if (!isTreePopulated()) {
			return;
		}
		TreePath treePath = getTreePath(node);
		baseTree.removeSelectionPath(treePath);
		
	}
	private Document document;

	public Document getDocument() {
		return this.document;
	}

	public void selectNodeImpl(Node node) {
		if (!isTreePopulated()) {
			return;
		}
		TreePath treePath = getTreePath(node);
		// Adding the path only when it is absent avoids firing a selection event for a row that is
		// already selected.
		if (!baseTree.getSelectionModel().isPathSelected(treePath)) {
			baseTree.addSelectionPath(treePath);
		}
		
	}

	public void scrollToNodeImpl(Node node) {
		if (!isTreePopulated()) {
			return;
		}
		TreePath treePath = getTreePath(node);
		baseTree.scrollPathToVisible(treePath);
	}
	
	boolean isTreePopulated() {
		if (baseTree.getModel() instanceof DOMTreeModel) {
			return true;
		}
		return false;
	}

	private static TreePath getTreePath(Node node) {
    	Object[] pathArray = getPathArray(node);
    	TreePath path = new TreePath(pathArray);
    	return path;
	}
    
    /**
     * Walks parents up to, but not including, the Document node, then reverses the list, so the
     * path starts at the document element. That is the same root setDOM(Document) gives the tree.
     * Example: for b in <root><a><b/></a></root> the result is [root, a, b].
     */
    static Object[] getPathArray(Node child) {
    	List paths = new ArrayList();
    	for (;child != null && child.getNodeType() != Node.DOCUMENT_NODE;) {
    		paths.add(child);
    		child = child.getParentNode();
		}
    	Collections.reverse(paths);
    	Object[] pathArray = paths.toArray();
		return pathArray;
    }
    
	/**
	 * A null document installs a placeholder model whose root is an empty-string tree node. That
	 * makes isTreePopulated false, so later selection calls are ignored.
	 */
	public void setDOM(Document document) {
		this.document = document;
		if (document != null) {
			DOMTreeModel domTreeModel = new DOMTreeModel(document.getDocumentElement());
			baseTree.setModel(domTreeModel);
		} else {
			baseTree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode("")));
		}
		baseTree.setShowsRootHandles(true);
		
	}

	/**
	 * This overload shows an arbitrary subtree and leaves the document field as it was, so
	 * getDocument still returns the previous value.
	 */
	public void setDOM(Node root) {
		DOMTreeModel domTreeModel = new DOMTreeModel(root);
		baseTree.setModel(domTreeModel);
		baseTree.setShowsRootHandles(true);
	}
	
	/**
	 * Always true; the panel has nothing to validate or commit.
	 */
	public boolean save() {
		return true;
	}

	public boolean checkValid() throws IllegalStateException {
		return true;
	}

	public Component getPrimaryComponent() {
		return baseTree;
	}

	/**
	 * The public selection entry points below all delegate to the manager, which in turn drives
	 * the *Impl methods.
	 */
	public void selectNode(Node node, boolean onMouse) {
		nodeSelectionManager.selectNode(node, onMouse);
		
	}

	public void selectNodes(NodeList nodes, boolean onMouse) {
		nodeSelectionManager.selectNodes(nodes, onMouse);
		
	}

	private void nodeSelected(Node treeNode) {
		nodeSelectionManager.nodeSelected(treeNode);
	}

	public void addSelectedNode(Node node, boolean onMouse) {
		nodeSelectionManager.addSelectedNode(node, onMouse);
	}

	public void removeSelectedNode(Node node) {
		nodeSelectionManager.removeSelectedNode(node);
	}

	/**
	 * Reads the live DOM on every call and keeps no cache. Each getChildCount, getChild and
	 * getIndexOfChild call rebuilds the child list, so its cost grows with the number of children.
	 */
	class DOMTreeModel extends AbstractTreeModel {
		private Node root;
		
		DOMTreeModel(Node root) {
			this.root = root;
		}
		public Object getRoot() {
			return root;
		}
		
		/**
		 * The order is the attribute map first (only if non-empty), then child nodes, leaving out
		 * text that is entirely whitespace. Example: <p id="x">\n <b/>\n</p> gives [attributes of
		 * p, <b>], so child indices shift by one whenever attributes exist.
		 */
		private List prepareChildList(Node parent) {
			List toRet = new ArrayList();
			NamedNodeMap attributes = parent.getAttributes();
			int attributesLength = attributes == null ? 0 : attributes.getLength();
			if (attributesLength > 0) {
				toRet.add(attributes);
			}
			NodeList childNodes = parent.getChildNodes();
			int length = childNodes == null ? 0 : childNodes.getLength();
			for (int i = 0; i < length; i++) {
				Node item = childNodes.item(i);
				short nodeType = item.getNodeType();
				if(nodeType == Node.TEXT_NODE)
				{
					String nodeValue = item.getNodeValue();
					if (isWhitespace(nodeValue)) {
						continue;
					}
				}
				toRet.add(item);
			}
			return toRet;
		}
		
		/**
		 * An empty string counts as whitespace, so empty text nodes are hidden as well.
		 */
		private boolean isWhitespace(String nodeValue) {
			for (int i = 0; i < nodeValue.length(); i++) {
				if (!Character.isWhitespace(nodeValue.charAt(i))) {
					return false;
				}
			}
			return true;
		}
		
		public int getChildCount(Object parent) {
			// Attr is tested before Node because an Attr is also a Node. This keeps attribute rows
			// as leaves and stops their value children from appearing in the tree.
			if (parent instanceof Attr) {
				return 0;
			}
			if (parent instanceof Node) {
				List children = prepareChildList((Node) parent);
				return children.size();
			}
			if (parent instanceof NamedNodeMap) {
				return ((NamedNodeMap)parent).getLength();
			}
			return 0;
		}
	
	
	
		/**
		 * Derived from the child count, so an element that holds only whitespace text shows as a
		 * leaf.
		 */
		public boolean isLeaf(Object obj) {
			if (getChildCount(obj) == 0) {
				return true;
			}
			return false;
			
		}
	
	
		public Object getChild(Object parent, int index) {
			if (parent instanceof Node) {
				List children = prepareChildList((Node)parent);
				// The index must come from the same ordering as prepareChildList; an index outside
				// that list throws IndexOutOfBoundsException.
				return children.get(index);
			}
			if (parent instanceof NamedNodeMap) {
				NamedNodeMap namedNodeMap = (NamedNodeMap)parent;
				return namedNodeMap.item(index);
			}
			return null;
		}
	
	
		public int getIndexOfChild(Object parent, Object child) {
			if (parent instanceof Node) {
				List children = prepareChildList((Node)parent);
				return children.indexOf(child);
			}
			if (parent instanceof NamedNodeMap) {
				NamedNodeMap namedNodeMap = (NamedNodeMap)parent;
				for (int i = 0; i < namedNodeMap.getLength(); i++) {
					// Compares by reference, and returns -1 when the child is not in the map.
					if (namedNodeMap.item(i) == child) {
						return i;
					}
				}
				return -1;
			}
			return -1;
		}
	}
    
	/**
	 * Keyed by object identity, holding one NodeInfo per node; a later highlight on the same node
	 * replaces the earlier one.
	 */
	Map highlights = new IdentityHashMap();
	void addHighlight(Node node, NodeInfo info) {
		highlights.put(node, info);
	}
	/**
	 * Clears every highlight, whichever field is passed, then repaints so the rows lose their
	 * colours.
	 */
	public void clearField(FieldInfo fieldInfo) {
		highlights.clear();
		repaint();
	}

	/**
	 * Records the node as an anchor of the field, scrolls the tree to it and repaints so the
	 * renderer picks up the colour.
	 */
	public void htmlSetAsAnchor(Node node, FieldInfo fieldInfo, boolean scroll) {
		addHighlight(node, new NodeInfo(fieldInfo, ANCHOR));
		scrollToNodeImpl(node);
		repaint();
	}
	
	/**
	 * Pairs a field with a type tag. The colour comes from the HTMLTextViewer constants, and any
	 * tag other than ANCHOR or LOCATION yields null.
	 */
	static class NodeInfo {
		FieldInfo fieldInfo;
		String type;
		NodeInfo(FieldInfo fieldInfo, String type) {
			this.fieldInfo = fieldInfo;
			this.type = type;
		}
		Color getColor() {
			if (ANCHOR.equals(type)) {
				return HTMLTextViewer.ANCHOR_COLOR;
			}
			if (LOCATION.equals(type)) {
				return HTMLTextViewer.LOCATION_COLOR;
			}
			return null;
		}
		public String getToolTipText() {
			return fieldInfo.getFieldName()+" - " + type;
		}
	}

	/**
	 * Marks the node as the field's location; the tree scrolls to it only when initial is true.
	 */
	public void htmlSetAsField(Node node, FieldInfo fieldInfo, boolean initial) {
		addHighlight(node, new NodeInfo(fieldInfo, LOCATION));
		if (initial) {
			scrollToNodeImpl(node);
		}
		repaint();
		
	}

	/**
	 * Rows that are not nodes, such as the attribute group, pass null here and get no highlight.
	 */
	private NodeInfo getNodeHighlight(Node node) {
		if (node != null) {
			NodeInfo nodeInfo = (NodeInfo)highlights.get(node);
			return nodeInfo;
		}
		return null;
	}
	
	/**
	 * The icons are loaded once for each renderer instance. The constructor clears the default
	 * open, closed and leaf icons, so only the icon chosen for the node type is drawn.
	 */
	public class XMLTreeCellRenderer extends DefaultTreeCellRenderer {
        Icon elementIcon = ImageUtils.getImage("/images/xmlelement.gif", this);
        Icon attribIcon = ImageUtils.getImage("/images/attribute.gif", this);
        Icon textIcon = ImageUtils.getImage("/images/pcdata.gif", this);
        Icon attributesIcon = ImageUtils.getImage("/images/choicemodel.gif", this);
        
        public XMLTreeCellRenderer() {
            setOpenIcon(null);
            setClosedIcon(null);
            setLeafIcon(null);
        }
        /**
         * Captured before any highlight changes it. One renderer paints every row, so both
         * branches below must reset the colour and tooltip, or a highlighted row's settings would
         * carry over to the next row.
         */
        private Color defaultBackColor = getBackgroundNonSelectionColor();
    	private Border simpleBorder = new LineBorder(Color.DARK_GRAY);
		public Component getTreeCellRendererComponent(JTree tree,
				Object value, boolean sel, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
            // The superclass call sets up selection and focus state first; text and icon are then
            // replaced per node type.
            Component treeCellRendererComponent = super.getTreeCellRendererComponent(tree, value, sel, expanded,
                    leaf, row, hasFocus);
            Icon icon = null;
            String textValue = "";
            Node node = null;
            if (value instanceof NamedNodeMap) {
                textValue = "Attributes";
                icon = attributesIcon;
            } else if (value instanceof Node) {
            	node = (Node)value;
                switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    icon = elementIcon;
                    textValue = node.getNodeName();
                    break;
                case Node.TEXT_NODE:
                    icon = textIcon;
                    textValue = node.getNodeValue();
                    break;
                case Node.ATTRIBUTE_NODE:
                    icon = attribIcon;
                    // An attribute is rendered as name="value", for example id="x". Comment and
                    // doctype rows keep a null icon.
                    textValue = node.getNodeName() + "=" + "\"" + node.getNodeValue() + "\"";
                    break;
                case Node.COMMENT_NODE:
                    textValue = "<!--" + node.getNodeValue() + "-->";
                    break;
                case Node.DOCUMENT_TYPE_NODE:
                    DocumentType dtype = (DocumentType) node;
                    textValue = "<!DOCTYPE " + dtype.getName() + '>';
                    break;
                default:
                    textValue = node.getNodeName();
                    break;
                }
            }
            NodeInfo nodeInfo = getNodeHighlight(node);
            if (nodeInfo != null) {
            	setBackgroundNonSelectionColor(nodeInfo.getColor());
            	setToolTipText(nodeInfo.getToolTipText());
            } else {
            	setBackgroundNonSelectionColor(defaultBackColor);
            	setToolTipText(null);
            }
            setIcon(icon);
            setText(textValue);
            return treeCellRendererComponent;
		}

    }
	

}
