/*
 * Shows a hierarchy of IDesignElement objects as a Swing tree, with an action toolbar above it,
 * and keeps the tree nodes in step with the elements. setRootElement builds the whole node tree
 * and registers a change listener; that listener and the public updateNode calls re-sync subtrees
 * through updateChildren, which reorders, inserts and trims child nodes in place. Selection events
 * are deferred to the event queue and, while a mouse button is down, parked in lastPressEvent so
 * they reach the ExplorerSelectionListener only after the release. Nodes that expand on demand get
 * a placeholder child and are filled on first expansion via the ExplorerTreeExpansionController.
 * Dragging serializes the chosen element to XML text through the designer, so setDesigner must be
 * called before any drag starts.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DesignElementChangeListener;
import com.ixnodor.transform.design.DesignElementEvent;
import com.ixnodor.transform.design.DesignElementNode;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.app.impl.IMainWindowImpl;
import com.ixnodor.transform.design.serial.DesignElementSerialManager;
import com.ixnodor.transform.design.serial.DesignElementSerialText;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.lang.ObjectUtil;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.swing.icon.FixedSizeIcon;
import com.ixnodor.transform.swing.icon.MergedIcon;
import com.ixnodor.transform.swing.tree.BasicTreeCellRenderer;
import com.ixnodor.transform.swing.tree.TreeSearchHandler;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Action;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Base implementation of the Explorer Panel.
 * <p>
 * The Explorer Panel holds the tree and a toolbar of actions.
 */
public abstract class ExplorerPanelBase extends AbstractWindow implements IExplorerWindow {
    /**
     * One logger is shared by every panel and subclass; this class writes debug messages to it
     * when serialization fails or a changed element has no parent.
     */
    protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui"); // $NON-NLS-1$

    /**
     * Starts as an element-less node so the model has a root before any element is set;
     * setRootElement destroys it and installs a new node, re-pointing the model each time.
     */
    private DesignElementNodeImpl root = new DesignElementNodeImpl();
    private DefaultTreeModel model = new DefaultTreeModel(root);

    /**
     * The element currently shown. Besides feeding the tree, it is the filter the change listener
     * uses to ignore events from other hierarchies.
     */
    private IDesignElement rootElement = null;
    /**
     * Checked for null before selection and popup notifications; set after construction through
     * setExplorerSelectionListener.
     */
    ExplorerSelectionListener selListener;
    /**
     * Optional; when present it is asked to populate a node the first time that node is expanded
     * on demand.
     */
    ExplorerTreeExpansionController expansionController;
    DragTree explorerTree;
    /**
     * Supplies the serializer, serialization context, UI manager and fallback icons; asString
     * dereferences it without a null check.
     */
    DesignerUI designer;
    /**
     * A single instance is kept so setRootElement can remove exactly the listener it added to the
     * previous root.
     */
    ExplorerDesignElementChangeListener rootElementListener = new ExplorerDesignElementChangeListener();

    JScrollPane treeScroller;
    /**
     * The last single selection reported to selListener. It is updated only in
     * processTreeSelection and only when a listener is set, so it can differ from the tree's live
     * selection returned by getSelectedNodeImpl.
     */
    DesignElementNodeImpl selectedNode = null;

    /**
     * ActionToolBar to set actions for the explorer
     */
    ActionToolBar explorerToolBar = new ActionToolBar();

    /**
     * Badge images are loaded once per panel and layered over element icons by
     * getDesignElementIcon: lock for read-only nodes, excluded badge for excluded elements,
     * modified marker for changed ones.
     */
    private Icon lockIcon = ImageUtils.getImage("/images/lock.gif", this);
    private Icon excludedIcon = ImageUtils.getImage("/images/excludedbadge.gif", this);
    private ImageIcon modifiedIcon = ImageUtils.getImage("/images/elementModified.gif", this);
    private String windowName;

