/*
 * Shows a project's cartridges in a tree on the left and the dependencies of the selected tree
 * element in a DependencyEditor on the right. The constructor wires the split pane and a selection
 * listener, then fills the tree once from the analyzer's project metadata. On each selection the
 * listener asks the CartridgeAnalyzer for outgoing and incoming dependencies and groups them by
 * cartridge or by element. display then strips the selected element from both groups before
 * passing incoming, selected and outgoing to the editor. select and findNode go the other way,
 * from a metadata object to its tree node.
 */
package com.ixnodor.transform.design.ui.dependency;

import com.ixnodor.transform.design.CartridgeMetaData;
import com.ixnodor.transform.design.DesignElementMetaData;
import com.ixnodor.transform.design.ProjectMetaData;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.tree.BaseTree;
import com.ixnodor.transform.swing.tree.BasicTreeCellRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class DependencyPanel extends DialogPanel {
    BaseTree tree;
    private DefaultMutableTreeNode root = new DefaultMutableTreeNode( "Project" );
    private DefaultTreeModel model;
    JSplitPane splitPane;
    private CartridgeAnalyzer cartridgeAnalyzer;
    IApplication application;
    DependencyEditor dependencyEditor;

    /**
     * Wraps this panel in a new frame that is disposed, not hidden, when closed; the 700 by 600
     * size is set before SwingUtils.maximizeWindow is called on it.
     */
    public void showFrame() {
        JFrame frame = new JFrame();
        frame.setTitle( "Analyze Project" );
        frame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
        frame.getContentPane().add( this );
        frame.setSize( new Dimension( 700, 600 ) );
        SwingUtils.maximizeWindow( frame );
        frame.setVisible( true );
    }

    public DependencyPanel( CartridgeAnalyzer cartridgeAnalyzer, IApplication application ) {
        tree = new BaseTree();
        model = new DefaultTreeModel( root );
        splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT );
        dependencyEditor = new DependencyEditor( this );
        this.cartridgeAnalyzer = cartridgeAnalyzer;
        this.application = application;
        tree.setModel( model );
        tree.setCellRenderer( new MessageFormatNodeRenderer() );
        JScrollPane comp = new JScrollPane( tree );
        comp.setPreferredSize( new Dimension( 250, 300 ) );
        splitPane.setLeftComponent( comp );
        splitPane.setRightComponent( dependencyEditor );
        splitPane.setDividerLocation( 0.3 );
        splitPane.setResizeWeight( 0.5 );
        setLayout( new BorderLayout() );
        add( splitPane, BorderLayout.CENTER );
        tree.addTreeSelectionListener( new TreeSelectionListener() {
            public void valueChanged( TreeSelectionEvent e ) {
                // Reads the tree's current selection rather than the event; a null path, as when
                // the selection is cleared, leaves the editor showing its previous content.
                TreePath leadSelectionPath = tree.getSelectionPath();
                if ( leadSelectionPath == null ) {
                    return;
                }
                TreeNode treeNode = ( TreeNode ) leadSelectionPath.getLastPathComponent();
                if ( treeNode instanceof DefaultMutableTreeNode ) {
                    Object userObject = ( ( DefaultMutableTreeNode ) treeNode ).getUserObject();
                    if ( userObject instanceof CartridgeMetaData ) {
                        CartridgeMetaData cartridgeMetaData = ( CartridgeMetaData ) userObject;
                        List outgoing = cartridgeAnalyzer.findOutgoing( cartridgeMetaData );
                        List incoming = cartridgeAnalyzer.findIncoming( cartridgeMetaData );
                        // The grouping flag is false for outgoing and true for incoming
                        // dependencies; cartridges group by cartridge, while elements and
                        // functions below group by element.
                        display( cartridgeMetaData, CartridgeAnalyzer.groupByCartridge( outgoing, false ), CartridgeAnalyzer.groupByCartridge( incoming, true ) );
                    } else if ( userObject instanceof CartridgeMetaData.ServiceElementMetaData ) {
                        CartridgeMetaData.ServiceElementMetaData serviceElementMetaData = ( CartridgeMetaData.ServiceElementMetaData ) userObject;
                        List outgoing = cartridgeAnalyzer.findOutgoing( serviceElementMetaData );
                        List incoming = cartridgeAnalyzer.findIncoming( serviceElementMetaData );
                        display( serviceElementMetaData, CartridgeAnalyzer.groupByElement( outgoing, false ), CartridgeAnalyzer.groupByElement( incoming, true ) );
                    } else if ( userObject instanceof CartridgeMetaData.FunctionDefMetaData ) {
                        CartridgeMetaData.FunctionDefMetaData serviceElementMetaData = ( CartridgeMetaData.FunctionDefMetaData ) userObject;
                        List outgoing = cartridgeAnalyzer.findOutgoing( serviceElementMetaData );
                        List incoming = cartridgeAnalyzer.findIncoming( serviceElementMetaData );
                        display( serviceElementMetaData, CartridgeAnalyzer.groupByElement( outgoing, false ), CartridgeAnalyzer.groupByElement( incoming, true ) );
                    } else {
                        // Any other user object, such as the ProjectMetaData at the root, clears
                        // the editor by passing no center and two empty lists.
                        display( null, new ArrayList(), new ArrayList() );
                    }
                }
            }
        } );
        // populate edits tree nodes directly, which DefaultTreeModel does not report, so
        // nodeStructureChanged must follow it for the tree to show the new children.
        populate( cartridgeAnalyzer.getProjectMetaData() );
        model.nodeStructureChanged( root );
    }

    /**
     * Selects the tree node holding this exact object and expands its ancestors via
     * makeVisibleExt; the object must already be in the tree, since findNode returns null
     * otherwise.
     */
    public void select( DesignElementMetaData designElementMetaData ) {
        DefaultMutableTreeNode node = findNode( designElementMetaData );
        TreePath path = new TreePath( node.getPath() );
        tree.makeVisibleExt( path );
        tree.setSelectionPath( path );
    }

    /**
     * Checks the root first because the recursive search below only compares children.
     */
    DefaultMutableTreeNode findNode( DesignElementMetaData elm ) {
        if ( root.getUserObject() == elm ) {
            return root;
        }
        return findNode( root, elm );
    }

    /**
     * Depth-first pre-order search by identity: each child is compared before its own subtree, so
     * for root, cartridge C and element E the order is C, then E, then C's next sibling. Returns
     * the first match or null. The cast holds because populate adds only DefaultMutableTreeNode
     * children.
     */
    DefaultMutableTreeNode findNode( DefaultMutableTreeNode node, DesignElementMetaData designElementMetaData ) {
        int count = node.getChildCount();
        for ( int i = 0; i < count; i++ ) {
            TreeNode treeNode = node.getChildAt( i );
            DefaultMutableTreeNode childNode = ( DefaultMutableTreeNode ) treeNode;
            if ( childNode.getUserObject() == designElementMetaData ) {
                return childNode;
            }
            DefaultMutableTreeNode found = findNode( childNode, designElementMetaData );
            if ( found != null ) {
                return found;
            }
        }
        return null;
    }

    /**
     * Mutates the given lists in place, so they must be modifiable; with a null center the lists
     * are empty and nothing is removed.
     */
    private void display( Object cartridgeMetaData, List outgoing, List incoming ) {
        // the selected element itself is not shown as its own dependency
        removeNode( outgoing, cartridgeMetaData );
        removeNode( incoming, cartridgeMetaData );
        dependencyEditor.init( incoming, cartridgeMetaData, outgoing );
    }

    private void removeNode( List outgoing, Object cartridgeMetaData ) {
        // Removes every entry whose entity is the same object, not just the first; removal goes
        // through the iterator so the loop does not trip a ConcurrentModificationException.
        for ( Iterator iterator = outgoing.iterator(); iterator.hasNext(); ) {
            CartridgeAnalyzer.EntityDependency entityDependency = ( CartridgeAnalyzer.EntityDependency ) iterator.next();
            if ( entityDependency.getEntity() == cartridgeMetaData ) {
                iterator.remove();
            }
        }
    }

    private void dump( List outgoing, boolean source ) {
    }

    /**
     * Rebuilds the whole tree. The root takes the project and each cartridge becomes a child.
     * Under each cartridge its service elements come first, then its functions, in list order.
     * Only the root path is expanded, so cartridges start collapsed.
     */
    void populate( ProjectMetaData projectMetaData ) {
        projectMetaData.getName();
        root.removeAllChildren();
        root.setUserObject( projectMetaData );
        List cartridges = projectMetaData.getCartridges();
        for ( int i = 0; i < cartridges.size(); i++ ) {
            CartridgeMetaData cartridgeMetaData = ( CartridgeMetaData ) cartridges.get( i );
            DefaultMutableTreeNode carNode = new DefaultMutableTreeNode( cartridgeMetaData );
            root.add( carNode );
            List definedServiceElements = cartridgeMetaData.getDefinedServiceElements();
            for ( int j = 0; j < definedServiceElements.size(); j++ ) {
                CartridgeMetaData.ServiceElementMetaData serviceElementMetaData = ( CartridgeMetaData.ServiceElementMetaData ) definedServiceElements.get( j );
                carNode.add( new DefaultMutableTreeNode( serviceElementMetaData ) );
            }
            List functions = cartridgeMetaData.getFunctions();
            for ( int j = 0; j < functions.size(); j++ ) {
                Object func = functions.get( j );
                carNode.add( new DefaultMutableTreeNode( func ) );
            }
        }
        tree.expandPath( new TreePath( root.getPath() ) );
    }

    public boolean save() {
        return false;
    }

    public boolean checkValid() throws IllegalStateException {
        return false;
    }

    /**
     * Renders cartridges and the project in bold and everything else in plain type, with icons
     * from MetaIconProvider and a background that matches the tree's.
     */
    class MessageFormatNodeRenderer extends BasicTreeCellRenderer {

        Font boldFont;
        /**
         * Initialised before the constructor body runs, so it is already set when boldFont is
         * derived from it.
         */
        Font plainFont = UIManager.getFont( "Tree.font" );

        MessageFormatNodeRenderer() {
            // ORing Font.BOLD into the existing style keeps any italic bit, so an italic tree font
            // becomes bold italic.
            boldFont = new Font( plainFont.getFontName(), plainFont.getStyle() | Font.BOLD, plainFont.getSize() );
        }

        public Component getTreeCellRendererComponent( JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus ) {
            super.getTreeCellRendererComponent( tree, value, selected, expanded, leaf, row, hasFocus );
            setBackground( tree.getBackground() );
            if ( value instanceof DefaultMutableTreeNode ) {
                value = ( ( DefaultMutableTreeNode ) value ).getUserObject();
            }
            backgroundNonSelectionColor = tree.getBackground();
            setIcon( MetaIconProvider.getIcon( value ) );
            if ( value instanceof CartridgeMetaData ) {
                setFont( boldFont );
            } else if ( value instanceof CartridgeMetaData.ServiceElementMetaData ) {
                setFont( plainFont );
            } else if ( value instanceof ProjectMetaData ) {
                setFont( boldFont );
            } else {
                setFont( plainFont );
            }
            return this;
        }
    }
}
