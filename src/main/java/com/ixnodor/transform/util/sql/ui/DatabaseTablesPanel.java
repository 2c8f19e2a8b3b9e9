/*
 * Shows a database's catalogs, schemas and tables as a tree on the left and details of the
 * selected table on the right. showTables builds only the catalog and schema levels, each with a
 * placeholder child. The first expansion of such a node swaps the placeholder for the table names
 * it loads. Node subclasses mark each level, and the renderer, the expansion listener and
 * setNodeSelected all use them to tell the levels apart. Selecting a table walks up its parents to
 * find the catalog and schema, then passes all three names to the TableInfoPanel.
 */
package com.ixnodor.transform.util.sql.ui;

import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.console.ConsoleImpl;
import com.ixnodor.transform.swing.tree.BaseTree;
import com.ixnodor.transform.swing.tree.BasicTreeCellRenderer;
import com.ixnodor.transform.swing.tree.TreeFindAction;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.sql.schema.JDBCUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class DatabaseTablesPanel extends JPanel{
	private SQLConsole sqlConsole;
	private ConsoleImpl console;
	private SQLConsoleController sqlConsoleController;
	
	BaseTree tree = new BaseTree();
	/**
	 * The root stays hidden (see initTree), so its label is never shown.
	 */
	private DefaultMutableTreeNode root = new DefaultMutableTreeNode("Message Formats");
	private DefaultTreeModel model = new DefaultTreeModel(root);
	
	JSplitPane splitter = new JSplitPane();
	TableInfoPanel tableInfoPanel;

	DatabaseTablesPanel(SQLConsole sqlConsole, ConsoleImpl console, SQLConsoleController sqlConsoleController){
		this.sqlConsole = sqlConsole; this.console = console; this.sqlConsoleController = sqlConsoleController;
		
		tableInfoPanel = new TableInfoPanel(sqlConsole, console, sqlConsoleController);		
		initTree();
		
		setLayout(new BorderLayout());		
		add(splitter, BorderLayout.CENTER);
		splitter.setLeftComponent(new JScrollPane(tree));
		splitter.setRightComponent(tableInfoPanel);
		// The tree side gets 30% of any extra width when the split pane is resized.
		splitter.setResizeWeight(0.3);
		splitter.setLastDividerLocation(165);		
		try{
			showTables();
		}catch(Exception e){
			DetailMessagePane.showDetailErrorMessage(this, "Error displaying tables", e);
		}		
	}	
	
	private void initTree(){
		tree.setModel(model);
		tree.setCellRenderer(new DBNodeRenderer(this));
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);

		new TreeFindAction().install(tree);
		
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged( TreeSelectionEvent e ) {
				TreePath newLeadSelectionPath = e.getNewLeadSelectionPath();
				if( newLeadSelectionPath != null ) {
					TreeNode treeNode = (TreeNode) newLeadSelectionPath.getLastPathComponent();
					setNodeSelected( treeNode );
				}
			}
		});
		
		tree.addTreeExpansionListener( new TreeExpansionListener() {
			public void treeCollapsed( TreeExpansionEvent event ) {
			}
		
			public void treeExpanded( TreeExpansionEvent evt ) {
				TreePath path = evt.getPath();
				JTree tree = (JTree) evt.getSource();
				Cursor oldCursor = tree.getCursor();
				try {
					Object lastPathComponent = path.getLastPathComponent();
		
					if ( lastPathComponent instanceof SchemaNode || lastPathComponent instanceof CatalogNode ) {
		
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) lastPathComponent;
						// Only the placeholder child present: load the tables now
						boolean dynaExpand = node.getChildCount() == 1 && node.getChildAt( 0 ) instanceof DummyNode;
		
						if ( dynaExpand ) {
							expandSchema(node);
						}
					}
				} finally {
					tree.setCursor( oldCursor );
				}
			}
		});
		
		
	}

	public void showTables() {
		// Rebuilds from scratch, so calling this again replaces the tree rather than adding to it.
		root.removeAllChildren();
		try {
			Connection con = sqlConsoleController.getConnection();
			List catalogs = JDBCUtil.getCatalogs(con);
			Map schemaMap = JDBCUtil.getSchemas(con);

			int nCat = catalogs.size();
			for(Iterator it=schemaMap.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry entry = (Map.Entry) it.next();
				String catalog = (String)entry.getKey();
				
				DefaultMutableTreeNode catItem;
				// Schemas with an empty catalog key are attached straight to the hidden root, so
				// they appear as top-level nodes.
				if (!StringUtils.isEmpty(catalog)) {
					catItem = new CatalogNode(catalog);					
					root.add(catItem);
				} else {
					catItem = root;
				}
				List schemas = (List)entry.getValue();
				for (int i=0; i<schemas.size(); i++) {
					String schema = (String)schemas.get(i);
					SchemaNode schemaItem = new SchemaNode(schema);
					catItem.add(schemaItem);
					schemaItem.add(new DummyNode("Dummy"));		//Add a dummy child to the tree, so that we are able to expand this node later
				}
			}
			
			// Each catalog name from the list becomes its own expandable CatalogNode, whose tables
			// are loaded with a null schema.
			if(catalogs.size() > 0){
				for(int i = 0;i < catalogs.size(); i++){
					String catalog = (String) catalogs.get(i);
					CatalogNode catItem = new CatalogNode(catalog);
					catItem.add(new DummyNode("Dummy"));		//Add a dummy child to the tree, so that we are able to expand this node later
					root.add(catItem);
				}
			}

		} catch (Exception e) {
			DetailMessagePane.showDetailErrorMessage( this, new StringBuffer( "Error accessing table information from database. " ).append( e.getMessage() ).toString(), e );
		}
		// Runs even after a failure, so the tree shows whatever was built before the error, at
		// least the cleared root.
		model.nodeStructureChanged(root);
	}//showTables()

	void expandSchema(DefaultMutableTreeNode treeNode) {
		// Drops the placeholder first; if loading then fails, the node stays expanded with no
		// children.
		treeNode.removeAllChildren();

		if (treeNode instanceof SchemaNode) {
			SchemaNode schemaNode = (SchemaNode)treeNode;
			Connection con = sqlConsoleController.getConnection();
			String schema = schemaNode.getName();
			String catalog = null;
			TreeNode parent = schemaNode.getParent();
			// A schema directly under the root has no catalog, so null is passed for it.
			if (parent instanceof CatalogNode) {
				catalog = ((CatalogNode)parent).getName();
			}
			populateTables(schemaNode, schema, catalog, con);
		}
		if (treeNode instanceof CatalogNode) {
			CatalogNode catalogNode = (CatalogNode)treeNode;
			Connection con = sqlConsoleController.getConnection();
			String catalog = catalogNode.getName();
			String schema = null;
			populateTables(catalogNode, schema, catalog, con);
		}
		((DefaultTreeModel) tree.getModel()).nodeStructureChanged( treeNode ); 		
	}

	private void populateTables(DefaultMutableTreeNode parentNode, String schema, String catalog, Connection con) {
		try {
			List tables = com.ixnodor.transform.util.sql.schema.JDBCUtil.getTables(con, catalog, schema, "%");
			// Sorted regardless of case, e.g. "orders", "Accounts", "items" becomes "Accounts",
			// "items", "orders".
			Collections.sort(tables, String.CASE_INSENSITIVE_ORDER);
			for (int i=0; i<tables.size(); i++) {
				String tableName = (String)tables.get(i);
				TableNode tableNode = new TableNode(tableName);
				parentNode.add(tableNode);
			}//for
		} catch (java.sql.SQLException ex) {
			// A query failure is only printed; the node is left empty and will not be reloaded on
			// a later expansion.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Placeholder child that gives a not-yet-loaded catalog or schema an expand handle; the
	 * expansion listener checks for it.
	 */
	static class DummyNode extends DefaultMutableTreeNode{
		DummyNode(String name){
			super(name);
		}
		
		String getName() {
			return (String) getUserObject();
		}
	}
	
	/**
	 * Marker types for each tree level; each getName returns the String passed to the constructor.
	 */
	static class CatalogNode extends DefaultMutableTreeNode {
		CatalogNode(String name) {
			super(name);
		}
		
		String getName() {
			return (String)getUserObject();
		}
	}
	
	static class SchemaNode extends DefaultMutableTreeNode {
		SchemaNode(String name) {
			super(name);
		}
		
		String getName() {
			return (String)getUserObject();
		}
	}
	
	static class TableNode extends DefaultMutableTreeNode {
		TableNode(String name) {
			super(name);
		}
		
		String getName() {
			return (String)getUserObject();
		}
	}//class TableNode
	
	static class DBNodeRenderer extends BasicTreeCellRenderer {
		ImageIcon collapsedCategoryIcon;
		ImageIcon categoryIcon;
		ImageIcon tableIcon;
		Font plainFont;
		Font boldFont;
		final DatabaseTablesPanel databaseTablesPanel;
		
		DBNodeRenderer(DatabaseTablesPanel panel){
			this.databaseTablesPanel = panel;
			this.collapsedCategoryIcon = ImageUtils.getImage( "/images/collapsedsection.gif", this );
			this.categoryIcon = ImageUtils.getImage( "/images/section.gif", this );
			this.tableIcon = ImageUtils.getImage( "/images/database-table.png", this );
			
			this.plainFont = UIManager.getFont("Tree.font");
			// Bold variant of the tree's own font, keeping its face and size.
			this.boldFont = new Font(plainFont.getFontName(), plainFont.getStyle() | Font.BOLD, plainFont.getSize());
		}
		
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			// Unselected cells use the tree's background so rows blend with it.
			this.setBackground(tree.getBackground());
			this.backgroundNonSelectionColor = tree.getBackground();
			
			if (value instanceof TableNode) {
				setFont(this.plainFont);
				setIcon(this.tableIcon);				
			} else if (value instanceof CatalogNode) {
				setFont(this.plainFont);
				if (expanded) {
					setIcon(this.categoryIcon);
				} else {
					setIcon(this.collapsedCategoryIcon);
				}								
			} else {
				setFont(this.boldFont);														
				if ( expanded ) {
					setIcon( this.categoryIcon );
				} else {
					setIcon( this.collapsedCategoryIcon );
				}				
			}			
			return this;
		}
		
	}//class DBNodeRenderer
	
	public void setNodeSelected(TreeNode treeNode) {
		if (treeNode instanceof TableNode) {
			TableNode tableNode = (TableNode)treeNode;
			String tableName = tableNode.getName();

			TreeNode parentNode = tableNode.getParent();
			String catalog = null;
			String schema = null;
			if (parentNode instanceof SchemaNode) {
				SchemaNode schemaNode = (SchemaNode)parentNode;
				schema = schemaNode.getName();
				TreeNode parent = schemaNode.getParent();
				// A schema is only ever placed under a CatalogNode or the root, so a non-root
				// parent is safe to cast to CatalogNode.
				if (parent != root) {
					CatalogNode catalogNode = (CatalogNode)parent;
					catalog = catalogNode.getName();
				}
			} else if (parentNode instanceof CatalogNode) {
				CatalogNode catalogNode = (CatalogNode)parentNode;
				catalog = catalogNode.getName();
			}

			tableInfoPanel.setTablesSelected(catalog, schema, tableName);
		}
	}
}