    /**
     * Constructor for ExplorerPanelBase
     *
     * @param windowName
     */
    public ExplorerPanelBase(String windowName) {
        this.windowName = windowName;
        HelpManager.setHelpIdString(this, "Explorer"); // $NON-NLS-1$

        model.setRoot(root);

        explorerToolBar.setBackground(UIManager.getColor("ToolBar.background"));
        // Create tree object
        explorerTree = new DragTree(model);
        // The renderer keeps a reference to this panel so it can call back for icons and
        // foreground colour, which subclasses may override.
        explorerTree.setCellRenderer(new DesignElementNodeImplRenderer(this));

        treeScroller = new JScrollPane(explorerTree);
        treeScroller.setBorder(null);

        // Add objects to panel
        setLayout(new BorderLayout());
        add(explorerToolBar, BorderLayout.NORTH);
        // Must run after explorerTree exists, since it installs the drag transfer handler and drop
        // mode on the tree.
        enableDND();

        // Added with no constraint, so BorderLayout places the scroll pane in the center below the
        // toolbar.
        add(treeScroller);

        // Disable JTree copy/paste accelerators.
        explorerTree.getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
        // Removing both the key strokes and the action-map entries stops Ctrl+C and Ctrl+V from
        // reaching the tree's built-in copy and paste; drag still goes through the handler
        // installed by enableDND.
        explorerTree.getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
        explorerTree.getActionMap().remove("copy");
        explorerTree.getActionMap().remove("paste");

        // Every selection change goes through handleTreeSelection, which defers it so the
        // mouse-pressed state can be checked after the current mouse handlers have run.
        explorerTree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                handleTreeSelection(e);
            }
        });

        explorerTree.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                // Cleared before handleMouseRelease runs, because that method acts only when the
                // flag is false.
                mousePressed = false;
                handleMouseRelease(e);
                explorer_CheckPopup(e);
            }

            public void mousePressed(MouseEvent e) {
                // Set first so any selection event caused by this press, processed later on the
                // event queue, is parked in lastPressEvent instead of being reported at once.
                mousePressed = true;
                explorer_mousePressed(e);
                // Refreshes the drag source right after the press, so a drag started from this
                // press carries the newly pressed row.
                computeDragSelection();
                explorer_CheckPopup(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                int selRow = explorerTree.getRowForLocation(e.getX(), e.getY());
                // getRowForLocation returns -1 when no row is under the pointer, so double clicks
                // on empty space do nothing.
                if (e.getClickCount() == 2 && selRow != -1) {
                    explorerTree.expandRow(selRow);
                }
            }
        });

        explorerTree.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // Delete, Enter and the context-menu key are handled on release rather than press.
                explorer_keyReleased(e);
            }
        });

        // The expansion handler fills on-demand nodes when the user opens them.
        explorerTree.addTreeExpansionListener(new ExplorerTreeExpansionHandler());

        setPreferredSize(new Dimension(225, 400));
        setMinimumSize(new Dimension(125, 100));

        // The search handler is created with the tree and no reference to it is kept here.
        new TreeSearchHandler(explorerTree);

        explorerToolBar.initToolbar();
        explorerToolBar.initTableToolBarBorder();

        explorerTree.enableNodeOverlay();
        
        explorerToolBar.setBorder(new SimpleLineBorder(4, SwingUtils.getBorderLineColor()));
    }

    /**
     * Sets the tree's drag selection to the node at the lead selection path, taken from the pending selection event if
     * there is one.
     */
    final void computeDragSelection() {
        // Runs when a press event is parked, or when no drag selection exists yet; otherwise the
        // current drag selection is kept. The parked event's new lead path wins over the tree's
        // lead path because the deferred selection may not yet be reflected in what the tree
        // reports. A missing lead path clears the drag selection.
        if (lastPressEvent != null || explorerTree.getDragSelection() == null) {
            TreePath newLeadSelectionPath = null;
            if (lastPressEvent != null) {
                newLeadSelectionPath = lastPressEvent.getNewLeadSelectionPath();
            } else {
                newLeadSelectionPath = explorerTree.getLeadSelectionPath();
            }
            if (newLeadSelectionPath != null) {
                DesignElementNode dpath = toDesignElement(newLeadSelectionPath);
                explorerTree.setDragSelection(dpath);
            } else {
                explorerTree.setDragSelection(null);
            }
        }
    }

    /**
     * Cached IDesignElement[] class
     */
    static Class designElementsClass;

    /**
     * getDesignElementsFlavor
     *
     * @return DataFlavor
     */
    static DataFlavor getDesignElementsFlavor() {
        // Builds a local-object MIME type naming the IDesignElement[] class, caching the Class in
        // a static field so Class.forName runs once. The result looks like
        // application/x-java-jvm-local-objectref;class="[L...IDesignElement;". Returns null if
        // DataFlavor cannot resolve the class, and canImport then rejects every drop.
        try {
            StringBuffer buffer = new StringBuffer("application/x-java-jvm-local-objectref;class=\""); //$NON-NLS-1$
            Class c = designElementsClass;
            try {
                if (c == null) {
                    // This is the JVM binary name of an IDesignElement array; getName on the
                    // loaded class returns the same string for the MIME parameter.
                    c = Class.forName("[Lcom.ixnodor.transform.design.IDesignElement;"); //$NON-NLS-1$
                    designElementsClass = c;
                }
            } catch (ClassNotFoundException e) {
                // The failure is rethrown as an Error, so the outer ClassNotFoundException
                // handler, which only covers the DataFlavor constructor, does not swallow it.
                throw new NoClassDefFoundError(e.getMessage());
            }

            String mimeType = buffer.append(c.getName()).append("\"").toString(); //$NON-NLS-1$
            DataFlavor designElmFlavor = new DataFlavor(mimeType);
            return designElmFlavor;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * enableDND
     */
    private void enableDND() {
        explorerTree.setDragEnabled(true);

        TransferHandler newHandler = new TransferHandler() {
            // Monitor private to this handler; only createTransferable synchronizes on it.
            Object lock = new Object();

            public boolean canImport(JComponent dest, DataFlavor[] flavor) {
                DataFlavor designElementsFlavor = getDesignElementsFlavor();
                // Only the first offered flavor is compared, so a transfer that lists the element
                // flavor second is refused.
                return flavor != null && flavor.length > 0 && flavor[0].equals(designElementsFlavor);
            }

            public int getSourceActions(JComponent c) {
                // Lets the drag gesture start as copy, move or link.
                return COPY_OR_MOVE | LINK;
            }

            // Refreshes the drag selection, falls back to the lead selection path when none is
            // set, then serializes that element to XML and offers the text as a StringSelection,
            // whose flavors are string flavors. Returns null, so no drag happens, when no node or
            // element is found or serialization throws.
            protected Transferable createTransferable(JComponent c) {
                synchronized (lock) {
                    computeDragSelection();
                    DesignElementNode dst = explorerTree.getDragSelection();
                    if (dst == null) {
                        // this is where the user clicked
                        TreePath path = explorerTree.getLeadSelectionPath();
                        if (path != null) {
                            dst = toDesignElement(path);
                        }
                    }
                    if (dst != null && dst.getDesignElement() != null) {
                        IDesignElement designElement = dst.getDesignElement();
                        try {
                            String xmlText = asString(designElement);
                            return new StringSelection(xmlText);
                        } catch (SerialException e) {
                            // Serialization failure is logged and ends in the null return below
                            // instead of propagating out of the drag gesture.
                            log.debug("Could not serialize " + designElement);
                        }
                    }
                }
                return null;
            }
        };
        explorerTree.setTransferHandler(newHandler);
        // ON_OR_INSERT lets a drop land either on a node or between nodes.
        explorerTree.setDropMode(DropMode.ON_OR_INSERT);
    }

    /**
     * Shared by every panel and created lazily once per JVM; it is registered for deletion on
     * exit.
     */
    static File copyFolder;

    /**
     * Returns the shared temporary folder, creating it on the first call; IOException from
     * creating the directory propagates to the caller.
     */
    final File createCopyFolder() throws IOException {
        if (copyFolder == null) {
            copyFolder = IOUtil.createTempDir("copy"); // $NON-NLS-1$
            IOUtil.deleteOnExit(copyFolder);
        }
        return copyFolder;
    }

    /**
     * asString
     *
     * @return String
     */
    final String asString(IDesignElement designElement) throws SerialException {
        // Looks up the serializer registered for the "xml" format and casts it to
        // DesignElementSerialText. The line separator is forced to "\n" so the text does not
        // depend on the platform. Returns an empty string when no serializer exists for the
        // element. Requires designer to be set.
        DesignElementSerialManager serialManager = designer.getDesignElementSerialManager();
        DesignElementSerialText serializer = (DesignElementSerialText) serialManager.getDesignElementSerializer(designElement,
                "xml"); // $NON-NLS-1$
        SerializationContext cxt = designer.createSerializationContext(designElement);

        if (serializer != null) {
            serializer.setProperty("line.separator", "\n"); // $NON-NLS-1$ //$NON-NLS-2$

            StringWriter stringStream = new StringWriter();
            serializer.write(designElement, stringStream, cxt);
            String elmText = stringStream.toString();
            return elmText;
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * checkSameRoot
     *
     * @param parentElm
     *            IDesignElement
     * @param nodes
     *            IDesignElement[]
     * @return boolean
     */
    protected boolean checkSameRoot(IDesignElement parentElm, IDesignElement[] nodes) {
        // Compares root ancestors by identity against the target parent's root. At the first node
        // from another root the user is asked once; any answer other than Yes returns false. For
        // example, with nodes from roots R, R, S and parent under R, the dialog appears at the
        // third node. An empty array returns true without asking.
        IDesignElement rootAncestor = parentElm.getRootAncestor();
        for (int i = 0; i < nodes.length; i++) {
            IDesignElement node = nodes[i];
            IDesignElement nodeRootAncestor = node.getRootAncestor();
            if (rootAncestor != nodeRootAncestor) {
                if (JOptionPane.showConfirmDialog(this,
                        "Moving nodes across files may lead to errors. Would you like to continue?") != JOptionPane.YES_OPTION) //$NON-NLS-1$
                    return false;
                break;
            }
        }
        return true;
    }

    /**
     * @param selElm
     *            IDesignElement[]
     * @param oldParents
     *            IDesignElement[]
     */
    final void updateNodeAfterMove(IDesignElement[] selElm, IDesignElement[] oldParents) {
        // The two arrays are parallel, oldParents[i] holding the parent of selElm[i] before the
        // move, as getParent returns when called before moving. Each old parent is refreshed, and
        // the new parent too when it differs, then the moved elements are reselected.
        for (int i = 0; i < selElm.length; i++) {
            IDesignElement elm = selElm[i];
            IDesignElement oldParent = oldParents[i];
            updateNode(oldParent, true);
            IDesignElement newParent = elm.getParent();
            if (oldParent != newParent)
                updateNode(newParent, true);
        }
        select(selElm);
    }

    /**
     * getParent
     *
     * @param selElm
     *            IDesignElement[]
     * @return IDesignElement[]
     */
    final IDesignElement[] getParent(IDesignElement[] selElm) {
        // Snapshot of each element's current parent, index-aligned with the input, for later use
        // with updateNodeAfterMove.
        IDesignElement[] parents = new IDesignElement[selElm.length];
        for (int i = 0; i < selElm.length; i++) {
            IDesignElement elm = selElm[i];
            parents[i] = elm.getParent();
        }
        return parents;
    }

    /**
     * Selection event received while the mouse was pressed
     */
    TreeSelectionEvent lastPressEvent = null;

    /**
     * handleTreeSelection
     *
     * @param e
     *            TreeSelectionEvent
     */
    private void handleTreeSelection(final TreeSelectionEvent e) {
        // invokeLater makes the mousePressed check run after this panel's mousePressed handler,
        // even when the tree's own UI changed the selection first. While the button is down only
        // the latest event is kept; each new one overwrites lastPressEvent.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (mousePressed) {
                    lastPressEvent = e;
                } else {
                    processTreeSelection(e);
                }
            }
        });
    }

    /**
     * handleMouseRelease
     *
     * @param e
     *            MouseEvent
     */
    final void handleMouseRelease(MouseEvent e) {
        // Consumes the parked press event on release. Example: lead moved from row 1 to row 3 on
        // the press; releasing on row 3, or with no new lead, reports the selection normally.
        // Dragging off to row 5 and releasing there instead restores row 1 to the selection and
        // removes row 3, provided the tree's lead is no longer row 1.
        if (!mousePressed) {
            if (lastPressEvent != null) {
                TreeSelectionEvent prevEvent = lastPressEvent;
                lastPressEvent = null;
                TreePath newLeadSelectionPath = prevEvent.getNewLeadSelectionPath();
                TreePath oldLeadSelectionPath = prevEvent.getOldLeadSelectionPath();
                if (e != null) {
                    Point point = e.getPoint();
                    TreePath pathForLocation = explorerTree.getPathForLocation(point.x, point.y);
                    // A press that produced no new lead path is reported as is, since there is no
                    // row to compare against.
                    if (newLeadSelectionPath == null || ObjectUtil.equals(pathForLocation, newLeadSelectionPath)) {
                        // user released mouse on the same row
                        processTreeSelection(prevEvent);
                        return;
                    }
                }
                // If the lead is still the old path there is nothing to undo.
                if (!ObjectUtil.equals(oldLeadSelectionPath, explorerTree.getLeadSelectionPath())) {
                    // user dragged from one path to another but did not release mouse on the same path
                    explorerTree.addSelectionPath(oldLeadSelectionPath);
                    explorerTree.removeSelectionPath(newLeadSelectionPath);
                }
            }
        }
    }

    /**
     * processTreeSelection
     *
     * @param e
     *            TreeSelectionEvent
     */
    private void processTreeSelection(final TreeSelectionEvent e) {
        // Reads the live selection. If there is no single design-element node selected (nothing or
        // several paths), the listener is told of a multi-selection and the rest is skipped.
        // Otherwise the cached selectedNode is updated and reported, the previous lead node is
        // repainted, and focus is restored.
        DesignElementNodeImpl currentSelectedNode = getSelectedNodeImpl();
        // Focus is captured before the listener runs, since listener code may move focus
        // elsewhere.
        boolean hasFocus = explorerTree.hasFocus();

        TreePath oldPath = e.getOldLeadSelectionPath();
        if (currentSelectedNode == null && !isNullNodeSelected()) {
            if (oldPath != null) {
                TreeNode treeNode = (TreeNode) oldPath.getLastPathComponent();
                if (treeNode != null && (treeNode instanceof DesignElementNodeImpl)) {
                    DesignElementNodeImpl impl = (DesignElementNodeImpl) treeNode;
                }
            }

            if (selListener != null)
                selListener.multiSelection();
            return;
        }
        if (selListener != null) {
            // This is the only place the cached selection is written.
            selectedNode = currentSelectedNode;
            IDesignElement designElement = (selectedNode == null) ? null : selectedNode.getDesignElement();
            selListener.selectionChanged(designElement);
        }
        if (oldPath != null) {
            TreeNode treeNode = (TreeNode) oldPath.getLastPathComponent();
            if (treeNode != null && (treeNode instanceof DesignElementNodeImpl)) {
                DesignElementNodeImpl oldNode = (DesignElementNodeImpl) treeNode;
                // Repaints the previous lead row so its look is refreshed after the selection
                // moves away from it.
                model.nodeChanged(oldNode);
            }
        }
        if (hasFocus)
            explorerTree.requestFocus();
    }

    /**
     * True while a mouse button is held down on the tree
     */
    boolean mousePressed = false;

    public String getWindowName() {
        return windowName;
    }

    /**
     *
     * @param designer
     */
    public void setDesigner(DesignerUI designer) {
        this.designer = designer;
    }

    public void setVisible(boolean flag) {
        super.setVisible(flag);
        if (flag) {
            // Moves keyboard focus to the tree each time the panel is shown, so keys reach it at
            // once.
            explorerTree.requestFocus();
        }
    }

    // IExplorer implementation

    public IDesignElement getSelectedElement() {
        // Returns the element from the cached selectedNode, not the live tree selection; see
        // getSelectedElement0 for the live one.
        if (selectedNode != null)
            return selectedNode.getDesignElement();
        return null;
    }

    public DesignElementNode[] getSelectedNodes() {
        // Result entries line up with the selection paths, in the order the selection model
        // reports them.
        TreePath[] paths = explorerTree.getSelectionPaths();
        if (paths != null) {
            return toDesignElementNodes(paths);
        }
        // An empty array, not null, when nothing is selected.
        return new DesignElementNode[0];
    }

    public IDesignElement[] getSelectedElements() {
        TreePath[] paths = explorerTree.getSelectionPaths();
        if (paths != null) {
            return toDesignElements(paths);
        }
        return new IDesignElement[0];
    }

    /**
     * Index-aligned with paths; an entry stays null when its path does not end in a
     * DesignElementNodeImpl.
     */
    private DesignElementNode[] toDesignElementNodes(TreePath[] paths) {
        DesignElementNode[] nodes = new DesignElementNode[paths.length];
        for (int i = paths.length - 1; i >= 0; i--) {
            TreePath path = paths[i];
            TreeNode treeNode = (TreeNode) path.getLastPathComponent();
            if ((treeNode instanceof DesignElementNodeImpl)) {
                DesignElementNodeImpl designElementNodeImpl = (DesignElementNodeImpl) treeNode;
                nodes[i] = designElementNodeImpl;
            }
        }
        return nodes;
    }

    /**
     * Returns null for a path ending in any other kind of tree node.
     */
    private DesignElementNode toDesignElement(TreePath path) {
        TreeNode treeNode = (TreeNode) path.getLastPathComponent();
        if ((treeNode instanceof DesignElementNodeImpl)) {
            DesignElementNodeImpl designElementNodeImpl = (DesignElementNodeImpl) treeNode;
            return designElementNodeImpl;
        }
        return null;
    }

    /**
     * Entries are null where the node is of another type or carries no element, so callers must
     * skip nulls.
     */
    private IDesignElement[] toDesignElements(TreePath[] paths) {
        IDesignElement[] elements = new IDesignElement[paths.length];
        for (int i = paths.length - 1; i >= 0; i--) {
            TreePath path = paths[i];
            TreeNode treeNode = (TreeNode) path.getLastPathComponent();
            if ((treeNode instanceof DesignElementNodeImpl)) {
                DesignElementNodeImpl designElementNodeImpl = (DesignElementNodeImpl) treeNode;
                elements[i] = designElementNodeImpl.getDesignElement();
            }
        }
        return elements;
    }

    /**
     * Sorts the selected paths by their visible row, e.g. rows 7, 2, 5 become 2, 5, 7.
     * getRowForPath gives -1 for paths not currently shown, so those sort first.
     */
    public IDesignElement[] getSelectedElementsOrdered() {
        TreePath[] paths = explorerTree.getSelectionPaths();
        if (paths != null) {
            Arrays.sort(paths, new Comparator() {
                public int compare(Object o1, Object o2) {
                    TreePath path1 = (TreePath) o1;
                    TreePath path2 = (TreePath) o2;
                    int row1 = explorerTree.getRowForPath(path1);
                    int row2 = explorerTree.getRowForPath(path2);
                    return row1 - row2;
                }
            });
            return toDesignElements(paths);
        }
        return new IDesignElement[0];
    }

    /**
     * explorer_keyReleased
     *
     * @param e
     *            KeyEvent
     */
    void explorer_keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            e.consume();
            IDesignElement selElement = getSelectedElement();
            // Delete is consumed so the tree does not handle it; removing the selection is left to
            // the listener.
            selListener.selectionDelete();
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            IDesignElement designElm = getSelectedElement();
            // Enter passes the cached selected element, which may be null, to the listener.
            selListener.selectionEnter(designElm);
            e.consume();
        } else if (e.getKeyCode() == KeyEvent.VK_CONTEXT_MENU) {
            TreePath selectionPath = explorerTree.getSelectionPath();
            // With no selection the path is null, the row is -1 and no bounds come back, so no
            // popup is shown.
            int row = explorerTree.getRowForPath(selectionPath);
            Rectangle bounds = explorerTree.getRowBounds(row);
            if (bounds != null) {
                // The synthetic event sits 10 pixels inside the selected row's bounds and is
                // flagged as a popup trigger, then takes the same popup path as real mouse events.
                MouseEvent mouseEvent = new MouseEvent(explorerTree, 1, 0, 0, bounds.x + 10, bounds.y + 10, 1,
                        true);
                explorer_CheckPopup(mouseEvent);
            }
        }
    }

    /**
     * explorer_CheckPopup
     *
     * @param e
     *            MouseEvent
     */
    void explorer_CheckPopup(MouseEvent e) {
        // Uses the live single selection, so a multi-selection passes null. The point is converted
        // from the tree's coordinates to this panel's before the listener places the menu.
        if (SwingUtils.isPopupTrigger(e)) {
            if (selListener != null) {
                IDesignElement designElm = getSelectedElement0();
                Point explorerPoint = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), this);
                selListener.selectionContextClicked(designElm, explorerPoint);
            }
        }
    }

    /**
     * explorer_mousePressed
     *
     * @param e
     *            MouseEvent
     */
    void explorer_mousePressed(MouseEvent e) {
        // Makes right-click select like left-click. Clicking an unselected row selects only that
        // row. Clicking a row already in a multi-selection resets the selection to that row and
        // adds the earlier paths back, so the multi-selection survives. A lone selected row is
        // left untouched.
        if (SwingUtilities.isRightMouseButton(e)) {
            Point p = e.getPoint();
            int selRow = explorerTree.getRowForLocation(p.x, p.y);
            if (selRow != -1) {
                TreePath path = explorerTree.getPathForRow(selRow);
                if (explorerTree.isPathSelected(path)) { // To support Ctrl + Click
                    TreePath[] existingPaths = explorerTree.getSelectionPaths();
                    if (existingPaths != null && existingPaths.length > 1) {
                        explorerTree.setSelectionPath(path);
                        explorerTree.addSelectionPaths(existingPaths);
                    }
                } else {
                    explorerTree.setSelectionPath(path);
                }
            }
        }
    }

    /**
     * setExplorerSelectionListener
     *
     * @param selListener
     *            ExplorerSelectionListener
     */
    public void setExplorerSelectionListener(ExplorerSelectionListener selListener) {
        this.selListener = selListener;
    }

    /**
     * setExplorerTreeExpansionController
     *
     * @param expansionController
     *            ExplorerTreeExpansionController
     */
    void setExplorerTreeExpansionController(ExplorerTreeExpansionController expansionController) {
        this.expansionController = expansionController;
    }

    /**
     * getRootElement
     *
     * @return IDesignElement
     */
    public IDesignElement getRootElement() {
        return rootElement;
    }

    public void addToolItem(Action toolItem) {
        explorerToolBar.addToolBarAction(toolItem);
    }

    /**
     * addToolItemList
     *
     * @param action
     *            Action
     * @param actions
     *            List
     */
    public void addToolItemList(Action action, List actions) {
        // Delegates to the main window's shared routine so both toolbars build grouped actions the
        // same way.
        IMainWindowImpl.addToolItemListImpl(explorerToolBar, action, actions);
    }

    /**
     * getRootAncestor
     *
     * @param elm
     *            IDesignElement
     * @return IDesignElement
     */
    public IDesignElement getRootAncestor(IDesignElement elm) {
        // Walks parent links until an element reports isRoot; returns null when the chain ends
        // without one or elm is null.
        while (elm != null) {
            if (elm.isRoot())
                return elm;
            elm = elm.getParent();
        }
        return null;
    }

    public Component getPrimaryComponent() {
        // The tree, not the panel, is the component that should receive focus and events.
        return explorerTree;
    }

    public void destroy() {
        // Tears down the node tree, then setRootElement(null) detaches the change listener and
        // leaves an empty root node.
        if (root != null)
            root.destroy();
        setRootElement(null);
    }

    /**
     * isReadOnly
     *
     * @param node
     *            DesignElementNode
     * @return boolean
     */
    public boolean isReadOnly(DesignElementNode node) {
        // A null node counts as writable.
        if (node != null)
            return node.isReadOnly();
        return false;
    }

    /**
     * Acts on change events from the displayed hierarchy: either the event source is the root
     * element or the affected element belongs to it. The affected element must be non-null, since
     * it is dereferenced before any check.
     */
    public class ExplorerDesignElementChangeListener implements DesignElementChangeListener {
        public void designElementChanged(DesignElementEvent e) {
            IDesignElement elm = e.getAffectedElement();
            if (e.getSource() != rootElement && elm.getRootElement() != rootElement)
                return;

            int type = e.getType();
            // Only events of type 1 are acted on; every other type is ignored. The parent subtree
            // is re-synced, covering every tree node that shows that parent.
            if (type == 1) {
                IDesignElement parent = elm.getParent();
                if (parent != null) {
                    updateNode(parent, true);
                } else {
                    log.debug("Could not find parent of " + elm);
                }
            }
        }

    };

    /**
     * setRootElement
     */
    public void setRootElement(IDesignElement rootElement) {
        // Order matters: the listener is removed from the old root before the field changes, and
        // the old node tree is destroyed before the new one is built. A null element gives an
        // element-less root with no children, because addChildren returns early for it.
        if (this.rootElement != null) {
            this.rootElement.removeDesignElementChangeListener(rootElementListener);
            this.rootElement = null;
        }
        this.rootElement = rootElement;
        if (root != null)
            root.destroy();
        if (this.rootElement != null) {
            this.rootElement.addDesignElementChangeListener(rootElementListener);
            root = new DesignElementNodeImpl(rootElement);
        } else {
            root = new DesignElementNodeImpl();
        }
        model.setRoot(root);
        // addChildren fires no model events, so the structure change is announced once afterwards
        // for the whole tree.
        addChildren(root);
        model.nodeStructureChanged(root);
        // Selecting the root fires a selection event, which reaches the listener through
        // handleTreeSelection.
        explorerTree.setSelectionPath(new TreePath(root.getPath()));
    }

    /**
     * isNodeChildrenChanged
     *
     * @param node
     *            DesignElementNodeImpl
     * @return boolean
     */
    private boolean isNodeChildrenChanged(DesignElementNodeImpl node) {
        // Compares by count first, then child by child by identity. For example, nodes holding
        // [A,B] against element children [B,A] differ at index 0 and return true. A node with no
        // element always reports no change.
        IDesignElement element = node.getDesignElement();
        if (element != null) {
            int count = node.getChildCount();
            int elementChildCount = element.getChildCount();
            if (count != elementChildCount)
                return true;

            for (int i = 0; i < count; i++) {
                TreeNode treeNode = node.getChildAt(i);
                DesignElementNodeImpl childNode = (DesignElementNodeImpl) treeNode;
                if (childNode.getDesignElement() != element.getChild(i))
                    return true;
            }
        }
        return false;
    }

    /**
     * updateNode
     *
     * @param elm
     *            IDesignElement
     * @param recursive
     *            boolean
     */
    public void updateNode(IDesignElement elm, boolean recursive) {
        // One element can appear in several nodes; every one of them is re-synced. updateUI then
        // refreshes the tree's renderer and layout even when no node was found.
        List nodes = findNodes(elm);
        for (int i = 0; i < nodes.size(); i++) {
            DesignElementNodeImpl node = (DesignElementNodeImpl) nodes.get(i);
            updateNode(node, recursive);
        }
        explorerTree.updateUI();
    }

    /**
     * updateNode
     */
    private void updateNode(DesignElementNodeImpl node, boolean recursive) {
        if (node != null) {
            explorerTree.isExpanded(new TreePath(node.getPath()));
            // updateChildren does the actual reconciliation; nodeChanged afterwards repaints this
            // node's own row.
            updateChildren(node);
            model.nodeChanged(node);
        }
    }

    /**
     * expandNode
     *
     * @param elm
     *            IDesignElement
     * @param expand
     *            boolean
     */
    void expandNode(IDesignElement elm, boolean expand) {
        // Acts on the node chosen by findNode, which prefers a writable copy; nothing happens when
        // the element is not in the tree.
        DesignElementNodeImpl node = findNode(elm);
        if (node != null) {
            if (expand)
                explorerTree.expandPath(new TreePath(node.getPath()));
            else
                explorerTree.collapsePath(new TreePath(node.getPath()));
        }
    }

    /**
     * expand
     *
     * @param elm
     *            IDesignElement
     */
    public void expand(IDesignElement elm) {
        DesignElementNodeImpl node = findNode(elm);
        if (node != null) {
            explorerTree.expandPath(new TreePath(node.getPath()));
        }
    }

    /**
     * collapse
     *
     * @param elm
     *            IDesignElement
     */
    public void collapse(IDesignElement elm) {
        DesignElementNodeImpl node = findNode(elm);
        if (node != null) {
            explorerTree.collapsePath(new TreePath(node.getPath()));
        }
    }

    /**
     * select
     *
     * @param elm
     *            IDesignElement
     */
    public void select(IDesignElement elm) {
        // The boolean result of the search is dropped; an unknown element leaves the selection as
        // it is.
        selectDesignElement(elm);
    }

    /**
     * A node of this panel's own class is selected directly; any other node is looked up by its
     * element. Returns false when neither way finds it.
     */
    public boolean select(DesignElementNode elm) {
        if (elm instanceof DesignElementNodeImpl) {
            if (selectDesignElement((DesignElementNodeImpl) elm))
                return true;
        }
        return selectDesignElement(elm.getDesignElement());
    }

    /**
     * select
     *
     * @param elms
     *            IDesignElement[]
     */
    public void select(IDesignElement[] elms) {
        // The first element found replaces the selection and later ones are added to it. Null or
        // unknown elements are skipped; if none are found the previous selection stays. Each found
        // path is also scrolled into view.
        boolean firstSelection = true;
        for (int i = 0; i < elms.length; i++) {
            IDesignElement elm = elms[i];
            if (elm == null)
                continue;
            DesignElementNodeImpl node = findNode(elm);
            if (node != null) {
                TreePath path = new TreePath(node.getPath());
                makeVisible(path);
                if (firstSelection) {
                    explorerTree.setSelectionPath(path);
                    firstSelection = false;
                } else {
                    explorerTree.addSelectionPath(path);
                }
            }
        }
    }

    /**
     * selectDesignElement
     *
     * @param elm
     *            IDesignElement
     */
    boolean selectDesignElement(IDesignElement elm) {
        // Returns false, leaving the selection unchanged, when the element has no node in the
        // tree.
        DesignElementNodeImpl node = findNode(elm);
        return selectDesignElement(node);
    }

    /**
     * selectDesignElement
     *
     * @param node
     *            DesignElementNodeImpl
     * @return boolean
     */
    private boolean selectDesignElement(DesignElementNodeImpl node) {
        if (node != null) {
            TreePath path = new TreePath(node.getPath());
            makeVisible(path);
            explorerTree.setSelectionPath(path);
            return true;
        }
        return false;
    }

    /**
     * makeVisible
     *
     * @param path
     *            TreePath
     */
    void makeVisible(TreePath path) {
        // makeVisible expands every ancestor. The row is scrolled into view, then the rectangle is
        // grown 30 pixels up and down and scrolled again, so there is some context around it when
        // space allows.
        explorerTree.makeVisible(path);
        Rectangle rect = explorerTree.getPathBounds(path);
        if (rect != null) {
            explorerTree.scrollRectToVisible(rect);
            rect.grow(0, 30);
            explorerTree.scrollRectToVisible(rect);
        }
    }

    /**
     * findNode
     *
     * @param elm
     *            IDesignElement
     * @return DesignElementNodeImpl
     */
    DesignElementNodeImpl findNode(IDesignElement elm) {
        // Among all nodes holding the element, in depth-first order, the first writable one wins;
        // if all are read-only the first match is returned. For matches [read-only a, writable b,
        // writable c] the result is b. Returns null when there is no match.
        List nodes = findNodes(elm);
        DesignElementNodeImpl toRet = null;
        for (int i = 0; i < nodes.size(); i++) {
            DesignElementNodeImpl node = (DesignElementNodeImpl) nodes.get(i);
            if (!node.isReadOnly()) {
                toRet = node;
                break;
            }
            if (toRet == null)
                toRet = node;
        }
        return toRet;
    }

    /**
     * findNodes
     *
     * @param elm
     *            IDesignElement
     * @return List
     */
    List findNodes(IDesignElement elm) {
        // The root is checked separately because the recursive search only looks at children. When
        // the root matches, its descendants are not searched.
        if (root.getDesignElement() == elm) {
            ArrayList toRet = new ArrayList();
            toRet.add(root);
            return toRet;
        }
        return findNodes(root, elm);
    }

    /**
     * findNodes
     *
     * @param node
     *            DesignElementNodeImpl
     * @param elm
     *            IDesignElement
     * @return List
     */
    List findNodes(DesignElementNodeImpl node, IDesignElement elm) {
        ArrayList toRet = new ArrayList();
        findNodes(node, elm, toRet);
        return toRet;
    }

    /**
     * findNodes
     *
     * @param node
     *            DesignElementNodeImpl
     * @param elm
     *            IDesignElement
     * @param toRet
     *            List
     */
    void findNodes(DesignElementNodeImpl node, IDesignElement elm, List toRet) {
        // Pre-order depth-first search matching by identity. It keeps descending after a match, so
        // an element nested under another node for the same element is also found. Every child is
        // assumed to be a DesignElementNodeImpl.
        int count = node.getChildCount();
        for (int i = 0; i < count; i++) {
            TreeNode treeNode = node.getChildAt(i);
            DesignElementNodeImpl childNode = (DesignElementNodeImpl) treeNode;
            if (childNode.getDesignElement() == elm)
                toRet.add(childNode);
            findNodes(childNode, elm, toRet);
        }
    }

    /**
     * prepareIntArray
     *
     * @param index
     *            int
     * @return int[]
     */
    private static int[] prepareIntArray(int index) {
        // Wraps one child index in the array form DefaultTreeModel's insert notification expects.
        return new int[] { index };
    }

    /**
     * updateChildren
     *
     * @param node
     *            DesignElementNodeImpl
     */
    boolean updateChildren(DesignElementNodeImpl node) {
        // Reconciles node's children with its element's children by index and identity, firing
        // model events as it goes. Example: nodes [A,B,C] against children [B,C]: B is pulled from
        // index 1 to 0 giving [B,A,C], C moves to 1 giving [B,C,A], and the trailing A is removed.
        // Returns true if anything changed at this level or below. The node must carry an element.
        boolean modified = false;
        IDesignElement elm = node.getDesignElement();
        int count = elm.getChildCount();
        for (int i = 0; i < count; i++) {
            IDesignElement childElm = elm.getChild(i);
            DesignElementNodeImpl existingChildNode = null;
            boolean newChild = false;
            if (i < node.getChildCount()) {
                DesignElementNodeImpl childNode = (DesignElementNodeImpl) node.getChildAt(i);
                if (childNode.getDesignElement() == childElm) {
                    // Nodes that expand on demand keep their current children; they are refreshed
                    // on expansion instead.
                    if (!childNode.shouldExpandOnDemand()) {
                        boolean childMod = updateChildren(childNode);
                        modified = childMod ? true : modified;
                    }
                    continue;
                }
                // else, check if a later node already holds that child and take it out to move it here
                for (int j = i + 1; j < node.getChildCount(); j++) {
                    childNode = (DesignElementNodeImpl) node.getChildAt(j);
                    if (childNode.getDesignElement() == childElm) {
                        // The matching node is detached first so it is never in two positions;
                        // since the loop breaks at once, the shifted indices do not matter.
                        model.removeNodeFromParent(childNode);
                        existingChildNode = childNode;
                        break;
                    }
                }
            }

            modified = true;
            // Reusing a moved node keeps its subtree and expansion state; only a missing child
            // gets a fresh node.
            if (existingChildNode == null) {
                existingChildNode = new DesignElementNodeImpl(childElm);
                newChild = true;
            }

            node.insert(existingChildNode, i);
            model.nodesWereInserted(node, prepareIntArray(i));

            // A fresh on-demand node gets one element-less placeholder child so the tree shows an
            // expand handle. A moved on-demand node keeps its existing children and gets neither a
            // placeholder nor a recursive update.
            if (existingChildNode.shouldExpandOnDemand() && newChild) {
                // has dynamic children and has never been expanded
                existingChildNode.add(new DesignElementNodeImpl());
                model.nodesWereInserted(existingChildNode, prepareIntArray(0));
            } else if (!existingChildNode.shouldExpandOnDemand()) {
                boolean childMod = updateChildren(existingChildNode);
                modified = childMod ? true : modified;
            }
        }
        // Remove childnodes more than number of element children count
        while (node.getChildCount() > count) {
            modified = true;
            DesignElementNodeImpl childNode = (DesignElementNodeImpl) node.getChildAt(node.getChildCount() - 1);
            model.removeNodeFromParent(childNode);
        }
        if (modified)
            model.nodeChanged(node);
        return modified;
    }

    /**
     * addChildren
     *
     * @param node
     *            DesignElementNodeImpl
     */
    void addChildren(DesignElementNodeImpl node) {
        // Builds the subtree for the first time without firing model events; the caller must
        // announce the structure change, as setRootElement does. On-demand children get only a
        // placeholder, the others are filled recursively.
        IDesignElement elm = node.getDesignElement();
        if (elm == null)
            return;
        int count = elm.getChildCount();
        for (int i = 0; i < count; i++) {
            IDesignElement childElm = elm.getChild(i);
            DesignElementNodeImpl childNode = new DesignElementNodeImpl(childElm);
            node.add(childNode);
            if (childNode.shouldExpandOnDemand()) {
                // has dynamic children and has never been expanded
                childNode.add(new DesignElementNodeImpl());
            } else {
                addChildren(childNode);
            }
        }
    }

    /**
     * Tries the element's UI icon first, then the designer's icon. Only an ImageIcon yields an
     * Image; any other icon type, or no designer, returns null.
     */
    protected Image getDesignElementImage(DesignElementNode node) {
        IDesignElement element = node.getDesignElement();
        Icon icon = null;
        if (designer != null) {
            DesignElementUI designElementUI = designer.getUIManager().getDesignElementUI(element);
            icon = designElementUI.getIcon(element);
            if (icon == null)
                icon = designer.getIcon(element);
        }
        if (icon instanceof ImageIcon)
            return ((ImageIcon) icon).getImage();
        return null;
    }

    /**
     * Builds the row icon in layers: a base icon from the element UI, then the designer, then an
     * empty icon; a modified marker merged on top; finally a lock badge for read-only nodes, or
     * else an excluded badge when the element or an ancestor is excluded. The lock takes
     * precedence over the excluded badge.
     */
    protected Icon getDesignElementIcon(DesignElementNode node) {
        IDesignElement element = node.getDesignElement();
        Icon icon = null;
        if (designer != null) {
            DesignElementUI designElementUI = designer.getUIManager().getDesignElementUI(element);
            icon = designElementUI.getIcon(element);
            if (icon == null)
                icon = designer.getIcon(element);

            if (icon == null) {
                icon = EmptyIcon.DEFAULT;
            }
        }
        if (element.isModified()) {
            icon = new MergedIcon(modifiedIcon, icon, 1);
        }
        if (node.isReadOnly()) {
            return createLockedIcon(icon, lockIcon);
        } else if (isExcluded(element)) {
            return createLockedIcon(icon, excludedIcon);
        }
        return icon;
    }

    /**
     *
     * @param icon
     * @param lockIcon
     * @return
     */
    public static Icon createLockedIcon(Icon icon, Icon lockIcon) {
        // Both the base icon and the badge are wrapped at the base icon's size plus 3 pixels, e.g.
        // 16x16 becomes 19x19, with different offset arguments, then merged so the badge overlays
        // the base.
        FixedSizeIcon delegate1 = new FixedSizeIcon(icon, icon.getIconWidth() + 3, icon.getIconHeight() + 3, 2, 1);
        FixedSizeIcon delegate2 = new FixedSizeIcon(lockIcon, icon.getIconWidth() + 3, icon.getIconHeight() + 3, 4, 3);
        return new MergedIcon(delegate1, delegate2);
    };

    /**
     * getDesignElementForeColor
     *
     * @param element
     *            IDesignElement
     * @return Color
     */
    protected Color getDesignElementForeColor(IDesignElement element) {
        // Hook for subclasses; null tells the renderer to keep its default foreground.
        return null;
    }

    /**
     * getSelectedNode
     *
     * @return DesignElementNode
     */
    public DesignElementNode getSelectedNode() {
        // Returns the cached node last reported to the listener, not the live selection.
        return selectedNode;
    }

    /**
     * getSelectedNodeImpl
     *
     * @return DesignElementNodeImpl
     */
    public DesignElementNodeImpl getSelectedNodeImpl() {
        // Returns the node only when exactly one path is selected and it ends in a
        // DesignElementNodeImpl; empty, multiple or foreign selections give null.
        TreePath[] selPathArr = explorerTree.getSelectionPaths();
        if (selPathArr != null && selPathArr.length == 1) {
            TreeNode treeNode = (TreeNode) selPathArr[0].getLastPathComponent();
            if (treeNode != null && (treeNode instanceof DesignElementNodeImpl)) {
                DesignElementNodeImpl selNode = (DesignElementNodeImpl) treeNode;
                return selNode;
            }
        }
        return null;
    }

    /**
     * getSelectedElement0
     *
     * @return IDesignElement
     */
    final IDesignElement getSelectedElement0() {
        // Live counterpart of getSelectedElement, used for popups so they reflect the current
        // selection.
        DesignElementNodeImpl selectedNode = getSelectedNodeImpl();
        if (selectedNode != null) {
            return selectedNode.getDesignElement();
        }
        return null;
    }

    /**
     * isNullNodeSelected
     *
     * @return boolean
     */
    boolean isNullNodeSelected() {
        // True only for a single selected node of this class whose element is null; any other
        // selection gives false.
        TreePath[] selPathArr = explorerTree.getSelectionPaths();
        if (selPathArr != null && selPathArr.length == 1) {
            TreeNode treeNode = (TreeNode) selPathArr[0].getLastPathComponent();
            if (treeNode != null && (treeNode instanceof DesignElementNodeImpl)) {
                IDesignElement elm = ((DesignElementNodeImpl) treeNode).getDesignElement();
                if (elm == null) // it is a null node
                    return true;
                return false;
            }
        }
        return false;
    }

    /**
     * getSelectedElementAncestor
     *
     * @param cls
     *            Class
     * @return IDesignElement
     */
    public IDesignElement getSelectedElementAncestor(Class cls) {
        DesignElementNodeImpl selectedNode = getSelectedNodeImpl();
        if (selectedNode != null) {
            DesignElementNodeImpl ancestorNode = getAncestorNode(selectedNode, cls);
            if (ancestorNode != null)
                return ancestorNode.getDesignElement();
        }
        return null;
    }

    /**
     * getAncestorNode
     *
     * @param node
     *            DesignElementNodeImpl
     * @param cls
     *            Class
     * @return DesignElementNodeImpl
     */
    public DesignElementNodeImpl getAncestorNode(DesignElementNodeImpl node, Class cls) {
        // Walks tree-node parents from the given node, returning the first whose element is an
        // instance of cls. It stops at a parent of another type or at the top. Nodes without an
        // element never match, since isInstance(null) is false.
        while (node != null) {
            IDesignElement elm = node.getDesignElement();
            if (cls.isInstance(elm))
                return node;
            TreeNode parent = node.getParent();
            if (parent instanceof DesignElementNodeImpl) {
                node = (DesignElementNodeImpl) parent;
            } else {
                break;
            }
        }
        return null;
    }

    /**
     * @param elm
     *            IDesignElement
     * @param cls
     *            Class
     * @return IDesignElement
     */
    public IDesignElement getAncestorElement(IDesignElement elm, Class cls) {
        // Same walk over element parents instead of tree nodes; elm itself is checked first.
        while (elm != null) {
            if (cls.isInstance(elm))
                return elm;
            elm = elm.getParent();
        }
        return null;
    }

    /**
     * getParentElement
     *
     * @param elm
     *            IDesignElement
     * @return IDesignElement
     */
    public IDesignElement getParentElement(IDesignElement elm) {
        // Uses the tree first: the node's parent node gives the answer, and a node without a
        // parent, i.e. the root, gives null. An element with no node, for example below an
        // unexpanded on-demand node, is searched in the element hierarchy from rootElement
        // instead.
        DesignElementNodeImpl elmNode = findNode(elm);
        if (elmNode != null) {
            DesignElementNodeImpl parent = (DesignElementNodeImpl) elmNode.getParent();
            if (parent != null) {
                return parent.getDesignElement();
            }
            return null;
        }
        return findDesignElementParent(rootElement, elm);
    }

    /**
     * findDesignElementParent
     *
     * @param currentElement
     *            IDesignElement
     * @param elm
     *            IDesignElement
     * @return IDesignElement
     */
    public IDesignElement findDesignElementParent(IDesignElement currentElement, IDesignElement elm) {
        // Depth-first identity search returning the first element that has elm as a direct child;
        // null when elm is not reachable or the start element is null.
        if (currentElement != null) {
            for (int i = 0; i < currentElement.getChildCount(); i++) {
                IDesignElement child = currentElement.getChild(i);
                if (child == elm)
                    return currentElement;
                else {
                    child = findDesignElementParent(child, elm);
                    if (child != null)
                        return child;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Renders each row with its element icon and colour, bold for root elements, and rewrites the
     * label as HTML when it is already HTML or the element is excluded.
     */
    public static class DesignElementNodeImplRenderer extends BasicTreeCellRenderer {
        Font boldFont;
        Font plainFont;
        final ExplorerPanelBase panel;

        /**
         * DesignElementNodeImplRenderer
         */
        DesignElementNodeImplRenderer(ExplorerPanelBase panel) {
            this.panel = panel;
            plainFont = UIManager.getFont("Tree.font"); // $NON-NLS-1$
            // The bold variant is derived once from the same family, style and size as the tree
            // font.
            boldFont = new Font(plainFont.getFontName(), plainFont.getStyle() | Font.BOLD, plainFont.getSize());
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
                int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            // Both the label background and the non-selection colour are set to the tree's
            // background on every call, so unselected rows blend with the tree.
            setBackground(tree.getBackground());
            backgroundNonSelectionColor = tree.getBackground();
            if (value instanceof DesignElementNodeImpl) {
                DesignElementNodeImpl node = (DesignElementNodeImpl) value;
                IDesignElement element = node.getDesignElement();
                // Root elements are shown bold; element-less placeholder nodes are plain.
                boolean important = element != null && element.isRoot();
                if (important)
                    setFont(boldFont);
                else
                    setFont(plainFont);
                if (element != null) {
                    Icon icon = panel.getDesignElementIcon(node);
                    if (icon != null)
                        setIcon(icon);
                    Color color = panel.getDesignElementForeColor(element);
                    if (color != null)
                        setForeground(color);
                    // Calls back into the panel so subclasses can change icons and colours through
                    // the overridable hooks.
                    if (panel.designer != null) {
                        DesignElementUI designElementUI = panel.designer.getUIManager().getDesignElementUI(element);
                    }
                }
                String name = this.getText();
                boolean excluded = ExplorerPanelBase.isExcluded(element);
                // An excluded element's plain label is converted to HTML so it can be greyed, and
                // an existing HTML label is rewrapped so the same font rules apply to it.
                if (name != null && (name.startsWith("<html>") || excluded)) {
                    renderHTML(name, excluded);
                }
            }
            return this;
        }

        /**
         * Strips one outer html tag pair and wraps the rest in a span carrying the current font's
         * family, size and weight, plus gray for excluded elements. Example:
         * "<html><b>X</b></html>", excluded, 12pt plain font becomes "<html><span
         * style='font-family: F; font-size: 12pt;color:gray;'><b>X</b></span></html>". With no
         * font the label font name and size 11 are used.
         */
        private void renderHTML(String name, boolean excluded) {
            String fontname = SwingUtils.getLabelFontName();
            int size = 11;
            boolean bold = false;
            Font font = getFont();
            if (font != null) {
                size = font.getSize();
                fontname = font.getName();
                bold = font.isBold();
            }
            // Set this component's text.
            StringBuffer toSet = new StringBuffer("<html><span style='font-family: " + fontname + "; font-size: " + size + "pt;");
            if (bold)
                toSet.append("font-weight:bold;");
            if (excluded)
                toSet.append("color:gray;");
            toSet.append("'>");
            if (name.startsWith("<html>")) {
                name = name.substring("<html>".length());
            }
            if (name.endsWith("</html>")) {
                name = name.substring(0, name.length() - "</html>".length());
            }
            toSet.append(name);
            toSet.append("</span>");
            toSet.append("</html>");
            setText(toSet.toString());

        }
    };

    /**
     * An element counts as excluded when it or any ancestor reports excluded; null is not
     * excluded.
     */
    public static boolean isExcluded(IDesignElement element) {
        while (element != null) {
            if (element.isExcluded())
                return true;
            element = element.getParent();
        }
        return false;
    }

    /**
     * Fills nodes when they are expanded. A node counts as on-demand when flagged so, or when its
     * only child is a dummy placeholder. The controller is asked to expand it; if the node's
     * children then differ from the element's, they are cleared, rebuilt and announced as a
     * structure change. A wait cursor is shown meanwhile and restored in finally, even if the
     * controller throws.
     */
    private class ExplorerTreeExpansionHandler implements TreeExpansionListener {
        public void treeExpanded(TreeExpansionEvent evt) {
            TreePath path = evt.getPath();
            JTree tree = (JTree) evt.getSource();
            Cursor oldCursor = tree.getCursor();
            try {
                tree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                DesignElementNodeImpl node = (DesignElementNodeImpl) path.getLastPathComponent();
                boolean dynaExpand = node.shouldExpandOnDemand();
                if (!dynaExpand) {
                    dynaExpand = (node.getChildCount() == 1 && ((DesignElementNodeImpl) node.getChildAt(0)).isDummyNode());
                }
                if (dynaExpand) {
                    if (expansionController != null) {
                        expansionController.expand(node);
                    }
                    if (isNodeChildrenChanged(node)) {
                        node.removeAllChildren();
                        updateNode(node, true);
                        DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
                        treeModel.nodeStructureChanged(node);
                    }
                }
            } finally {
                tree.setCursor(oldCursor);
            }
        }

        /**
         * Collapsing needs no work; children stay in place for the next expansion.
         */
        public void treeCollapsed(TreeExpansionEvent evt) {
        }
    };

    /**
     * Return the list of expanded elements of the tree.
     */
    public List getExpandedElements() {
        // getExpandedDescendants returns null when the root path itself is not expanded, hence the
        // null check. Only paths still expanded and holding an element are kept, in the order the
        // tree reports them.
        Enumeration expandedPathEnum = explorerTree.getExpandedDescendants(new TreePath(root.getPath()));
        List expandedElements = new ArrayList();
        while (expandedPathEnum != null && expandedPathEnum.hasMoreElements()) {
            TreePath expandedPath = (TreePath) expandedPathEnum.nextElement();
            if (explorerTree.isExpanded(expandedPath)) {
                TreeNode expandedNode = (TreeNode) expandedPath.getLastPathComponent();
                if (expandedNode instanceof DesignElementNodeImpl) {
                    DesignElementNodeImpl varNode = (DesignElementNodeImpl) expandedNode;
                    IDesignElement element = varNode.getDesignElement();
                    if (element != null)
                        expandedElements.add(element);
                }
            }
        }
        return expandedElements;
    }

    /**
     * Return the list of expanded paths of the tree.
     */
    public List getExpandedPaths() {
        // Converts expanded elements to their path strings, which survive a rebuild of the element
        // objects and can be fed back to expandPaths.
        List expandedElements = getExpandedElements();
        List expandedPaths = new ArrayList();
        for (int i = 0; i < expandedElements.size(); i++) {
            IDesignElement designElement = (IDesignElement) expandedElements.get(i);
            String oldPath = designElement.getPath();
            expandedPaths.add(oldPath);
        }
        return expandedPaths;
    }

    /**
     * Expand the tree paths in the list. Entries may be path strings or design elements.
     */
    public void expandPaths(List expandedPaths) {
        // Design elements are turned into their path strings, so every entry is resolved by name
        // against the current root; entries of any other type are ignored.
        for (int i = 0; i < expandedPaths.size(); i++) {
            Object o = expandedPaths.get(i);
            if (o instanceof IDesignElement) {
                IDesignElement designElement = (IDesignElement) o;
                o = designElement.getPath();
            }
            if (o instanceof String) {
                String path = (String) o;
                this.expandPathByName(path);
            }
        }
    }

    private void expandPathByName(String path) {
        // Requires a non-null rootElement. The element is looked up by path from the root and its
        // node expanded, which also opens its ancestors; if the element has no node yet, for
        // example below an unexpanded on-demand node, nothing happens, so parents should come
        // before their descendants in the list.
        IDesignElement childElement = rootElement.findChildElement(path, true);

        if (childElement != null) {
            DesignElementNodeImpl childNode = this.findNode(childElement);
            if (childNode != null) {
                explorerTree.expandPath(new TreePath(childNode.getPath()));
            }
        }
    }
}
