/*
 * Builds a JTree of a data format's fields that loads children lazily and follows the table view's
 * collapsed sections. createTree wraps the format in a root node, adds child nodes through an
 * expansion listener only the first time a node is expanded, installs the hierarchical tree UI and
 * a renderer, then walks the nodes so each section open in the table view opens in the tree. Nodes
 * implement Expandable, whose expand adds one child node per field of the format or section
 * format. The renderer takes item icons from the table's name-column renderer and gives optional
 * fields a dotted border.
 */
package com.ixnodor.transform.design.ui;

import com.swingextensions.HierarchicalTreeCellRenderer;
import com.swingextensions.plaf.HierarchicalTreeUI;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.ui.table.DataFormatTable;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.IndentCellRenderer;
import com.ixnodor.transform.swing.plaf.ShadowBorder;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class DataFormatTreeHelper {
    private DataFormatTable table;
    private IDataFormatTableView dataFormatTableView;
    /**
     * The table's name-column renderer, taken once in the constructor and used for the tree's item
     * icons.
     */
    IndentCellRenderer cellRenderer;

    DataFormatTreeHelper(DataFormatTable table, IDataFormatTableView dataFormatTableView) {
        this.table = table;
        this.dataFormatTableView = dataFormatTableView;
        cellRenderer = table.getNameColumnRenderer();
    }
    /**
     * Shows a new 600 by 500 frame holding a freshly built tree in a scroll pane.
     */
    public void createFrame(){
        JFrame frame = new JFrame();
        
    JTree tree = createTree();

    frame.getContentPane().add(new JScrollPane(tree));
        frame.setSize(600,500);
    frame.setVisible(true);
    }
    /**
     * Each call builds a new tree and model from the view's current data format.
     */
    public JTree createTree(){
        DataFormat df = dataFormatTableView.getDataFormat();

        JTree tree = new JTree();

        DataFormatTreeNode node = new DataFormatTreeNode(df);

        DefaultTreeModel treeModel = new DefaultTreeModel(node);

        tree.setModel(treeModel);

        tree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeCollapsed(TreeExpansionEvent event) {
            }

            public void treeExpanded(TreeExpansionEvent evt) {

                TreePath path = evt.getPath();

                JTree tree = (JTree) evt.getSource();

                // The wait cursor shows during expansion, and finally restores the old one even if
                // expand throws.
                Cursor oldCursor = tree.getCursor();
                try {
                    tree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();

                    // Children are created lazily on the first expansion
                    if ((node instanceof Expandable) && node.getChildCount() == 0) {
                        node.removeAllChildren();
                        Expandable expandable = (Expandable) node;
                        expandable.expand();
                        ((DefaultTreeModel) tree.getModel()).nodeStructureChanged(node);
                    }
                } finally {
                    tree.setCursor(oldCursor);
                }
            }
        });
        HierarchicalTreeUI treeUI = new HierarchicalTreeUI();
        tree.setUI(treeUI);

        tree.setCellRenderer(new SimpleTreeNodeRenderer());
        tree.setFont(new Font("Verdana",Font.BOLD,10));
        tree.setShowsRootHandles(true);
        ToolTipManager.sharedInstance().registerComponent(tree);
        // The root is filled before expandRow(0), so the listener finds children already present
        // and does not add them a second time.
        node.expand();
        tree.expandRow(0);
        ((DefaultTreeModel) tree.getModel()).nodeStructureChanged(node);
        syncExpand(tree, node, dataFormatTableView);
        return tree;
    }
    /**
     * Each child section that the table view does not list as collapsed is filled, expanded and
     * walked in turn; a collapsed section is collapsed and left unfilled, and plain fields are
     * skipped. Example: an open section holding a collapsed section gives an expanded node whose
     * inner section node stays closed and empty until the user expands it and the listener fills
     * it. Filling happens before expandPath, so the listener then sees children and skips.
     */
    private static void syncExpand(JTree tree, TreeNode node, IDataFormatTableView dataFormatTableView) {
        int count = node.getChildCount();
        for (int i = 0; i < count; i++) {
            TreeNode childNode = node.getChildAt(i);
            if (childNode instanceof DataFieldTreeNode) {
                DataFieldTreeNode fieldTreeNode = (DataFieldTreeNode) childNode;
                DataField fld = fieldTreeNode.getField();
                if (fld instanceof DataFieldSection) {
                    DataFieldSection sec = (DataFieldSection) fld;
                    boolean expanded = !dataFormatTableView.isCollapsedState(sec);
                    if (expanded) {
                        fieldTreeNode.expand();
                        TreePath currentPath = new TreePath(fieldTreeNode.getPath());
                        tree.expandPath(currentPath);
                        syncExpand(tree, fieldTreeNode, dataFormatTableView);
                    } else {
                        tree.collapsePath(new TreePath(fieldTreeNode.getPath()));
                    }
                }
            }
        }
    }
    /**
     * Root node for a DataFormat; it reports itself as a non-leaf that allows children, so the
     * tree shows a handle before any child exists.
     */
    static class DataFormatTreeNode extends DefaultMutableTreeNode implements Expandable {

        public DataFormatTreeNode(DataFormat obj) {
            super(obj);
        }

        public boolean isLeaf() {
            return false;
        }
        public boolean getAllowsChildren() {
            return true;
        }

        public void expand() {
            DataFormat format = (DataFormat) getUserObject();

            expandFormat(this, format);
        }

        /**
         * Appends one DataFieldTreeNode per field in the format's field order, adding to any
         * existing children without clearing them.
         */
        public static void expandFormat(DefaultMutableTreeNode addTo, DataFormat format) {
            for (int i = 0; i < format.getFieldCount(); i++) {
                DataField dataField = format.getField(i);
                addTo.add(createNode(dataField));
            }
        }

        private static MutableTreeNode createNode(DataField dataField) {
            return new DataFieldTreeNode(dataField);
        }
    }
    /**
     * Node for one field; only a DataFieldSection is a non-leaf that allows children, and its
     * children come from the section's own format.
     */
    public static class DataFieldTreeNode extends DefaultMutableTreeNode implements Expandable {

        public DataFieldTreeNode(DataField obj) {
            super(obj);
        }

        public boolean isLeaf() {
            return !(getUserObject() instanceof DataFieldSection);
        }

        public boolean getAllowsChildren() {
            return (getUserObject() instanceof DataFieldSection);
        }

        /**
         * The field name is the node's text, used by the default renderer and as the tooltip.
         */
        public String toString() {
            DataField fld = (DataField) getUserObject();
            return fld.getName();
        }

        public void expand() {
            DataField fld = (DataField) getUserObject();
            if (fld instanceof DataFieldSection) {
                DataFieldSection sec = (DataFieldSection) fld;
                DataFormatTreeNode.expandFormat(this, sec.getSectionFormat());
            }
        }

        public DataField getField() {
            return (DataField) getUserObject();
        }

    }
    /**
     * Nodes that can add their own children on demand; the expansion listener calls expand only
     * when the node has none yet.
     */
    public interface Expandable {
        void expand();
    }

    /**
     * Inner class so it can reach the helper's table and cellRenderer; the hierarchical UI asks it
     * for cell borders, and it supplies no annotation component and no margin.
     */
    public class SimpleTreeNodeRenderer extends DefaultTreeCellRenderer implements HierarchicalTreeCellRenderer {
        JTextArea annComponent = new JTextArea();

        Border cellBorder = new ShadowBorder();
        Border dashedCellBorder = new ShadowBorder(ShadowBorder.dottedStroke);


        SimpleTreeNodeRenderer(){
            setIcon(null);
        }
        public Component getTreeCellRendererComponent(JTree tree,
                Object value,
                boolean selected,
                boolean expanded,
                boolean leaf,
                int row,
                boolean hasFocus) {
            Object strValue = value;
            // Unselected text uses the tree's foreground colour, set again on every call.
            setTextNonSelectionColor(tree.getForeground());

            super.getTreeCellRendererComponent(tree, strValue, selected, expanded, leaf, row, hasFocus);

            // Only field nodes get an icon; setting null clears the icon left from the previously
            // rendered cell, so the root is drawn without one.
            Icon itemIcon = null;
            if (value instanceof DataFieldTreeNode){
                DataFieldTreeNode fieldTreeNode = (DataFieldTreeNode)value;
                itemIcon = cellRenderer.getItemIconWithCardinality(table, fieldTreeNode.getField(), table.getDataFormatTableView());
            }
            setIcon(itemIcon);
            setToolTipText(value.toString());

            return this;
        }

        public Component getTreeCellAnnotationRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            return null;
        }

        /**
         * The root and fields whose minimum occurrence is not 0 get the solid shadow border.
         */
        public Border getCellBorder(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            if (value instanceof DataFieldTreeNode){
                DataFieldTreeNode node = (DataFieldTreeNode)value;
                DataField fld = (DataField)node.getUserObject();
                if (fld.getMinOccurs() == 0){ // optional fields get a dotted border
                    return dashedCellBorder;
                }
            }
            return cellBorder;
        }

        public Insets getCellMargin(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            return null;
        }
    }
}
