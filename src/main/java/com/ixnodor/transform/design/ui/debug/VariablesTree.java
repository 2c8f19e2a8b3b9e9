/*
 * Shows the variables of a debugger stack frame as a Swing tree, with a right-click menu that
 * copies a variable's name, dotted path or value text to the system clipboard.
 * populateVariablesFromStack asks the Debugger for the frame's variables and local variables and
 * turns each value into a node chosen by its runtime type. DataObject and DataObjectSection nodes
 * build their whole child subtree in their constructors. Before the root is refilled,
 * SaveRestorePaths records the expanded and selected nodes as lists of names, and it reapplies
 * them to the new nodes afterwards. The one root node is shared by every model the tree gets.
 * variablesModel must be assigned by createRoot or populateVariablesFromStack before addVariable,
 * clear or removeTopLevelNode notify it.
 */
package com.ixnodor.transform.design.ui.debug;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.vm.StackFrame;
import com.ixnodor.transform.runtime.vm.VariableInfo;
import com.ixnodor.transform.runtime.vm.debugger.Debugger;
import com.ixnodor.transform.swing.ActionList;
import com.ixnodor.transform.swing.CustomToolTip;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.tree.BaseTree;
import com.ixnodor.transform.swing.tree.BasicTreeCellRenderer;
import com.ixnodor.transform.util.CalendarFormatter;

