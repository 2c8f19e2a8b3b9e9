/*
 * Shows a tree of design elements in a Swing JTree and reports selection, key and mouse gestures
 * to an ExplorerSelectionListener instead of acting on the elements itself. setRootElement builds
 * the node tree from a root element and registers a change listener. That listener's events then
 * drive updateNode and updateChildren, which patch the tree model in place. Left-button selection
 * changes are held back until the mouse is released, so starting a drag on a selected node does
 * not disturb a multi-selection. A TransferHandler exports dragged elements as object, text and
 * file data, and accepts drops onto group elements by reparenting the dropped elements.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DesignElementChangeListener;
import com.ixnodor.transform.design.DesignElementEvent;
import com.ixnodor.transform.design.DesignElementNode;
import com.ixnodor.transform.design.FileElement;
import com.ixnodor.transform.design.GroupDesignElement;
import com.ixnodor.transform.design.GroupDesignElementHelper;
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
import com.ixnodor.transform.swing.TransferableImpl;
import com.ixnodor.transform.swing.datatransfer.CompoundTransferable;
import com.ixnodor.transform.swing.datatransfer.FileTransferable;
import com.ixnodor.transform.swing.datatransfer.LocalObjectTransferable;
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
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Method;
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
 * Explorer window for showing tree structure of design elements.
 * <p>
 * This class just provides the tree of design elements.
 * All the menus need to be provided by the users of this class.
 * <p>
 * This class does not perform various actions on design elements.
 * e.g., this class does not know how to "delete" a design element.
 * It can only invoke a selection changed event which has to be
 * handled by someone else.
 */

public abstract class ExplorerPanelBase extends AbstractWindow implements IExplorerWindow {

    protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");
    /**
     * Tree model root. setRootElement destroys it and replaces it, so code must not hold on to it
     * across a root change. It starts as a node with no element.
     */
    private DesignElementNodeImpl root = new DesignElementNodeImpl();
    /**
     * Shared with explorerTree. Every structural change to the nodes must be announced through
     * this model so the view stays in step.
     */
    private DefaultTreeModel model = new DefaultTreeModel(root);
    /**
     * Element whose change events drive tree updates; null until setRootElement is given one.
     * expandPathByName requires it to be set.
     */
    private IDesignElement rootElement = null;

    /**
     * Receiver of selection, double-click, Enter, Delete and context-menu callbacks. While it is
     * null, mouse gestures and selection changes are not reported.
     */
    ExplorerSelectionListener selListener;
    /**
     * Consulted when a lazily loaded node is expanded, so the node's children can be loaded before
     * the tree is compared against the element.
     */
    ExplorerTreeExpansionController expansionController;
    DragTree explorerTree;
    /**
     * Supplies the serial manager, serialization contexts, the UI manager and icons. Icon lookups
     * are skipped while it is null.
     */
    DesignerUI designer;
    ExplorerDesignElementChangeListener rootElementListener = new ExplorerDesignElementChangeListener();
    JScrollPane treeScroller;
    /**
     * Node last reported through selectionChanged. It is updated only while a listener is set, so
     * it can lag behind the tree's real selection.
     */
    DesignElementNodeImpl selectedNode = null;

    ActionToolBar explorerToolBar = new ActionToolBar();
    /**
     * Badge merged onto the icons of read-only nodes by createLockedIcon.
     */
    private Icon lockIcon = ImageUtils.getImage("/images/lock.gif", this);
    /**
     * Badge merged onto the icons of elements that are excluded themselves or lie under an
     * excluded ancestor.
     */
    private Icon excludedIcon = ImageUtils.getImage("/images/excludedbadge.gif", this);
    private String windowName;

