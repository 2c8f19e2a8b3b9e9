/*
 * Shows an XML DOM tree in a tree-table and keeps the user's expanded nodes across reloads.
 * setText parses the string, swaps in a new model through setRoot, and then re-expands nodes
 * recorded as absolute path strings by saveExpandedPaths. clear swaps in a placeholder document
 * but records the expansion first, so a later setText can restore it. previousExpandedPaths
 * carries that expansion state between these calls.
 */
package com.ixnodor.transform.swing.xmlviewer;

import com.ixnodor.transform.swing.PopupMenuAction;
import com.ixnodor.transform.swing.table.TableSupport;
import com.ixnodor.transform.util.xml.DOMUtil;
import com.ixnodor.transform.util.xml.XPathUtils;

import java.awt.BorderLayout;
import java.io.FileInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XMLTreePanel extends JPanel
{
	XMLTreeTableModel xmlTreeTableModel = new XMLTreeTableModel();
	BaseTreeTable table;
	String text;
	private boolean editable;//By default readonly
	/**
	 * Fallback list of path strings, used when the tree currently has nothing expanded.
	 */
	private List previousExpandedPaths = new ArrayList();

	public XMLTreePanel()
	{
		setLayout(new BorderLayout());
		table = new BaseTreeTable(xmlTreeTableModel);
		TableSupport.setDefaultRowHeight(table);
		table.setRowResizable(false);
		table.getTree().setCellRenderer(new XMLTreeCellRenderer());
		table.enableContextMenuSupport();
		add(table.getScrollPane());
	}

	/**
	 * Converts each expanded node under the root to a path string from
	 * XPathUtils.getAbsoluteNodePath. The null check covers getExpandedDescendants returning null
	 * when the root itself is collapsed.
	 */
	public List saveExpandedPaths()
	{
		List paths = new ArrayList();
		JTree tree = table.getTree();
		Node root = getRoot();
		TreePath rootPath = new TreePath(new Object[] { root });
		Enumeration expandedPathEnum = tree.getExpandedDescendants(rootPath);
		while (expandedPathEnum != null && expandedPathEnum.hasMoreElements())
		{
			TreePath expandedPath = (TreePath) expandedPathEnum.nextElement();
			if (tree.isExpanded(expandedPath))
			{
				Node nd = (Node) expandedPath.getLastPathComponent();
				paths.add(XPathUtils.getAbsoluteNodePath(nd));
			}
		}
		return paths;
	}

	/**
	 * JTree.expandPath needs the full chain of nodes, so each saved string is resolved against the
	 * current root and rebuilt into a root-first TreePath.
	 */
	public void expandedPaths(List paths)
	{
		JTree tree = table.getTree();
		Node root = getRoot();
		for (int i = 0; i < paths.size(); i++)
		{
			String path = (String) paths.get(i);
			Node child = XPathUtils.getChildNode(root, path);
			Node[] nodeTree = getNodeTree(child);
			tree.expandPath(new TreePath(nodeTree));
		}
	}

	/**
	 * Walks parents upward and stops before the Document node, so for a node c inside b inside a,
	 * the result is [a, b, c]. A null child gives an empty array.
	 */
	private Node[] getNodeTree(Node child)
	{
		List nodes = new ArrayList();
		while (child != null && child.getNodeType() != Node.DOCUMENT_NODE)
		{
			nodes.add(0, child);
			child = child.getParentNode();
		}
		return (Node[]) nodes.toArray(new Node[nodes.size()]);
	}

	public void setText(String text)
	{
		try
		{
			this.text = text;
			// Expansion must be captured before setRoot replaces the model, because the old nodes
			// are unreachable afterwards.
			List expandedPaths = getExpandedPaths();
			Document document = DOMUtil.createDocument(new InputSource(new StringReader(text)));
			setRoot(document.getDocumentElement());
			expandedPaths(expandedPaths);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * After clear the placeholder tree shows nothing expanded, so the previously saved list is
	 * reused. Whatever is returned becomes the new fallback, letting the expansion survive an
	 * empty intermediate state.
	 */
	private List getExpandedPaths()
	{
		List expandedPaths = saveExpandedPaths();
		if (expandedPaths.size() == 0)
			expandedPaths = previousExpandedPaths;
		previousExpandedPaths = expandedPaths;
		return expandedPaths;
	}

	public String getText()
	{
		return text;
	}

	public void setRoot(Node node)
	{
		// The panel is emptied and the same table's scroll pane is added back once the model is
		// replaced.
		removeAll();
		xmlTreeTableModel = new XMLTreeTableModel(node);
		table.setTreeTableModel(xmlTreeTableModel);
		add(table.getScrollPane());
	}

	public Node getRoot()
	{
		return (Node) xmlTreeTableModel.getRoot();
	}
	public XMLTreeTableModel getXmlTreeTableModel()
	{
		return xmlTreeTableModel;
	}
	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	public boolean isEditable()
	{
		return editable;
	}

	public void clear()
	{
		try 
		{
			// The expansion is saved before the placeholder replaces the tree, so the next setText
			// restores it through getExpandedPaths.
			previousExpandedPaths = saveExpandedPaths();
			Document document = DOMUtil.createDocument(new InputSource(new StringReader("<empty/>")));
			setRoot(document.getDocumentElement());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Demo window that loads the file named by the first argument, or a fixed default path when
	 * none is given.
	 */
	public static void main(String[] args) throws Exception
	{
		JFrame frame = new JFrame();
		frame.setSize(600, 500);
		XMLTreePanel xmlTreePanel = new XMLTreePanel();

		frame.add(xmlTreePanel);

		Document document =
			DOMUtil.createDocument(
				new InputSource(
					new FileInputStream(args.length > 0 ? args[0] : "D:\\Projects\\Sample\\Demo\\samples\\CGIISO\\CustomerCreditTransferInitiation_V03\\valid\\Pain001_decoded_content_corrected.xml")));
		xmlTreePanel.setRoot(document.getDocumentElement());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);

	}

	public void addContextAction(PopupMenuAction modeAction)
	{
		table.addContextMenuAction(modeAction);
		
	}
}