import java.awt.Component;
import java.awt.Font;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class VariablesTree extends BaseTree {
	/**
	 * Holds the top-level variable nodes; the same instance goes into every new model, so clearing
	 * it empties whichever model is current.
	 */
	private DefaultMutableTreeNode root;
	/**
	 * Read only while nodes are being built, so a change takes effect on the next population, not
	 * on nodes already in the tree.
	 */
	private boolean showNullFields;
	/**
	 * Null until createRoot or populateVariablesFromStack runs; the model the constructor installs
	 * is a separate instance.
	 */
	DefaultTreeModel variablesModel;
	/**
	 * Keeps actions in insertion order; the constructor also adds null entries between the
	 * copy-name group and the copy-value action.
	 */
	ActionList contextActions = new ActionList();
	
	public VariablesTree() {
		root = new DefaultMutableTreeNode("Variables");
        setModel(new DefaultTreeModel(root));

		// configure the tree		
		setRootVisible(false);
		setCellRenderer(new VariableNodeRenderer());
		
		this.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
				// The popup is built afresh from contextActions on each trigger and shown at the
				// click point in tree coordinates.
				if(SwingUtils.isPopupTrigger(e)) {
					JPopupMenu popupMenu = contextActions.createPopupMenu(null);
					popupMenu.show(VariablesTree.this, e.getPoint().x, e.getPoint().y);
				}
				super.mouseClicked(e);
			}
		});
    	 
    	Action copyNameAction = new ExtendedAction("Copy Name", null){
			{
				setHelpId("Frames");
			}
			public void actionPerformed(ActionEvent e) {
				// Only the first selected path is used, and only when it ends at a VariableNode;
				// the plain message node is ignored.
				TreePath selectionPath = VariablesTree.this.getSelectionPath();
				if(selectionPath == null)
					return;
				
				TreeNode node = (TreeNode) selectionPath.getLastPathComponent();
				if(node instanceof VariableNode) {
					VariableNode variableNode = (VariableNode) node;
					String copyName = variableNode.getName();
					if(copyName != null) {
						Clipboard clipboard = VariablesTree.this.getToolkit().getSystemClipboard();
						StringSelection contents= new StringSelection(copyName);
						clipboard.setContents(contents, null);
					}
				}
			}
    	};

    	Action copyQNameAction = new ExtendedAction("Copy Qualified Name", null){
			{
				setHelpId("Frames");
			}
			public void actionPerformed(ActionEvent e) {
				TreePath selectionPath = VariablesTree.this.getSelectionPath();
				if(selectionPath == null)
					return;
				
				TreeNode node = (TreeNode) selectionPath.getLastPathComponent();
				if(node instanceof VariableNode) {
					VariableNode variableNode = (VariableNode) node;
					// Dotted path from the topmost variable down, for example order.items.[0].
					String copyName = variableNode.getQualifiedName();
					if(copyName != null) {
						Clipboard clipboard = VariablesTree.this.getToolkit().getSystemClipboard();
						StringSelection contents= new StringSelection(copyName);
						clipboard.setContents(contents, null);
					}
				}
			}
    	};
    	
    	Action copyValueAction = new ExtendedAction("Copy Value", null){
			{
				setHelpId("Frames");
			}
			public void actionPerformed(ActionEvent e) {
				TreePath selectionPath = VariablesTree.this.getSelectionPath();
				if(selectionPath == null)
					return;
				
				TreeNode node = (TreeNode) selectionPath.getLastPathComponent();
				if(node instanceof VariableNode) {
					VariableNode variableNode = (VariableNode) node;
					// For compound nodes this is the object's XML text; for simple nodes it is the
					// formatted value.
					String copyValue = variableNode.getValueAsString();
					if(copyValue != null) {
						Clipboard clipboard = VariablesTree.this.getToolkit().getSystemClipboard();
						StringSelection contents= new StringSelection(copyValue);
						clipboard.setContents(contents, null);
					}
				}
			}
    	};
    	
		addContextAction(copyNameAction);
		addContextAction(copyQNameAction);
		addContextAction(null);
		addContextAction(copyValueAction);
		addContextAction(null);
	}


	/**
	 * Adds one top-level variable and reports the whole root structure as changed, so the view
	 * reloads every row.
	 */
	public void addVariable(String name, Object value) {
		addVariable0(name, value);
		variablesModel.nodeStructureChanged(root);
	}
	
	/**
	 * Builds and attaches the node without notifying the model, so a batch of calls can be
	 * followed by one structure-change event.
	 */
	VariableNode addVariable0(String name, Object value) {
		VariableNode node = createNode(name, value, true);
		root.add(node);
		return node;
	}

	void addContextAction(Action action) {
		contextActions.addAction(action);
	}
	/**
	 * Sets the delays on the shared ToolTipManager, so the 30-second dismiss and 300 ms initial
	 * delays apply to every component that uses it, not only this tree.
	 */
	public JToolTip createToolTip() {
		JToolTip tip = new CustomToolTip();
		tip.setComponent(this);
		ToolTipManager manager = ToolTipManager.sharedInstance();
		manager.setDismissDelay(30000);
		manager.setInitialDelay(300);
		return tip;
	}

	/**
	 * Only a null debugger has an effect, replacing all variables with a single message node; with
	 * a live debugger the tree is left as it is.
	 */
	public void clear(Debugger debugger) {
		if(debugger == null) {
			root.removeAllChildren();
			root.add(new DefaultMutableTreeNode("Disconnected from target"));
			variablesModel.nodeStructureChanged(root);
		}
	}
	
	/**
	 * Installs a fresh model over the emptied root, which also sets variablesModel for later
	 * notifications.
	 */
	public void createRoot() {
		variablesModel = new DefaultTreeModel(root);
		root.removeAllChildren();
		setModel(variablesModel);
	}
	
	public void populateVariablesFromStack(StackFrame stackFrame, Debugger debugger) {
		// Captured before the root is cleared, because the saved names are read from the nodes
		// currently in the tree.
		SaveRestorePaths saveRestorePaths = createPathSaver();
		//save current state, expanded and selected nodes
		variablesModel = new DefaultTreeModel(root);
		if(stackFrame != null) {
			try {
				// Frame variables are added before local variables; a name in both lists appears
				// twice, and the name-based restore matches the first.
				root.removeAllChildren();
				List variables = debugger.getVariables(stackFrame);
				populateVariables(variables);
				List localVariables = debugger.getLocalVariables(stackFrame);
				populateVariables(localVariables);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Setting a new model drops the view's expansion state, which restore then reapplies
			// by name.
			setModel(variablesModel);
			saveRestorePaths.restore();
		} else if(debugger == null) {
			root.removeAllChildren();
			root.add(new DefaultMutableTreeNode("Disconnected from target"));
			variablesModel = new DefaultTreeModel(root);
			setModel(variablesModel);
		}
	}

	
	private void populateVariables(List variables) {
		for (int i = 0; i < variables.size(); i++) {
			VariableInfo variableInfo = (VariableInfo) variables.get(i);
			String name = variableInfo.getName();
			Object value = variableInfo.getValue();
			addVariable0(name, value);
		}
	}
	
	SaveRestorePaths createPathSaver() {
		return new SaveRestorePaths(this);
	}
	
	/**
	 * Records tree state as name lists rather than TreePaths, because the nodes are rebuilt and
	 * the old node objects are no longer in the tree.
	 */
	class SaveRestorePaths {
		List expandedPaths;
		List selectedPaths;
		private JTree tree;

		public SaveRestorePaths(JTree treeToSave) {
			tree = treeToSave;
			expandedPaths = getExpandedPaths();
			selectedPaths = getSelectedPaths();
		}
		
		void restore() {
			expandOldPaths(expandedPaths);
			selectOldPaths(selectedPaths);
		}
		private void expandOldPaths(List expandedPaths) {
			for (int i = 0; i < expandedPaths.size(); i++) {
				List path = (List) expandedPaths.get(i);
				expandPathByName(path);
			}
		}

		private void expandPathByName(List path) {
			TreeNode current = findVariableNodeForPath(path);
			if(current != null) {
				DefaultMutableTreeNode varNode = (DefaultMutableTreeNode) current;
				tree.expandPath(new TreePath(varNode.getPath()));
			}
		}

		/**
		 * Walks down from the model root, matching one name per level, and returns null as soon as
		 * a level has no match, so paths to vanished variables are skipped. For example, [order,
		 * items] finds the top-level order node and then its child items.
		 */
		private TreeNode findVariableNodeForPath(List path) {
			TreeNode current = (TreeNode) tree.getModel().getRoot();
			for (int i = 0; i < path.size(); i++) {
				String name = (String) path.get(i);
				current = findVariableNodeByName(current, name);
				if(current == null)
					break;
			}
			return current;
		}

		/**
		 * Returns the first matching child, so among siblings with the same name only the first is
		 * reachable; children that are not VariableNodes, such as the message node, are passed
		 * over.
		 */
		private VariableNode findVariableNodeByName(TreeNode current, String name) {
			for (int i = 0; i < current.getChildCount(); i++) {
				TreeNode child = current.getChildAt(i);
				if(child instanceof VariableNode) {
					VariableNode variableNode = (VariableNode) child;
					if(variableNode.getName().equals(name)) {
						return variableNode;
					}
				} 
			}
			return null;
		}
		
		private List getExpandedPaths() {
			// Toggled paths include ones that were collapsed again, so each one is checked with
			// isExpanded before it is kept.
			Enumeration expandedPathEnum = VariablesTree.this.getDescendantToggledPaths(new TreePath(root.getPath()));
			List expandedPaths = new ArrayList();
			while (expandedPathEnum.hasMoreElements()) {
				TreePath expandedPath = (TreePath) expandedPathEnum.nextElement();
				if(tree.isExpanded(expandedPath)) {
					TreeNode expandedNode = (TreeNode) expandedPath.getLastPathComponent();
					if(expandedNode instanceof VariableNode) {
						VariableNode varNode = (VariableNode) expandedNode;
						List oldPath = varNode.getPathNames();
						expandedPaths.add(oldPath);
					}
				}
			}
			return expandedPaths;
		}

		private void selectOldPaths(List selectedPaths) {
			for (int i = 0; i < selectedPaths.size(); i++) {
				List path = (List) selectedPaths.get(i);
				selectPathByName(path);
			}
		}

		private void selectPathByName(List path) {
			TreeNode current = findVariableNodeForPath(path);
			if(current != null) {
				DefaultMutableTreeNode varNode = (DefaultMutableTreeNode) current;
				VariablesTree.this.addSelectionPath(new TreePath(varNode.getPath()));
			}
		}

		private List getSelectedPaths() {
			List selectedPaths = new ArrayList();
			TreePath[] selPaths = VariablesTree.this.getSelectionPaths();
			// getSelectionPaths gives null when nothing is selected, which leaves the list empty.
			if(selPaths != null) {
				for (int i = 0; i < selPaths.length; i++) {
					TreePath selPath = selPaths[i];
					TreeNode expandedNode = (TreeNode) selPath.getLastPathComponent();
					if(expandedNode instanceof VariableNode) {
						VariableNode varNode = (VariableNode) expandedNode;
						List oldPath = varNode.getPathNames();
						selectedPaths.add(oldPath);
					}
				}
				return selectedPaths;
			} else {
				return selectedPaths;
			}
		}
	}

	public boolean isShowNullFields() {
		return showNullFields;
	}

	public void setShowNullFields(boolean showNullFields) {
		this.showNullFields = showNullFields;
	}
	
	/**
	 * A null value, or a value of any other type, becomes a simple leaf. Compound nodes build
	 * their children here, recursively through their constructors.
	 */
	private VariableNode createNode(String name, Object value, boolean topLevelField) {
		VariableNode varNode = null;
		if(value instanceof DataObject) {
			varNode = new DataObjectNode(name, (DataObject) value);
		} else if(value instanceof DataObjectSection) {
			varNode = new DatObjectSectionNode(name, (DataObjectSection) value);
		} else {
			varNode = new SimpleVariableNode(name, value);
		}
		varNode.setTopLevelField(topLevelField);
		return varNode;
	}
	
    /**
     * Removes only a top-level variable and returns its name, or returns null when nothing was
     * removed. The index is read before removal because nodesWereRemoved reports each child's
     * former index.
     */
    public String removeTopLevelNode(TreeNode treeNode){
    	if(treeNode instanceof VariableNode){
    		VariableNode variableNode = (VariableNode)treeNode;
    		if(variableNode.isTopLevelField()){
    			DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)variableNode.getParent();
    			String name = variableNode.getName();
    			int nodeIndex = rootNode.getIndex(variableNode);
    			rootNode.remove(variableNode);
    			variablesModel.nodesWereRemoved(rootNode, new int[]{nodeIndex}, new Object[]{variableNode});
    			return name;
    		}    		
    	}    	
    	return null;
    }
    abstract class VariableNode extends DefaultMutableTreeNode {
		
    	private String name; 
		private Object value;
		boolean topLevelField = false; 

		public VariableNode(String name, Object value) {
			// The name is also the user object, so the node's default text is its name.
			super(name);
			this.name = name;
			this.value = value;
		}
		public String getName() {
			return name;
		}
		public Object getValue() {
			return value;
		}
		public abstract String getValueAsString();
		
		public boolean isTopLevelField(){
			return topLevelField;
		}
		public void setTopLevelField(boolean topLevelField){
			this.topLevelField = topLevelField;
		}
		/**
		 * With showNullFields set, every value is shown; otherwise null values and sections with
		 * no elements are hidden. For example, an empty section is skipped while a section with 2
		 * elements is kept.
		 */
		boolean shouldShowValue(Object val) {
			if(showNullFields) {
				return true;
			}
			if(val instanceof DataObjectSection) {
				DataObjectSection dos = (DataObjectSection)val;
				if(dos.getElementCount() > 0) {
					return true;
				}
				return false;
			} 			
			if(val != null) {
				return true;
			} 
			return false;
		}
		
		public List getPathNames() {
			List toRet = new ArrayList();
			getPathNames(toRet);
			return toRet;
		}
		/**
		 * Recurses to the topmost VariableNode before adding its own name, so the list runs from
		 * the top-level variable down to this node, e.g. [order, items, [0]]; the recursion stops
		 * at the root, which is not a VariableNode.
		 */
		public void getPathNames(List toRet) {
			TreeNode parentNode = getParent();
			if(parentNode instanceof VariableNode) {
				VariableNode variableNode = (VariableNode) parentNode;
				variableNode.getPathNames(toRet);
			} 
			toRet.add(name);
		}


		/**
		 * Joins names with dots in the same top-down order; a top-level variable yields just its
		 * name.
		 */
		public String getQualifiedName() {
			TreeNode parentNode = getParent();
			if(parentNode instanceof VariableNode) {
				VariableNode treeNode = (VariableNode) parentNode;
				return treeNode.getQualifiedName() + "." + getName();
			} 
			return getName();
		}
    }
	
	class SimpleVariableNode extends VariableNode {
		
		public SimpleVariableNode(String name, Object value) {
			super(name, value);
		}

		public String getValueAsString() {
			return toTextValue(getValue());
		}
		
		/**
		 * Byte arrays are decoded with the platform default charset and Calendars are formatted
		 * with CalendarFormatter; the result is never null, because a null value yields the text
		 * null.
		 */
		private String toTextValue(Object value) {
			if(value instanceof byte[]) {
				value = new String((byte[]) value);
			} else if(value instanceof Calendar) {
				value = CalendarFormatter.format("%Y-%M-%DT%h:%m:%s%z", (Calendar) value);
			}

			try {
				return (value == null ? "null" : value.toString());
			} catch (Exception e) {
				return "Cannot compute value";
			}
		}
	}

	abstract class CompoundVariableNode extends VariableNode {

		public CompoundVariableNode(String name, Object value) {
			super(name, value);
		}

		public abstract String getValueAsString();
		
		/**
		 * Always reports non-leaf, so an expand handle shows even when filtering left no children.
		 */
		public boolean isLeaf() {
			return false;
		}
	}

	
	class DataObjectNode extends CompoundVariableNode {
		
		private DataObject obj;

		public DataObjectNode(String name, DataObject obj) {
			super(name, obj);
			this.obj = obj;
			addChildNodes();
		}

		public String getValueAsString() {
			return obj.toXMLString();
		}
		
		void addChildNodes() {
			addObjectElements(obj, this);
		}
	}
	
	/**
	 * Visits fields by index in the object's own order and builds each kept field through
	 * createNode, so nested objects and sections recurse.
	 */
	private void addObjectElements(DataObject obj, CompoundVariableNode compoundVariableNode) {
		for (int i = 0; i < obj.getFieldCount(); i++) {
			String name = obj.getFieldName(i);
			Object val = obj.getField(i);
			if(compoundVariableNode.shouldShowValue(val))
				compoundVariableNode.add(createNode(name, val,false));
		}
	}

	class DatObjectSectionNode extends CompoundVariableNode {

		private DataObjectSection obj;

		public DatObjectSectionNode(String name, DataObjectSection obj) {
			super(name, obj);
			this.obj = obj;
			addChildNodes();
		}

		public String getValueAsString() {
			return obj.toXMLString();
		}

		void addChildNodes() {
			int size = obj.getElementCount();
			// Zero or several elements each get one child, named by index from [0] to [n-1], and
			// zero elements gives no children. Exactly one element is flattened: its fields attach
			// directly to this node without a [0] level.
			if(size != 1) {
				for (int i = 0; i < size; i++) {
					add(createNode("[" + i + "]", obj.getElement(i),false));
				}
			} else {
				//size == 1
				DataObject firstObj = obj.getElement(0);
				addObjectElements(firstObj, this);
			}
		}
	}

	
	public class VariableNodeRenderer extends BasicTreeCellRenderer{
		Font boldFont;
		Font plainFont;
		Icon topLevelFieldIcon = ImageUtils.getImage("/images/variable.gif", this);
		Icon topLevelSectionCollapsedIcon = ImageUtils.getImage("/images/messagevariable.gif", this);
		Icon topLevelSectionExpandedIcon = ImageUtils.getImage("/images/messagevariable.gif", this);
		Icon subFieldIcon = ImageUtils.getImage("/images/field.gif", this);
		Icon subSectionCollapsedIcon = ImageUtils.getImage("/images/collapsedsection.gif", this);
		Icon subSectionExpandedIcon = ImageUtils.getImage("/images/section.gif", this);
		Icon infoIcon = ImageUtils.getImage("/images/info.gif", this);
		/**
		 * Last node rendered; JTree renders the cell under the mouse just before calling
		 * getToolTipText, so this is the hovered node.
		 */
		private Object value;

	    VariableNodeRenderer(){
	        this.plainFont  = UIManager.getFont("Tree.font");
			this.boldFont = new Font(this.plainFont.getFontName(), this.plainFont.getStyle()|Font.BOLD, this.plainFont.getSize());
	    }
	    
	    public Component getTreeCellRendererComponent(JTree tree,
				Object value, boolean selected, boolean expanded, 
				boolean leaf, int row, boolean hasFocus) {
	    	this.value = value;
			// The superclass sets the default text from the node's toString and applies the
			// selection colours; the lines below override them.
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			setBackground(tree.getBackground());
			// Unselected rows take the tree's own background instead of the look-and-feel colour.
			backgroundNonSelectionColor = tree.getBackground();
			if(value instanceof SimpleVariableNode) {
				SimpleVariableNode node = (SimpleVariableNode) value;
	            // The value text is escaped so characters such as < in a value show literally
	            // instead of being read as HTML.
	            String text = "<html><body><font color='#7F0000'>" + node.getName() + "</font>"
	            				+ " = "	+ escapeHtml(node.getValueAsString()) + "<body></html>";
	            setText(text);
	            setIcon(node.isTopLevelField()? topLevelFieldIcon : subFieldIcon);
			} else if (value instanceof CompoundVariableNode) {
				CompoundVariableNode node = (CompoundVariableNode) value;
				String text = "<html><body><font color='#7F0000'>" + node.getName() + "</font>";
				
				setText(text);
				// Compound nodes show only their name; the icon depends on whether the node is
				// top-level and whether it is expanded.
				if(expanded) {
					setIcon(node.isTopLevelField()? topLevelSectionExpandedIcon : subSectionExpandedIcon);
				} else {
					setIcon(node.isTopLevelField()?topLevelSectionCollapsedIcon: subSectionCollapsedIcon);
				}
			} else {
				//plain message node, e.g. the disconnected notice
				setIcon(infoIcon);
	        } 
				
			return this;
		}

	    private String escapeHtml(String s) {
	        // & must be replaced first, or the & in an inserted &lt; would be escaped again,
	        // turning a<b into a&amp;lt;b instead of a&lt;b.
	        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	    }

	    public String getToolTipText(MouseEvent event) {
	        // Only simple nodes get a tooltip, carrying the full value text; compound and message
	        // nodes return null, so no tooltip shows.
	        if (value instanceof SimpleVariableNode) {
	        	SimpleVariableNode simpleVariableNode = (SimpleVariableNode) value;
				String valueStr = simpleVariableNode.getValueAsString();
	            return valueStr;
	        }
	        return null;
	    }
	    
	}
}