    /**
     * Lays out the toolbar above the tree, which sits in a borderless scroller. It installs drag
     * and drop, then wires the selection, mouse, key and expansion events into this class.
     */
    public ExplorerPanelBase(String windowName) {
        this.windowName = windowName;
        HelpManager.setHelpIdString(this, "Explorer");
        model.setRoot(root);
        explorerToolBar.setBackground(UIManager.getColor("ToolBar.background"));

        explorerTree = new DragTree(model);
        explorerTree.setCellRenderer(new DesignElementNodeImplRenderer(this));

        treeScroller = new JScrollPane(explorerTree);
        treeScroller.setBorder(null);

        setLayout(new BorderLayout());

        add(explorerToolBar, BorderLayout.NORTH);

        enableDND();

        add(treeScroller);

        //remove ctrl-C and ctrl-V as key strokes.
        explorerTree.getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));
        explorerTree.getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK));
        // Removing the action map entries as well means the tree's built-in copy and paste actions
        // cannot be reached through any other binding.
        explorerTree.getActionMap().remove("copy");
        explorerTree.getActionMap().remove("paste");

        explorerTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                handleTreeSelection(e);
            }
        });

        explorerTree.addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent e) {
            }

            public void mouseClicked(MouseEvent e) {
                // A double-click reports only a single selection; with several nodes selected, the
                // listener receives null.
                if (e.getClickCount() == 2 && selListener != null) {
                    IDesignElement designElm = getSelectedElement0();
                    selListener.doubleClicked(designElm);
                }
            }

            public void mouseReleased(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    // The flag is cleared before handleMouseRelease runs, because that method only
                    // settles a pending selection once no press is active.
                    mousePressed = false;
                    handleMouseRelease(e);
                }
                // The popup is checked on both press and release, because the platform popup
                // trigger can arrive on either one.
                explorer_CheckPopup(e);
            }

            public void mousePressed(MouseEvent e) {
                // Each press clears the drag selection, so computeDragSelection works it out
                // afresh for a drag that starts from this press.
                explorerTree.setDragSelection(null);
                if (SwingUtilities.isLeftMouseButton(e)) {
                    // While the left button is held, handleTreeSelection parks selection events in
                    // lastPressEvent instead of processing them.
                    mousePressed = true;
                }
                explorer_mousePressed(e);
                explorer_CheckPopup(e);
            }
        });

        explorerTree.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                explorer_keyReleased(e);
            }

            public void keyPressed(KeyEvent e) {

            }
        });

        explorerTree.addTreeExpansionListener(new ExplorerTreeExpansionHandler());

        setPreferredSize(new Dimension(225, 400));
        setMinimumSize(new Dimension(125, 100));

        new TreeSearchHandler(explorerTree);
        explorerToolBar.initToolbar();
        explorerToolBar.initTableToolBarBorder();
        explorerTree.enableNodeOverlay();
        explorerToolBar.setBorder(new SimpleLineBorder(SimpleLineBorder.BOTTOM, SwingUtils.getBorderLineColor()));
    }

    /**
     * Decides which node a drag carries. A selection event still pending from the mouse press
     * wins, since its new lead path is where the press landed. Otherwise the tree's lead path is
     * used, but only when no drag selection exists yet, so an existing one is kept. A null lead
     * path clears the drag selection.
     */
    final void computeDragSelection() {
        if (lastPressEvent != null || explorerTree.getDragSelection() == null) {
            TreePath newLeadSelectionPath;
            if (lastPressEvent != null) {
                newLeadSelectionPath = lastPressEvent.getNewLeadSelectionPath();
            } else {
                newLeadSelectionPath = explorerTree.getLeadSelectionPath();
            }
            if (newLeadSelectionPath != null) {
                explorerTree.setDragSelection(toDesignElement(newLeadSelectionPath));
            } else {
                explorerTree.setDragSelection(null);
            }
        }
    }

    /**
     * Builds the JVM-local flavor for IDesignElement arrays; canImport and importData accept a
     * drop only through this flavor. If the class cannot be resolved, the result is null.
     */
    static DataFlavor getDesignElementsFlavor() {
        try {
            String mimeType = "application/x-java-jvm-local-objectref;class=\""
                    + IDesignElement[].class.getName() + "\"";
            DataFlavor designElmFlavor = new DataFlavor(mimeType);
            return designElmFlavor;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Installs the handler that exports drags from the tree and accepts drops back into it.
     * ON_OR_INSERT lets a drop land either on a node or between nodes.
     */
    private void enableDND() {
        explorerTree.setDragEnabled(true);
        TransferHandler newHandler = new TransferHandler() {
            public Icon getVisualRepresentation(Transferable t) {
                return ImageUtils.getImage("/images/transform.gif", this);
            }

            protected Transferable createTransferable(JComponent c) {

                // The image is reset first, so a drag of several nodes, which returns before an
                // image is chosen, never shows a node image left over from an earlier drag.
                setDragImageImpl(null);
                setDragImageOffsetImpl(new Point(-16, -16));
                TreePath[] selectionPaths = explorerTree.getSelectionPaths();
                // With more than one path selected, only the element array is offered, with no
                // text or file data. It is null if any selected node is read-only.
                if (selectionPaths != null && selectionPaths.length > 1) {
                    return getSelections();
                }

                DesignElementNode dragSelection = explorerTree.getDragSelection();
                if (dragSelection != null) {
                    final IDesignElement designElement = dragSelection.getDesignElement();

                    //When dragging, use the node image as the drag image
                    Image designElementImage = getDesignElementImage(dragSelection);
                    setDragImageImpl(designElementImage);

                    LocalObjectTransferable designElementTransferable = new LocalObjectTransferable(designElement, IDesignElement.class);
                    // The text flavor carries only the element's name.
                    TransferableImpl textTransfer = new TransferableImpl(designElement.getName(), null);

                    FileTransferable fileTransfer = null;
                    // A file element exposes its existing file on disk directly.
                    if (designElement instanceof FileElement) {
                        File file = new File(((FileElement) designElement).getFileName());
                        fileTransfer = new FileTransferable(new File[]{file});
                    } else {
                        // Serialize the element to a temporary file only when the file data is requested
                        fileTransfer = new FileTransferable(new File[0]) {
                            public Object getTransferData(DataFlavor fl) {
                                // The file is written on the first request only, and later
                                // requests reuse the list. If serialization or writing fails, the
                                // list stays empty, so the next request tries again.
                                if (fileList.size() == 0) {
                                    try {
                                        String str = asString(designElement);
                                        File copyFolder = createCopyFolder();
                                        String contentName = designElement.getContentName();
                                        // The name is the content name plus .xml inside the shared
                                        // copy folder. Two elements with the same content name
                                        // therefore write to the same file.
                                        File file = new File(copyFolder, contentName + ".xml");
                                        IOUtil.write(file.getAbsolutePath(), str);
                                        fileList.add(file);
                                    } catch (SerialException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return super.getTransferData(fl);
                            }
                        };
                    }

                    // Offers the single element, its name, its file and the element array
                    // together. The last of these is null when the dragged node is read-only.
                    return new CompoundTransferable(new Transferable[]{designElementTransferable,
                            textTransfer, fileTransfer, getSelections()});
                }
                // Returning null here means nothing is exported, so no drag starts.
                return null;
            }

            // TransferHandler.setDragImage is found and invoked by reflection. Any failure,
            // including the method not being found, is swallowed and the drag goes on without an
            // image.
            public void setDragImageImpl(Image img) {
                try {
                    Class formClass = TransferHandler.class;
                    Method setDragImage = formClass.getMethod("setDragImage",
                            new Class[]{Image.class});
                    setDragImage.invoke(this, img);
                } catch (Exception ignored) {
                }
            }

            // Same reflective pattern for setDragImageOffset; failures are ignored.
            public void setDragImageOffsetImpl(Point p) {
                try {
                    Class formClass = TransferHandler.class;
                    Method setDragImage = formClass.getMethod("setDragImageOffset",
                            new Class[]{Point.class});
                    setDragImage.invoke(this, p);
                } catch (Exception ignored) {
                }
            }

            // Collects the elements to drop: every selected path when several are selected,
            // otherwise the single drag selection. Returns null as soon as any of them is
            // read-only, so the transfer then carries no element array.
            private Transferable getSelections() {
                IDesignElement[] elms;
                TreePath[] selectionPaths = explorerTree.getSelectionPaths();
                if (selectionPaths.length > 1) {
                    elms = new IDesignElement[selectionPaths.length];
                    for (int i = 0; i < selectionPaths.length; i++) {
                        TreePath selectionPath = selectionPaths[i];
                        // Element order follows getSelectionPaths, not the visual row order.
                        DesignElementNode designElementNode = (DesignElementNode) selectionPath.getLastPathComponent();
                        IDesignElement designElement = designElementNode.getDesignElement();
                        elms[i] = designElement;
                        //If one selection is readonly, kill them all
                        if (designElementNode.isReadOnly()) {
                            return null;
                        }
                    }
                } else {
                    DesignElementNode dragSelection = explorerTree.getDragSelection();
                    if (dragSelection.isReadOnly()) {
                        return null;
                    }
                    final IDesignElement designElement = dragSelection.getDesignElement();
                    elms = new IDesignElement[]{designElement};
                }

                final IDesignElement[] elements = elms;
                LocalObjectTransferable designElementTransferable = new LocalObjectTransferable(elements, IDesignElement[].class);
                return designElementTransferable;
            }

            public int getSourceActions(JComponent c) {
                return (MOVE | COPY);
            }

            public void exportAsDrag(JComponent comp, InputEvent e, int action) {
                //Update selection
                computeDragSelection();
                //Fake a mouse release so we don't get the residue of a selection during the drag.
                mousePressed = false;
                // A null event makes handleMouseRelease skip its single-selection test and restore
                // the earlier lead path. The pending press therefore cannot shrink the selection
                // being dragged.
                handleMouseRelease(null);
                super.exportAsDrag(comp, e, action);
            }

            // Accepts only real drops that carry the element-array flavor onto a writable node
            // whose element is a group, and only if canReparent allows every dragged element into
            // that group. For an insertion between nodes, the path is the parent, so that parent
            // must be a writable group.
            public boolean canImport(TransferHandler.TransferSupport support) {
                if (!support.isDrop()) {
                    return false;
                }
                // The drop location is shown whether or not the checks below accept the drop.
                support.setShowDropLocation(true);

                DataFlavor designElementsFlavor = getDesignElementsFlavor();
                if (!support.isDataFlavorSupported(designElementsFlavor)) {
                    return false;
                }

                //Make sure everything is read-write
                try {
                    Transferable t = support.getTransferable();
                    IDesignElement[] nodes = (IDesignElement[]) t.getTransferData(designElementsFlavor);

                    javax.swing.JTree.DropLocation dl = (javax.swing.JTree.DropLocation) support.getDropLocation();
                    dl.getChildIndex();
                    TreePath dest = dl.getPath();
                    DesignElementNodeImpl parent = (DesignElementNodeImpl) dest.getLastPathComponent();

                    // A read-only target refuses every drop, whatever is being dragged.
                    if (parent.isReadOnly()) {
                        return false;
                    }

                    IDesignElement designElement = parent.getDesignElement();
                    if (designElement instanceof GroupDesignElement) {
                        GroupDesignElement parentGroup = (GroupDesignElement)designElement;
                        int nodesLength = nodes.length ;
                        for (int i = 0; i < nodesLength; i++) {
                            IDesignElement node = nodes[i] ;
                            if (!GroupDesignElementHelper.canReparent(node, parentGroup)) {
                                return false;
                            }
                        }
                        return true;
                    }
                } catch (UnsupportedFlavorException e) {
                    return false;
                } catch (IOException e) {
                    return false;
                }

                return false;
            }

            // Re-runs canImport, asks for confirmation if elements come from another root, and
            // reparents each element into the target group. It then refreshes the old and new
            // parents and selects the moved elements.
            public boolean importData(TransferHandler.TransferSupport support) {
                if (!canImport(support)) {
                    return false;
                }
                // Extract transfer data.
                IDesignElement[] nodes;
                try {
                    Transferable t = support.getTransferable();
                    nodes = (IDesignElement[]) t.getTransferData(getDesignElementsFlavor());
                } catch (UnsupportedFlavorException ufe) {
                    System.out.println("UnsupportedFlavor: " + ufe.getMessage());
                    return false;
                } catch (IOException ioe) {
                    System.out.println("I/O error: " + ioe.getMessage());
                    return false;
                }

                // The parents must be captured before reparenting, because updateNodeAfterMove
                // needs the old ones to refresh them.
                IDesignElement[] oldParent = getParent(nodes);
                javax.swing.JTree.DropLocation dl = (javax.swing.JTree.DropLocation) support.getDropLocation();
                // For a drop onto a node rather than between nodes, JTree reports -1 here, and
                // that value is passed straight to reparent.
                int childIndex = dl.getChildIndex();
                TreePath dest = dl.getPath();
                DesignElementNodeImpl parentNode = (DesignElementNodeImpl) dest.getLastPathComponent();

                IDesignElement parentElm = parentNode.getDesignElement();
                if (parentElm instanceof GroupDesignElement) {
                    GroupDesignElement parentGroup = (GroupDesignElement) parentElm;

                    if (!checkSameRoot(parentElm, nodes))
                        return false;

                    int nodesLength = nodes.length ;

                    for (int i = 0; i < nodesLength; i++) {
                        IDesignElement node = nodes[i] ;
                        GroupDesignElementHelper.reparent(node, parentGroup, childIndex);
                    }
                    updateNodeAfterMove(nodes, oldParent);
                    return true;
                }

                return false;
            }
        };
        explorerTree.setTransferHandler(newHandler);
        explorerTree.setDropMode(DropMode.ON_OR_INSERT);
    }

    /**
     * Shared by every panel in the JVM. It is created on the first request for a non-file
     * element's file and marked for deletion on exit.
     */
    static File copyFolder;

    final File createCopyFolder() throws IOException {
        if (copyFolder == null) {
            copyFolder = IOUtil.createTempDir("copy");
            IOUtil.deleteOnExit(copyFolder);
        }

        return copyFolder;
    }

    /**
     * Writes the element with its xml serializer, using a context created by the designer and
     * newline line separators. Returns an empty string when no xml serializer is registered.
     * designer must be set before this is called.
     */
    final String asString(IDesignElement designElement) throws SerialException {
        DesignElementSerialManager serialManager = designer.getDesignElementSerialManager();
        DesignElementSerialText serializer = (DesignElementSerialText) serialManager.getDesignElementSerializer(designElement, "xml");
        SerializationContext cxt = designer.createSerializationContext(designElement);
        if (serializer != null) {
            serializer.setProperty("line.separator", "\n");
            StringWriter stringStream = new StringWriter();
            serializer.write(designElement, stringStream, cxt);
            String elmText = stringStream.toString();
            return elmText;
        }
        return "";
    }

    /**
     * Compares root ancestors by identity. The first node under a different root brings up one
     * confirmation dialog. Any answer other than Yes refuses the whole drop, while Yes accepts all
     * remaining nodes without asking again.
     */
    protected boolean checkSameRoot(IDesignElement parentElm, IDesignElement[] nodes) {
        IDesignElement rootAncestor = parentElm.getRootAncestor();
        
        for (int i = 0; i < nodes.length; i++) {
            IDesignElement node = nodes[i];
            IDesignElement nodeRootAncestor = node.getRootAncestor();
            if (rootAncestor == nodeRootAncestor) {
                continue;
            }            
            if(JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, "Moving nodes across files may lead to errors. Would you like to continue?")){
                return false;
            }            
            break;
        }
        return true;
    }

    /**
     * Refreshes each element's old parent and, when it differs, the new parent, then selects the
     * moved elements. oldParents must be index-aligned with selElm, as getParent produces it.
     * Example: moving A and B from group G into H refreshes G, H, G, H, then selects A and B.
     */
    final void updateNodeAfterMove(IDesignElement[] selElm, IDesignElement[] oldParents) {
        for (int i = 0; i < selElm.length; i++) {
            IDesignElement elm = selElm[i];
            IDesignElement oldParent = oldParents[i];
            updateNode(oldParent, true);
            IDesignElement newParent = elm.getParent();
            if (oldParent != newParent) {
                updateNode(newParent, true);
            }
        }
        select(selElm);
    }

    /**
     * Returns each element's current parent at the same index as the input.
     */
    final IDesignElement[] getParent(IDesignElement[] selElm) {
        IDesignElement[] parents = new IDesignElement[selElm.length];
        for (int i = 0; i < selElm.length; i++) {
            IDesignElement elm = selElm[i];
            parents[i] = elm.getParent();
        }
        return parents;
    }

    /**
     * True while the left button is held on the tree. It is set on press and cleared on release
     * and when a drag starts.
     */
    boolean mousePressed = false;
    /**
     * Last selection event seen while the button was held. handleMouseRelease consumes it and
     * computeDragSelection reads it.
     */
    TreeSelectionEvent lastPressEvent = null;

    /**
     * invokeLater runs the check only after every listener for the current event has finished. The
     * press handler has therefore already set mousePressed, whichever listener ran first. A later
     * event during the same press replaces the parked one.
     */
    private void handleTreeSelection(final TreeSelectionEvent e) {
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
     * Settles a selection change made under the press. If the release lies over the new lead path,
     * or there is no new lead path, the change is processed normally. Otherwise, for example after
     * a drag or for the null event from exportAsDrag, the old lead path is added back and the new
     * one removed, keeping the earlier selection.
     */
    final void handleMouseRelease(MouseEvent e) {
        if (!mousePressed && lastPressEvent != null) {
            TreeSelectionEvent tmpLastPressEvent = lastPressEvent;
            lastPressEvent = null;
            TreePath newLeadSelectionPath = tmpLastPressEvent.getNewLeadSelectionPath();
            TreePath oldLeadSelectionPath = tmpLastPressEvent.getOldLeadSelectionPath();

            boolean singleSelection = false;
            if (e != null) {
                Point point = e.getPoint();
                TreePath pathForLocation = explorerTree.getPathForLocation(point.x, point.y);
                if (newLeadSelectionPath == null ||
                        ObjectUtil.equals(pathForLocation, newLeadSelectionPath)) {
                    singleSelection = true;
                }
            }

            if (singleSelection) {
                processTreeSelection(tmpLastPressEvent);
            } else {
                //Revert selection from the multi-selection
                if (!ObjectUtil.equals(oldLeadSelectionPath, explorerTree.getLeadSelectionPath())) {
                    //We just want to add to the selection, although hang on to old selection.
                    explorerTree.addSelectionPath(oldLeadSelectionPath);
                    explorerTree.removeSelectionPath(newLeadSelectionPath);
                }
            }
        }
    }

    /**
     * When getSelectedNodeImpl finds no single node, because several paths or none are selected,
     * the listener receives only multiSelection. Otherwise selectedNode is updated and
     * selectionChanged receives its element, which is null for an element-less node. The old lead
     * node is then repainted.
     */
    private void processTreeSelection(final TreeSelectionEvent e) {
        DesignElementNodeImpl currentSelectedNode = getSelectedNodeImpl();
        // Focus is captured before the listener runs, because the listener may move it; it is
        // given back to the tree afterwards.
        boolean hasFocus = explorerTree.hasFocus();

        TreePath oldPath = e.getOldLeadSelectionPath();
        if (currentSelectedNode == null && !isNullNodeSelected()) {
            if (oldPath != null) {
                TreeNode treeNode = (TreeNode) oldPath.getLastPathComponent();
                if (treeNode != null && treeNode instanceof DesignElementNodeImpl) {
                    DesignElementNodeImpl oldNode = (DesignElementNodeImpl) treeNode;
                }
            }
            if (selListener != null) {
                selListener.multiSelection();
            }
            return;
        }

        if (selListener != null) {
            selectedNode = currentSelectedNode;
            IDesignElement designElement = selectedNode == null ? null : selectedNode.getDesignElement();
            selListener.selectionChanged(designElement);
        }

        if (oldPath != null) {
            TreeNode treeNode = (TreeNode) oldPath.getLastPathComponent();
            if (treeNode != null && treeNode instanceof DesignElementNodeImpl) {
                DesignElementNodeImpl oldNode = (DesignElementNodeImpl) treeNode;
                // Repainting the old lead node refreshes how it is drawn now that it is no longer
                // the lead.
                model.nodeChanged(oldNode);
            }
        }

        if (hasFocus) {
            explorerTree.requestFocus();
        }
    }

    public String getWindowName() {
        return windowName;
    }

    public void setDesigner(DesignerUI designer) {
        this.designer = designer;
    }


    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Showing the panel puts keyboard focus on the tree.
        if (visible == true) {
            explorerTree.requestFocus();
        }
    }

    /**
     * Returns the element recorded by the last processed selection, not the tree's live selection;
     * getSelectedElement0 gives the live one.
     */
    public IDesignElement getSelectedElement() {
        if (selectedNode != null) {
            return selectedNode.getDesignElement();
        }
        return null;
    }

    /**
     * Returns an empty array, never null, when nothing is selected. An entry stays null where a
     * path does not end in this tree's node type.
     */
    public DesignElementNode[] getSelectedNodes() {
        TreePath[] paths = explorerTree.getSelectionPaths();
        if (paths != null) {
            return toDesignElementNodes(paths);
        }
        return new DesignElementNode[0];
    }

    public IDesignElement[] getSelectedElements() {
        TreePath[] paths = explorerTree.getSelectionPaths();
        if (paths != null) {
            return toDesignElements(paths);
        }
        return new IDesignElement[0];
    }

    private DesignElementNode[] toDesignElementNodes(TreePath[] paths) {
        DesignElementNode[] nodes = new DesignElementNode[paths.length];
        for (int i = paths.length - 1; i >= 0; i--) {
            TreeNode treeNode = (TreeNode) paths[i].getLastPathComponent();
            if (treeNode instanceof DesignElementNodeImpl) {
                DesignElementNodeImpl designElementNodeImpl = (DesignElementNodeImpl) treeNode;
                nodes[i] = designElementNodeImpl;
            }
        }
        return nodes;
    }

    /**
     * Returns null for a path that ends in a node of another type.
     */
    private DesignElementNode toDesignElement(TreePath path) {
        TreeNode treeNode = (TreeNode) path.getLastPathComponent();
        if (treeNode instanceof DesignElementNodeImpl) {
            DesignElementNodeImpl designElementNodeImpl = (DesignElementNodeImpl) treeNode;
            return designElementNodeImpl;
        }
        return null;
    }

    /**
     * Index-aligned with paths. An entry stays null for a foreign node and is also null for an
     * element-less node.
     */
    private IDesignElement[] toDesignElements(TreePath[] paths) {
        IDesignElement[] elements = new IDesignElement[paths.length];
        for (int i = paths.length - 1; i >= 0; i--) {
            TreeNode treeNode = (TreeNode) paths[i].getLastPathComponent();
            if (treeNode instanceof DesignElementNodeImpl) {
                DesignElementNodeImpl designElementNodeImpl = (DesignElementNodeImpl) treeNode;
                elements[i] = designElementNodeImpl.getDesignElement();
            }
        }
        return elements;
    }

    /**
     * Returns the selected design elements in the order in which they appear in the
     * tree UI.
     * @return An array containing the selected design element.
     */
    public IDesignElement[] getSelectedElementsOrdered() {
        TreePath[] paths = explorerTree.getSelectionPaths();
        if (paths != null) {
            // Paths are sorted by visible row. A path hidden under a collapsed parent has row -1
            // and so sorts first.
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
     * Listens to key presses in Explorer Panel
     * and invokes the ExplorerSelectionListener callbacks.
     */
    void explorer_keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            // The listener decides what to delete; this class removes nothing itself.
            e.consume();
            IDesignElement designElm = getSelectedElement();
            selListener.selectionDelete();
            return;
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            IDesignElement designElm = getSelectedElement();
            // Enter passes the element recorded by the last processed selection, which may be
            // null.
            selListener.selectionEnter(designElm);
            e.consume();
            return;
        } else if (e.getKeyCode() == KeyEvent.VK_CONTEXT_MENU) {
            // The context-menu key fakes a popup-trigger mouse event 10 pixels inside the selected
            // row, so the menu opens over the node. With no selected row, getRowBounds returns
            // null and nothing happens.
            TreePath selectionPath = explorerTree.getSelectionPath();
            int row = explorerTree.getRowForPath(selectionPath);

            Rectangle bounds = explorerTree.getRowBounds(row);
            if (bounds == null) {
                return;
            }
            MouseEvent mouseEvent = new MouseEvent(explorerTree, 1, 0, 0, bounds.x + 10, bounds.y + 10, 1, true);
            explorer_CheckPopup(mouseEvent);
            return;
        }
    }

    /**
     * Checks the right-click event and invokes the
     * ExplorerSelectionListener to show the context menu.
     */
    void explorer_CheckPopup(MouseEvent e) {
        if (SwingUtils.isPopupTrigger(e) && selListener != null) {
            IDesignElement designElm = getSelectedElement0();
            // The point is converted from tree coordinates to this panel's coordinates before the
            // listener receives it.
            Point explorerPoint = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), ExplorerPanelBase.this);
            selListener.selectionContextClicked(designElm, explorerPoint);
        }
    }

    /**
     * Selects the right-click node.
     */
    void explorer_mousePressed(MouseEvent e) {
        // A right-click on an unselected row makes that row the only selection. On a row that is
        // already part of a multi-selection, the selection is reset to that row and the others are
        // added back, which keeps every member. A click outside any row changes nothing.
        if (SwingUtilities.isRightMouseButton(e)) {
            Point p = e.getPoint();
            int selRow = explorerTree.getRowForLocation(p.x, p.y);
            if (selRow != -1) {
                final TreePath path = explorerTree.getPathForRow(selRow);
                if (explorerTree.isPathSelected(path)) {
                    final TreePath[] existingPaths = explorerTree.getSelectionPaths();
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

    public void setExplorerSelectionListener(ExplorerSelectionListener selListener) {
        this.selListener = selListener;
    }

    void setExplorerTreeExpansionController(ExplorerTreeExpansionController expansionController) {
        this.expansionController = expansionController;
    }

    public IDesignElement getRootElement() {
        return rootElement;
    }

    public void addToolItem(Action toolItem) {
        explorerToolBar.addToolBarAction(toolItem);
    }
    public void addToolItemList(Action action, List actions) {
        // Delegates toolbar construction to the main window's shared helper.
        IMainWindowImpl.addToolItemListImpl(explorerToolBar, action, actions);
    }
    
    /**
     * Walks up the parents until an element reports isRoot. Returns null if none does, including
     * for a null argument.
     */
    public IDesignElement getRootAncestor(IDesignElement elm) {
        while (elm != null) {
            if (elm.isRoot()) {
                return elm;
            }
            elm = elm.getParent();
        }
        return null;
    }

    public Component getPrimaryComponent() {
        return explorerTree;
    }

    /**
     * Destroys the current node tree. setRootElement(null) then detaches the change listener and
     * installs an empty root.
     */
    public void destroy() {
        if (root != null) {
            root.destroy();
        }
        setRootElement(null);
    }

    public boolean isReadOnly(DesignElementNode node) {
        if (node != null) {
            return node.isReadOnly();
        }
        return false;
    }

    /**
     * Listen to the changes in the design element model
     * and update the tree UI.
     */
    public class ExplorerDesignElementChangeListener implements DesignElementChangeListener {
        /**
         * Ignores events unless their source is the shown root element or the affected element
         * belongs to it. For type 1 events, the affected element's parent is refreshed; all other
         * types leave the tree as it is.
         */
        public void designElementChanged(DesignElementEvent e) {

            IDesignElement elm = e.getAffectedElement();

            if (!(e.getSource() == rootElement || elm.getRootElement() == rootElement)) {
                return;
            }

            int type = e.getType();
            if (type == 1) {
                IDesignElement parent = elm.getParent();
                if (parent != null) {
                    updateNode(parent, true);
                } else {
                    log.debug("Could not find parent of " + elm);
                }
            }

        }

    }

    /**
     * Moves the change listener from the old root element to the new one and destroys the old node
     * tree. It then builds the new tree in full with addChildren, fires one structure change and
     * selects the root. Passing null leaves an element-less root and no listener.
     */
    public void setRootElement(IDesignElement rootElement) {
        if (this.rootElement != null) {
            this.rootElement.removeDesignElementChangeListener(rootElementListener);
            this.rootElement = null;
        }

        this.rootElement = rootElement;

        if (root != null) {
            root.destroy();
        }

        if (this.rootElement != null) {
            this.rootElement.addDesignElementChangeListener(rootElementListener);
            root = new DesignElementNodeImpl(rootElement);
        } else {
            root = new DesignElementNodeImpl();
        }
        model.setRoot(root);
        addChildren(root);
        model.nodeStructureChanged(root);
        // The root selection goes through handleTreeSelection like any other, so the listener
        // learns of it only on a later event-queue turn.
        explorerTree.setSelectionPath(new TreePath(root.getPath()));
    }

    /**
     * Checks if the children of this node differ from the
     * element's children.
     */
    private boolean isNodeChildrenChanged(DesignElementNodeImpl node) {
        final IDesignElement element = node.getDesignElement();
        if (element != null) {
            final int count = node.getChildCount();
            final int elementChildCount = element.getChildCount();
            if (count != elementChildCount) {
                return true;
            }
            for (int i = 0; i < count; i++) {
                final TreeNode treeNode = node.getChildAt(i);
                DesignElementNodeImpl childNode = (DesignElementNodeImpl) treeNode;
                if (childNode.getDesignElement() != element.getChild(i)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The same element can appear at several places in the tree, so every node showing it is
     * refreshed. Nothing happens if no node shows it.
     */
    public void updateNode(IDesignElement elm, boolean recursive) {
        List nodes = findNodes(elm);
        for (int i = 0; i < nodes.size(); i++) {
            DesignElementNodeImpl node = (DesignElementNodeImpl) nodes.get(i);
            updateNode(node, recursive);
        }
    }

    /**
     * Update the children of the given node to show any changes in
     * the underlying design element model.
     */
    private void updateNode(DesignElementNodeImpl node, boolean recursive) {
        if (node != null) {
            explorerTree.isExpanded(new TreePath(node.getPath()));
            updateChildren(node);
            model.nodeChanged(node);
        }
    }

    /**
     * Uses findNode, so when an element appears more than once, a writable node is preferred.
     */
    void expandNode(IDesignElement elm, boolean expand) {
        DesignElementNodeImpl node = findNode(elm);
        if (node != null) {
            if (expand) {
                explorerTree.expandPath(new TreePath(node.getPath()));
            } else {
                explorerTree.collapsePath(new TreePath(node.getPath()));
            }
        }
    }

    public void expand(IDesignElement elm) {
        DesignElementNodeImpl node = findNode(elm);
        if (node != null) {
            explorerTree.expandPath(new TreePath(node.getPath()));
        }
    }

    public void collapse(IDesignElement elm) {
        DesignElementNodeImpl node = findNode(elm);
        if (node != null) {
            explorerTree.collapsePath(new TreePath(node.getPath()));
        }
    }

    public void select(IDesignElement elm) {
        selectDesignElement(elm);
    }

    /**
     * Tries the given node first when it belongs to this tree's node type. Otherwise, or if that
     * fails, it selects by element, which picks the first writable node showing that element.
     */
    public boolean select(DesignElementNode elm) {
        if (elm instanceof DesignElementNodeImpl
                && selectDesignElement((DesignElementNodeImpl) elm)) {
            return true;
        }

        return selectDesignElement(elm.getDesignElement());
    }

    /**
     * Select the given design elements.
     *
     * @param elms The array of elements to select.
     */
    public void select(IDesignElement[] elms) {
        boolean firstSelection = true;
        for (int i = 0; i < elms.length; i++) {
            IDesignElement elm = elms[i];
            if (elm != null) {
                DesignElementNodeImpl node = findNode(elm);
                if (node != null) {
                    TreePath path = new TreePath(node.getPath());
                    makeVisible(path);
                    if (firstSelection == true) {
                        explorerTree.setSelectionPath(path);
                        firstSelection = false;
                    } else {
                        explorerTree.addSelectionPath(path);
                    }
                }
            }
        }
    }

    /**
     * Returns false when no node shows the element.
     */
    boolean selectDesignElement(IDesignElement elm) {
        DesignElementNodeImpl node = findNode(elm);
        return selectDesignElement(node);
    }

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
     * Scrolls the tree to make the given tree path visible.
     */
    void makeVisible(TreePath path) {
        explorerTree.makeVisible(path);
        Rectangle rect = explorerTree.getPathBounds(path);
        if (rect != null) {
            explorerTree.scrollRectToVisible(rect);
            rect.grow(0, 30);
            explorerTree.scrollRectToVisible(rect);
        }
    }

    /**
     * Returns the first non-read-only node showing elm, otherwise the first read-only one, or
     * null. Example: nodes R1 (read-only), W, R2 give W; R1 and R2 alone give R1.
     */
    DesignElementNodeImpl findNode(IDesignElement elm) {
        //Avoid read-only nodes if possible
        List nodes = findNodes(elm);
        DesignElementNodeImpl match = null;
        for(int i=0;i<nodes.size();i++) {
            DesignElementNodeImpl candidate = (DesignElementNodeImpl) nodes.get(i);
            if (!candidate.isReadOnly()) {
                match = candidate;
                break;
            }
            if (match == null) {
                match = candidate;
            }
        }
        return match;
    }

    /**
     * Matches by identity. The root is returned alone when it shows elm; otherwise its descendants
     * are searched depth-first in pre-order. A null elm matches element-less nodes, including the
     * root when no root element is set.
     */
    List findNodes(IDesignElement elm) {
        if (root.getDesignElement() == elm) {
            ArrayList toRet = new ArrayList();
            toRet.add(root);
            return toRet;
        }
        return findNodes(root, elm);
    }

    List findNodes(DesignElementNodeImpl node, IDesignElement elm) {
        ArrayList toRet = new ArrayList();
        findNodes(node, elm, toRet);
        return toRet;
    }

    /**
     * Searching continues below a match, so an element nested inside another copy of itself is
     * found as well.
     */
    void findNodes(DesignElementNodeImpl node, IDesignElement elm, List toRet) {
        int count = node.getChildCount();
        for (int i = 0; i < count; i++) {
            final TreeNode treeNode = node.getChildAt(i);
            DesignElementNodeImpl childNode = (DesignElementNodeImpl) treeNode;
            if (childNode.getDesignElement() == elm) {
                toRet.add(childNode);
            }
            findNodes(childNode, elm, toRet);
        }
    }

    private static int[] prepareIntArray(int index) {
        return new int[]{index};
    }

    /**
     * Update the tree node children
     */
    boolean updateChildren(DesignElementNodeImpl node) {
        boolean modified = false;
        IDesignElement elm = node.getDesignElement();
        // Example: nodes A, B, C against elements A, C. At index 1, C is found at index 2 and
        // moved up, giving A, C, B; B is then removed as surplus.
        int count = elm.getChildCount();

        for (int i = 0; i < count; i++) {

            IDesignElement childElm = elm.getChild(i);

            // We need to find the childElm in the model

            DesignElementNodeImpl existingChildNode = null;

            boolean newChild = false;
            if (i < node.getChildCount()) {
                DesignElementNodeImpl childNode = (DesignElementNodeImpl) node.getChildAt(i);
                if (childNode.getDesignElement() == childElm) {
                    // Lazy children are not descended into, so their unloaded subtrees stay as
                    // they are.
                    if (!childNode.shouldExpandOnDemand()) {
                        boolean childMod = updateChildren(childNode);
                        modified = childMod ? true : modified;
                    }
                    continue;
                }

                // see if the childElm exists in the model after this child node
                for (int j = i + 1; j < node.getChildCount(); j++) {
                    childNode = (DesignElementNodeImpl) node.getChildAt(j);
                    if (childNode.getDesignElement() == childElm) {
                        // Removal goes through the model so the view hears of it before the node
                        // is re-inserted at i.
                        model.removeNodeFromParent(childNode);
                        existingChildNode = childNode;
                        break;
                    }
                }
            }
            // Any move or insertion counts as a change.
            modified = true;
            if (existingChildNode == null) {
                existingChildNode = new DesignElementNodeImpl(childElm);
                newChild = true;
            }
            node.insert(existingChildNode, i);
            model.nodesWereInserted(node, prepareIntArray(i));

            // A new lazy node gets one element-less placeholder child so it shows as expandable. A
            // moved lazy node keeps the children it already has.
            if (existingChildNode.shouldExpandOnDemand() && newChild) {
                existingChildNode.add(new DesignElementNodeImpl());
                model.nodesWereInserted(existingChildNode, prepareIntArray(0));
            } else if (!existingChildNode.shouldExpandOnDemand()) {
                boolean childMod = updateChildren(existingChildNode);
                modified = childMod ? true : modified;
            }

        }

        // Surplus nodes are removed from the end, one model event each.
        while (node.getChildCount() > count) {
            modified = true;
            DesignElementNodeImpl childNode = (DesignElementNodeImpl)
                    node.getChildAt(node.getChildCount() - 1);
            model.removeNodeFromParent(childNode);
        }

        if (modified) {
            model.nodeChanged(node);
        }
        return modified;
    }

    /**
     * Builds the subtree directly, without model events, so the caller must fire a structure
     * change afterwards, as setRootElement does. A lazy child gets one placeholder instead of its
     * real subtree, and an element-less node gets no children.
     */
    void addChildren(DesignElementNodeImpl node) {
        IDesignElement elm = node.getDesignElement();
        if (elm == null) {
            return;
        }
        int count = elm.getChildCount();
        for (int i = 0; i < count; i++) {
            IDesignElement childElm = elm.getChild(i);
            DesignElementNodeImpl childNode = new DesignElementNodeImpl(childElm);
            node.add(childNode);
            if (childNode.shouldExpandOnDemand()) {
                childNode.add(new DesignElementNodeImpl());
            } else {
                addChildren(childNode);
            }

        }
    }

    /**
     * Returns the image of the tree icon for node's design element.
     */

    protected Image getDesignElementImage(DesignElementNode node) {
        IDesignElement element = node.getDesignElement();

        Icon icon = null;
        if (designer != null) {
            //If the DesignElementUI has an icon, we use that,
            //or else, we use the designer icon.
            DesignElementUI designElementUI = designer.getUIManager().getDesignElementUI(element);

            icon = designElementUI.getIcon(element);
            if (icon == null) {
                icon = designer.getIcon(element);
            }
        }

        if (icon instanceof ImageIcon) {
            return ((ImageIcon) icon).getImage();
        }

        return null;
    }

    /**
     * Same lookup, with EmptyIcon as the last fallback. A read-only node gets the lock badge.
     * Otherwise, an excluded element or one under an excluded ancestor gets the excluded badge.
     * Read-only wins when both apply.
     */
    protected Icon getDesignElementIcon(DesignElementNode node) {
        IDesignElement element = node.getDesignElement();
        Icon icon = null;
        if (designer != null) {
            DesignElementUI designElementUI = designer.getUIManager().getDesignElementUI(element);
            icon = designElementUI.getIcon(element);
            if (icon == null) {
                icon = designer.getIcon(element);
            }
            if (icon == null) {
                icon = EmptyIcon.DEFAULT;
            }
        }
        if (node.isReadOnly()) {
            return createLockedIcon(icon, lockIcon);
        } else if (isExcluded(element)) {
            return createLockedIcon(icon, excludedIcon);
        }

        return icon;
    }

    /**
     * Create a new icon based of the base icon and the given lock icon.
     * This is supposed to show the read-only nature of the base icon.
     *
     * @param icon     The base icon
     * @param lockIcon Icon to indicate the read-only nature
     * @return The new icon.
     */
    public static Icon createLockedIcon(Icon icon, Icon lockIcon) {
        // Both icons are placed in a box 3 pixels larger each way than the base icon and then
        // merged. Example: a 16 by 16 base gives a 19 by 19 result.
        FixedSizeIcon delegate1 = new FixedSizeIcon(icon,
                icon.getIconWidth() + 3, icon.getIconHeight() + 3, 2, 1);
        FixedSizeIcon delegate2 = new FixedSizeIcon(lockIcon,
                icon.getIconWidth() + 3, icon.getIconHeight() + 3, 4, 3);
        return new MergedIcon(delegate1, delegate2);
    }

    /**
     * Hook for subclasses. Null keeps the renderer's default foreground.
     */
    protected Color getDesignElementForeColor(IDesignElement element) {
        return null;
    }

    public DesignElementNode getSelectedNode() {
        return selectedNode;
    }

    /**
     * Returns null unless exactly one path is selected. An element-less node is still returned.
     */
    public DesignElementNodeImpl getSelectedNodeImpl() {
        TreePath[] selPathArr = explorerTree.getSelectionPaths();
        if (selPathArr != null && selPathArr.length == 1) {
            TreePath selPath = selPathArr[0];
            TreeNode treeNode = (TreeNode) selPath.getLastPathComponent();
            if (treeNode != null && treeNode instanceof DesignElementNodeImpl) {
                DesignElementNodeImpl selNode = (DesignElementNodeImpl) treeNode;
                return selNode;
            }
        }
        return null;
    }

    /**
     * Reads the live tree selection, unlike getSelectedElement. Null means zero or several nodes
     * are selected, or the node has no element.
     */
    final IDesignElement getSelectedElement0() {
        DesignElementNodeImpl selectedNode = getSelectedNodeImpl();
        if (selectedNode != null) {
            return selectedNode.getDesignElement();
        }
        return null;
    }

    /**
     * True only when exactly one node is selected and it has no element.
     */
    boolean isNullNodeSelected() {
        TreePath[] selPathArr = explorerTree.getSelectionPaths();
        if (selPathArr != null && selPathArr.length == 1) {
            TreePath selPath = selPathArr[0];
            TreeNode treeNode = (TreeNode) selPath.getLastPathComponent();
            if (treeNode != null && treeNode instanceof DesignElementNodeImpl) {
                DesignElementNodeImpl selNode = (DesignElementNodeImpl) treeNode;
                IDesignElement elm = selNode.getDesignElement();
                if (elm == null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks up the tree nodes from the single selected node, including that node itself. Returns
     * null when the selection is not a single node.
     */
    public IDesignElement getSelectedElementAncestor(Class cls) {
        DesignElementNodeImpl selectedNode = getSelectedNodeImpl();
        if (selectedNode != null) {
            DesignElementNodeImpl ancestorNode = getAncestorNode(selectedNode, cls);
            if (ancestorNode != null) {
                return ancestorNode.getDesignElement();
            }
        }

        return null;
    }

    /**
     * Returns node itself when it matches. The walk stops at the first parent of another node
     * type, such as above the root.
     */
    public DesignElementNodeImpl getAncestorNode(DesignElementNodeImpl node,
                                                 Class cls) {
        while (node != null) {
            IDesignElement elm = node.getDesignElement();
            if (cls.isInstance(elm)) {
                return node;
            }

            TreeNode parent = node.getParent();
            if (!(parent instanceof DesignElementNodeImpl)) {
                break;
            }
            node = (DesignElementNodeImpl) parent;
        }
        return null;
    }

    /**
     * Walks up the element parents, not the tree nodes, starting with elm itself.
     */
    public IDesignElement getAncestorElement(IDesignElement elm, Class cls) {
        while (elm != null) {
            if (cls.isInstance(elm)) {
                return elm;
            }
            elm = elm.getParent();
        }
        return null;
    }
    /**
     * When elm is shown in the tree, its parent is read from the chosen tree node, and the root
     * node gives null. Otherwise the element tree under rootElement is searched.
     */
    public IDesignElement getParentElement(IDesignElement elm) {
        DesignElementNodeImpl elmNode = this.findNode(elm);
        if(elmNode!=null)
        {
            DesignElementNodeImpl parent = (DesignElementNodeImpl)(elmNode.getParent());
            if(parent!=null)
                return parent.getDesignElement();
            else return null;
        }
        else{
            IDesignElement potentialParent = findDesignElementParent(this.rootElement,elm);
            return potentialParent;
        }
    }
    /**
     * Depth-first identity search that returns the element whose direct child is elm. Returns null
     * when elm is not found or currentElement is null.
     */
    public IDesignElement findDesignElementParent(IDesignElement currentElement, IDesignElement elm) {
        if(currentElement != null){
            for(int i=0; i<currentElement.getChildCount();i++) {
                IDesignElement child = currentElement.getChild(i);
                if (child == elm) {
                    return currentElement;
                } else {
                    child = this.findDesignElementParent(child, elm);
                    if (child != null) {
                        return child;
                    }
                }
            }
            return null;
        }else{
            return null;
        }
    }

    /**
     * Draws each node with the panel's icon and color hooks, in bold for root elements, and wraps
     * HTML names and excluded elements in styled HTML.
     */
    public static class DesignElementNodeImplRenderer extends BasicTreeCellRenderer {

        Font boldFont;
        Font plainFont;

        final ExplorerPanelBase explorerPanel;

        DesignElementNodeImplRenderer(ExplorerPanelBase explorerPanel) {
            this.explorerPanel = explorerPanel;
            plainFont = UIManager.getFont("Tree.font");
            // The bold font keeps the tree font's name and size.
            boldFont = new Font(plainFont.getFontName(), plainFont.getStyle() | Font.BOLD, plainFont.getSize());
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            // Both the cell background and the non-selection background follow the tree, so
            // unselected cells blend in with it.
            setBackground(tree.getBackground());
            backgroundNonSelectionColor = tree.getBackground();
            if (value instanceof DesignElementNodeImpl) {
                DesignElementNodeImpl node = (DesignElementNodeImpl) value;
                IDesignElement element = node.getDesignElement();
                // set bold for a root node
                boolean important = (element != null && element.isRoot());
                if (important) {
                    setFont(boldFont);
                } else {
                    setFont(plainFont);
                }

                if (element != null) {
                    Icon icon = explorerPanel.getDesignElementIcon(node);
                    // A null icon keeps whatever the base renderer set.
                    if (icon != null) {
                        setIcon(icon);
                    }
                    Color color = explorerPanel.getDesignElementForeColor(element);
                    if (color != null) {
                        setForeground(color);
                    }
                    if (explorerPanel.designer != null) {
                        DesignElementUI designElementUI =
                                explorerPanel.designer.getUIManager().getDesignElementUI(element);
                    }
                }

                String name = getText();
                boolean excluded = isExcluded(element);

                // Plain names of excluded elements also go through renderHTML so they can be shown
                // in gray.
                if (name != null && (name.startsWith("<html>") || excluded)) {
                    renderHTML(name, excluded);
                }

            }

            return this;
        }

        /**
         * Wraps the name in a span styled with the current font's family, point size and weight,
         * plus gray for excluded elements. An existing outer html opening tag of 6 characters and
         * closing tag of 7 characters is stripped first, so the wrappers do not nest.
         */
        private void renderHTML(String name, boolean excluded) {
            String fontname = SwingUtils.getLabelFontName();
            // These defaults are used only when the renderer has no font.
            int size = 11;
            boolean bold = false;

            Font font = getFont();
            if (font != null) {
                size = font.getSize();
                fontname = font.getName();
                bold = font.isBold();
            }

            StringBuffer toSet = new StringBuffer("<html><span style='font-family: "
                    + fontname + "; font-size: " + size
                    + "pt;");

            if (bold) {
                toSet.append("font-weight:bold;");
            }
            if (excluded) {
                toSet.append("color:gray;");
            }
            toSet.append("'>");

            if (name.startsWith("<html>")) {
                name = name.substring(6);
            }
            if (name.endsWith("</html>")) {
                name = name.substring(0, name.length() - 7);
            }

            toSet.append(name);
            toSet.append("</span>");
            toSet.append("</html>");

            setText(toSet.toString());
        }
    }
    
    /**
     * True if the element or any ancestor is excluded; a null element gives false.
     */
    public static boolean isExcluded(IDesignElement element) {
        IDesignElement e = element;
        while (e != null) {
            if (e.isExcluded()) {
                return true;
            }
            e = e.getParent();
        }
      return false;  
    }

    /**
     * When a lazy node is expanded, or a node whose only child is a placeholder, the expansion
     * controller loads it. If the node's children then differ from the element's, they are rebuilt
     * and a structure change is fired. A wait cursor shows meanwhile and is restored in finally,
     * even if loading throws.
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
                    // This also covers nodes that are not marked lazy but still hold a single
                    // placeholder child.
                    dynaExpand = node.getChildCount() == 1 &&
                            ((DesignElementNodeImpl) node.getChildAt(0)).isDummyNode();
                }
                if (dynaExpand) {
                    if (expansionController != null) {
                        expansionController.expand(node);
                    }
                    if (isNodeChildrenChanged(node)) {
                        // The children are cleared without events. updateNode then re-adds them
                        // all, and nodeStructureChanged resyncs the view with the result.
                        node.removeAllChildren();
                        updateNode(node, true);
                        DefaultTreeModel modelLocal = (DefaultTreeModel) tree.getModel();
                        modelLocal.nodeStructureChanged(node);
                    }
                }
            } finally {
                tree.setCursor(oldCursor);
            }
        }

        public void treeCollapsed(TreeExpansionEvent evt) {
        }
    }

    /**
     * getExpandedDescendants returns null when the root is collapsed, which gives an empty list.
     * Otherwise the root is included if it is expanded. The isExpanded check drops paths
     * remembered as expanded under a collapsed ancestor.
     */
    public List getExpandedElements() {
        Enumeration expandedPathEnum = explorerTree.getExpandedDescendants(new TreePath(root.getPath()));
        List expandedElements = new ArrayList();
        while (expandedPathEnum != null && expandedPathEnum.hasMoreElements()) {
            TreePath expandedPath = (TreePath) expandedPathEnum.nextElement();
            if (explorerTree.isExpanded(expandedPath)) {
                TreeNode expandedNode = (TreeNode) expandedPath.getLastPathComponent();
                if (expandedNode instanceof DesignElementNodeImpl) {
                    DesignElementNodeImpl varNode = (DesignElementNodeImpl) expandedNode;
                    IDesignElement element = varNode.getDesignElement();
                    if (element != null) {
                        expandedElements.add(element);
                    }
                }
            }
        }
        return expandedElements;
    }

    /**
     * Returns element path strings, which expandPaths resolves by name. They can therefore be
     * reapplied after setRootElement rebuilds the tree with new nodes.
     */
    public List getExpandedPaths() {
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
     * Accepts elements or path strings; any other entry is ignored. Elements are turned into their
     * paths and looked up again under the current root.
     */
    public void expandPaths(List expandedPaths) {
        for (int i = 0; i < expandedPaths.size(); i++) {
            Object o = expandedPaths.get(i);
            if (o instanceof IDesignElement) {
                IDesignElement designElement = (IDesignElement) o;
                o = designElement.getPath();
            }
            if (o instanceof String) {
                String path = (String) o;
                expandPathByName(path);
            }
        }
    }

    /**
     * rootElement must be set. The path is resolved with findChildElement, and paths that do not
     * resolve are skipped. expandPath also expands any collapsed ancestors.
     */
    private void expandPathByName(String path) {
        IDesignElement childElement = rootElement.findChildElement(path, true);
        if (childElement != null) {
            DesignElementNodeImpl childNode = findNode(childElement);
            if (childNode != null) {
                explorerTree.expandPath(new TreePath(childNode.getPath()));
            }
        }
    }
    


}
