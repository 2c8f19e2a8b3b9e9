/*
 * Shows a cartridge's design elements as a tree on the left and, on the right, a table of the code
 * generation properties for the selected element. setCartridge builds the tree, keeping only
 * elements that hold a "codegen.java.properties" definition or have descendants that do, and then
 * selects the root. Each selection change goes through the tree listener into setSelectedElement.
 * That method commits any open table edit, loads the element's properties into the table model,
 * and sets editability from both the panel's and the node's read-only state. It also installs any
 * renderer or editor class the element names for the value column. The External Classes button
 * edits a list stored on the currently selected element.
 */
package com.ixnodor.transform.design.codegen.java.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.PropertiesDef;
import com.ixnodor.transform.design.PropertyDef;
import com.ixnodor.transform.design.ReadWriteEnum;
import com.ixnodor.transform.design.ui.DesignerUI;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.TextCellEditor;
import com.ixnodor.transform.swing.table.TextCellRenderer;
import com.ixnodor.transform.swing.tree.BasicTreeCellRenderer;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class CodeGenerationSettingsPanel extends BannerDialogPanel { 
	
	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.codegen.java.ui");
	IDesignElement elm; // This is the current selected element;
	DesignElementNode designElementNode;
	JScrollPane jScrollPane1 = new JScrollPane();
    JPanel settingsPanel = new JPanel();
    JPanel explorerPanel = new JPanel();
    JLabel jLabel1 = new JLabel();
    JLabel jLabel2 = new JLabel();
	JTree cartridgeTree = null;	
	JButton classesButton = new JButton();	
	/**
	 * Starts as a node with no element, so the tree shows "No active cartridge" until setCartridge
	 * replaces the root.
	 */
	private DesignElementNode root = new DesignElementNode(null);	
	private DefaultTreeModel treeModel = new DefaultTreeModel(root);
	JScrollPane jScrollPane2 = new JScrollPane();
    BaseTable jPropertiesTable = new BaseTable();
    PropertiesTableModel model =  new PropertiesTableModel();  
    JSplitPane horizontalsplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

	Cartridge cartridge;
	DesignerUI designer = null;

	/**
	 * Column indices used by the properties model and by the value column setup in
	 * setSelectedElement.
	 */
	final int NAME_COLUMN = 0;
    final int VALUE_COLUMN = 1;
    final int DESCRIPTION_COLUMN = 2;
    
    /**
     * The length of this array is the table's column count, so only the name and value columns are
     * shown.
     */
    String [] columnNames = new String[] { "Property Name", "Value" };
	
	/**
	 * Setup runs in order: table model, tree, layout, then the selection listener. An exception at
	 * any step is only logged at debug level, and construction carries on with whatever was built.
	 */
	public CodeGenerationSettingsPanel() {
		try {
			jPropertiesTable.enableContextMenuSupport();
			horizontalsplitPane.setResizeWeight(.3d);
			cartridgeTree = new JTree (treeModel);
			cartridgeTree.setCellRenderer(new DesignElementNodeRenderer());			
			cartridgeTree.putClientProperty("JTree.lineStyle", "Angled"); // Draws angled lines connecting the nodes
			// Row height is the tree font size plus 10, so a 12-point font gives 22-pixel rows.
			cartridgeTree.setRowHeight(cartridgeTree.getFont().getSize() + 10);
			
			TreeSelectionModel tsm = cartridgeTree.getSelectionModel();
			// With single selection the tree has one selected path, which getSelectedNode and
			// getSelectedElement rely on.
			tsm.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			
			jPropertiesTable.setModel(model);
			TableHelper.initTable(jPropertiesTable, true);
			jbInit();
			initHook();
			setHelpId("Code Generation Tab (Java/EJB)");
		}
		catch(Exception ex) {
			log.debug("Stack trace : " + ex);
		}
	}	
	
	/**
	 * The node renderer reads this field each time it paints, so tree icons appear only after a
	 * designer is set.
	 */
	void setDesigner(DesignerUI inDesigner) {
		designer=inDesigner;
	}
	private void jbInit() throws Exception 	{
		int border = 0;
		// Zero-width border rows and columns around one fill cell, so the split pane placed at
		// "1,1" takes the whole panel.
		double [][] tableLayoutInfo = new double [][] { {border,TableLayout.FILL,border}, {border,TableLayout.FILL,border} };
		setLayout(new TableLayout(tableLayoutInfo));

		classesButton.setAction(new AbstractAction("External Classes", null) {
			public void actionPerformed(ActionEvent ae) {
				onAdditionalClasses();
			}
		});
		settingsPanel.setLayout(new BorderLayout());
		jLabel1.setText("Code Generation Settings");
		settingsPanel.add(jLabel1,BorderLayout.NORTH);
		settingsPanel.add(jScrollPane1,BorderLayout.CENTER);
		jScrollPane1.getViewport().add(jPropertiesTable, null);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(classesButton);
		settingsPanel.add(buttonPanel,BorderLayout.SOUTH);
		
		settingsPanel.setBorder(new EmptyBorder(5,5,5,5));


		explorerPanel.setLayout(new BorderLayout());
		jLabel2.setText("Code Generation Settings For:");
		explorerPanel.add(jLabel2,BorderLayout.NORTH);
		jScrollPane2.getViewport().add(cartridgeTree, null);
		explorerPanel.add(jScrollPane2,BorderLayout.CENTER);
		explorerPanel.setBorder(new EmptyBorder(5,5,5,5));

		add(horizontalsplitPane,"1,1");
		horizontalsplitPane.setLeftComponent(explorerPanel);
		horizontalsplitPane.setRightComponent(settingsPanel);
		horizontalsplitPane.setBorder(null);
		setBanner(null,"Code Generation","Settings for each node");
	}
	/**
	 * Uses the element's existing class list, or a new empty list if it has none. After the dialog
	 * closes, that same list object is written back: an empty list clears the property to null,
	 * and any other list is stored. This needs a selected element and a cartridge, and the button
	 * is enabled only when the selected element has properties.
	 */
	void onAdditionalClasses(){
		List classes = (List) elm.getProperty("codegen.java.externalclasses");
		if(classes==null) {
			classes = new ArrayList();
		}
		String cartridgeDir=cartridge.getCartridgeDirectory();
		ExternalClassesPanel dlg = new ExternalClassesPanel();
		dlg.setClassList(classes,cartridgeDir);
		// The dialog is read-only if either the whole panel or the selected node is read-only.
		dlg.setReadOnly(isReadOnly() || isReadOnly(designElementNode));
		dlg.showDialog(this,"External Classes");
		
			if(classes.size()==0){
				elm.setProperty("codegen.java.externalclasses",null);
			} else {
				elm.setProperty("codegen.java.externalclasses",classes);
			}
	}

	/**
	 * Reads a class name from the element's transient property and trims it; null or blank, such
	 * as "  ", gives null. Otherwise the class is loaded by name and built with its no-argument
	 * constructor, and any failure while loading or creating it also gives null.
	 */
	Object getTableCustomComponent(String componentName){
		Object componentNameObj = elm.getTransientProperty(componentName);
		String componentClassName=componentNameObj==null?"":componentNameObj.toString();
		componentClassName=componentClassName.trim().equals("")?null:componentClassName.trim();
		Object component = null;
		if(componentClassName!=null){
			try{
				Class componentClass = Class.forName(componentClassName);
				component = componentClass.newInstance();
			} catch(Exception exc){
				component = null; //failed to create renderer not using the renderer.
			}
		}
		return component;
	}
	
	void setSelectedElement(DesignElementNode designElementNode){
		this.designElementNode = designElementNode;
		elm = designElementNode==null?null:designElementNode.getDesignElement();
		updateProperties();
		if (elm !=null){
		 	PropertiesDef props = (PropertiesDef) elm.getProperty("codegen.java.properties");			
			boolean readOnly = isReadOnly(designElementNode);
			setProperties(props,readOnly);
			// The element may name custom renderer/editor classes for the value column
			Object cgTableRenderer = getTableCustomComponent("CGTableRenderer");
			Object cgTableEditor = getTableCustomComponent("CGTableEditor");
			TableColumn valueColumn = jPropertiesTable.getModelColumn(VALUE_COLUMN);
			valueColumn.getCellRenderer();
			valueColumn.getCellEditor();
			
			// A new editor and renderer are set on every selection, so a custom component from the
			// previously selected element does not carry over.
			valueColumn.setCellEditor((cgTableEditor instanceof TableCellEditor)?(TableCellEditor)cgTableEditor:new TextCellEditor());
			valueColumn.setCellRenderer((cgTableRenderer instanceof TableCellRenderer)?(TableCellRenderer)cgTableRenderer:new TextCellRenderer());
			
			// Only elements with a properties definition can edit external classes.
			classesButton.setEnabled(props!=null);
		} else {
			setProperties(null, true);
			classesButton.setEnabled(false);
		}       
    }
	/**
	 * A null node counts as writable; otherwise the node decides, which may mean walking up its
	 * parents.
	 */
	private boolean isReadOnly(DesignElementNode designElementNode){
		if (designElementNode==null)  return false;
		
		if (designElementNode.isReadOnly()){
			return true;
		}
		return false;
	}
    /**
     * Commits an open cell edit, so the typed value reaches the model's setValueAt before the
     * selection changes or the panel saves.
     */
    void updateProperties() {
        if (jPropertiesTable.isEditing()) {
           jPropertiesTable.getCellEditor().stopCellEditing();
        }
	}

    public String getDisplayName() {
        return "Code Generation";
    }

    /**
     * Values are written straight into each PropertyDef by the table model, so saving only has to
     * commit the current edit, and it always succeeds.
     */
    public boolean save() {
        updateProperties();
        return true;
    }
    
    public boolean checkValid() throws IllegalStateException {
        return true;
    }
	/**
	 * Also applies the read-only state to the panel's child components.
	 */
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
       	SwingUtils.setReadOnly(this,readOnly); 		
	}

	/**
	 * The table is editable only when both the node and the panel are writable.
	 */
	void setProperties(PropertiesDef props, boolean readOnly) {
		model.setPropertiesDef(props);
		if (!readOnly && !isReadOnly()) {
			jPropertiesTable.setEditable(true);
		} else {
			jPropertiesTable.setEditable(false);
		}
	}

	void initHook() {
		cartridgeTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e){
				DesignElementNode selectedNode = getSelectedNode();
				setSelectedElement(selectedNode);				
			}
		});
	}	
	
	/**
	 * Returns null when nothing is selected or when the selected node is not a DesignElementNode.
	 */
	public DesignElementNode getSelectedNode(){
		TreePath[] selPathArr = cartridgeTree.getSelectionPaths();
		if (selPathArr != null && selPathArr.length == 1){
			TreeNode treeNode = (TreeNode) selPathArr[0].getLastPathComponent();
			if (treeNode != null && treeNode instanceof DesignElementNode){
				return (DesignElementNode)treeNode;			
			}
		}
		return null;
	}
	/**
	 * Same lookup as getSelectedNode, but returns the node's element; the placeholder root gives
	 * null.
	 */
	public IDesignElement getSelectedElement() {
		TreePath[] selPathArr = cartridgeTree.getSelectionPaths();
		if (selPathArr != null && selPathArr.length == 1){
			TreeNode treeNode = (TreeNode) selPathArr[0].getLastPathComponent();
			if (treeNode != null && treeNode instanceof DesignElementNode){
				
				IDesignElement elm = ((DesignElementNode)treeNode).getDesignElement(); 				
				return elm;			
				
			}
		}
		return null;
	}

	/**
	 * Order matters. The root is replaced and filled, the model is told the structure changed, and
	 * only then is the root selected; that selection fires the listener, which loads the root's
	 * properties.
	 */
	void setCartridge(Cartridge cartridge) {
		this.cartridge = cartridge;
		root = new DesignElementNode(cartridge);
		treeModel.setRoot(root);
		addChildren(root);
		treeModel.nodeStructureChanged(root);
		cartridgeTree.setSelectionPath(new TreePath(root.getPath()));
	}

	/**
	 * Depth-first: a child is built with its whole subtree before its own properties are checked.
	 * For example, if child A has no properties but its child B has them, B is added under A, A is
	 * added under this node, and the method returns true. It returns false when no child was
	 * added.
	 */
	boolean addChildren(DesignElementNode node) {
		boolean hasProps = false;
		IDesignElement elm = node.getDesignElement();
		int count = elm.getChildCount();
		for (int i=0; i<count; i++) {
			IDesignElement childElm = elm.getChild(i);
			PropertiesDef props = (PropertiesDef) childElm.getProperty("codegen.java.properties");
			DesignElementNode childNode = new DesignElementNode(childElm);
			boolean childHasProps = false;
			if (addChildren(childNode)) {
				childHasProps = true;
			}
			// Only nodes with settings, or with descendants that have them, are shown
			if ((props != null) || childHasProps) {
				node.add(childNode);
				hasProps = true;
			}
		}
		return hasProps;
	}
	/**
	 * Tree node wrapping a design element; the element is null only for the placeholder root.
	 */
	class DesignElementNode extends DefaultMutableTreeNode {
		IDesignElement elm;
		DesignElementNode(IDesignElement elm) {
			this.elm = elm;
		}
		/**
		 * READ makes the node read-only. INHERITED defers to the parent, recursing up the tree. A
		 * root marked INHERITED is logged as an error and treated as writable, and every other
		 * state is writable.
		 */
		public boolean isReadOnly(){
			if (elm == null) return false;
			ReadWriteEnum readWriteState = elm.getReadWriteState();
			if (readWriteState == ReadWriteEnum.READ) return true;
			if (readWriteState == ReadWriteEnum.INHERITED) {
				DesignElementNode parentNode = (DesignElementNode)getParent();
				if (parentNode != null){
					return parentNode.isReadOnly();
				} else { // Programmer Error
					log.error("Root element "+getClass().getName()+" has inherit attribute set",new Exception());
				}
			}
			return false;
		}	
		/**
		 * The tree shows this text as the node's label.
		 */
		public String toString() {
			if (elm!=null){
				return elm.getDisplayName();
			}
			return "No active cartridge";
		}
		IDesignElement getDesignElement(){
			return elm;
		}		
	}


	/**
	 * One row per PropertyDef in the current definition, with no rows when it is null. Column
	 * indices and headers come from the enclosing panel.
	 */
	class PropertiesTableModel extends AbstractTableModel {
		private PropertiesDef props;
		void setPropertiesDef(PropertiesDef props) {
			this.props = props;
			fireTableDataChanged();
		}
		PropertiesDef getPropertiesDef() {
			return props;
		}
		PropertyDef getPropertyDef(int index){
			return props.getProperty(index);		
		}
		public int getColumnCount() {
			return columnNames.length;
		}
		public String getColumnName(int columnIndex) {
			return columnNames[columnIndex];
        }
        public Class getColumnClass(int columnIndex) {
			return String.class;
        }
		public int getRowCount() {
			return (props==null)?0:props.getPropertyCount();
		}
		public boolean isCellEditable(
			int rowIndex,
			int columnIndex) {
			// Only values can be edited; names stay fixed.
			return columnIndex == VALUE_COLUMN;
		}
		public void setValueAt(
			Object aValue,
			int rowIndex,
			int columnIndex) {
			// Stores the trimmed text, so " foo " is saved as "foo". Edits to other columns are
			// ignored.
			PropertyDef prop = props.getProperty(rowIndex);
			if (columnIndex == VALUE_COLUMN) {
				prop.setValue(aValue.toString().trim());
			}
		}
		public Object getValueAt(int rowIndex, int columnIndex) {
			PropertyDef prop = props.getProperty(rowIndex);
			if (columnIndex == NAME_COLUMN)
				return prop.getName();
			if (columnIndex == VALUE_COLUMN)
				return prop.getValue();
			if (columnIndex == DESCRIPTION_COLUMN)
				return prop.getDescription();
			// Any column without a mapping shows an empty string.
			return "";
		}
	}    
	
	/**
	 * Paints nodes with the tree's own background and, when a designer is set, that designer's
	 * icon for the element.
	 */
	class DesignElementNodeRenderer extends BasicTreeCellRenderer {
		Font boldFont;	
		Font plainFont;
		DesignElementNodeRenderer(){			
			plainFont =  UIManager.getFont("Tree.font");
			boldFont = new Font(plainFont.getFontName(),plainFont.getStyle() | Font.BOLD, plainFont.getSize());	
		}
		public java.awt.Component getTreeCellRendererComponent(JTree jTree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus){
			super.getTreeCellRendererComponent(jTree, value,selected,expanded,leaf,row,hasFocus);
			// The non-selection colour is also reset, so unselected rows blend into the tree's
			// background.
			setBackground(jTree.getBackground());
			backgroundNonSelectionColor=jTree.getBackground();
			if (value instanceof DesignElementNode){
				DesignElementNode node = (DesignElementNode)value;
				IDesignElement element = node.getDesignElement();
				if (element!=null && designer!=null){
					Icon treeIcon = designer.getIcon(element);
					// When the designer has no icon for the element, the default icon from the
					// base renderer stays.
					if (treeIcon!=null){
						setIcon(treeIcon);
					}
				}
			}

			return this;
		} 
	}
}
