/*
 * Draws a mapping graph between a source table view on the left and a destination table view on
 * the right, with links painted in the gap between them, and lets the user create, move, select
 * and inspect those links with the mouse. The links live in graphLinks: initData rebuilds them
 * from the mapping rules, and mappingChanged(DataField) adjusts the one link for a single
 * destination field. Mouse listeners installed by LinkHandler record a press on a link or on a
 * source port, track the drag, and on release either rewire the pressed link or create a new rule
 * through BaseMappingRulesUI. Selection is kept in LineSelectionManager and mirrored as highlights
 * in the active source and destination tables. GraphLayoutManager places the two views apart with
 * a fixed gap, and paintChildren draws the row gutters, the links and any drag preview over them.
 */
package com.ixnodor.transform.design.ui.graph;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.MappingRule;
import com.ixnodor.transform.design.formula.ui.EnhancedFormulaTextArea;
import com.ixnodor.transform.design.ui.BaseMappingRulesUI;
import com.ixnodor.transform.swing.CollapsiblePanel;
import com.ixnodor.transform.swing.CustomToolTip;
import com.ixnodor.transform.swing.SwingUtils;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.ToolTipManager;

public class MapGraphPanel extends JPanel {
    /**
     * Background given to each source field referenced by a selected link.
     */
    private static final Color HIGHLIGHT_COLOR = new Color(245, 190, 229);
    public static final Color DEFAULT_LINK_COLOR = Color.gray;
    public static final Color DIMMED_LINK_COLOR  = Color.lightGray;

    private BaseMappingRulesUI baseMappingRulesUI;
    /**
     * populateComponents puts the bottom component of BaseMappingRulesUI in this source panel and
     * the top component in destPanel.
     */
    JPanel srcPanel = new JPanel(new BorderLayout());
    JPanel destPanel = new JPanel(new BorderLayout());
    /**
     * These two gutters are the only entries in graphViewNodes. isSourcePort and isDestinationPort
     * classify a port by comparing its owner to these instances by identity.
     */
    final RowGutter srcRowGutter = new RowGutter(this, 4);
    final RowGutter destRowGutter = new RowGutter(this, 2);
    /**
     * Raw list holding GraphViewNode objects, cast when read. The source gutter comes first, so
     * findPort checks it before the destination gutter.
     */
    List graphViewNodes = new ArrayList();
    /**
     * findLink(Point) returns the first link in this order that contains the point. paintChildren
     * draws in the same order, so later links are painted over earlier ones.
     */
    List<GraphLink> graphLinks = new ArrayList<GraphLink>();

    /**
     * A non-null newLinkSrcPoint means a drag is in progress, either a new link or a detached one.
     * The preview line is drawn only once newLinkDestPoint has also been set by a drag.
     */
    Point newLinkSrcPoint;
    Point newLinkDestPoint;

    /**
     * Destination port under the cursor during a drag, circled in the preview. It is cleared when
     * a drag starts and when it finishes.
     */
    GraphPort newLinkTargetPort;
    /**
     * Also serves as the hover marker: mouseMoved sets it over a source port, and paintChildren
     * circles it while no drag is running.
     */
    GraphPort newLinkSrcPort = null;
    /**
     * The LinkHandler constructor installs the mouse listeners on this panel, so creating this
     * field is what enables all mouse editing.
     */
    LinkHandler linkHandler = new LinkHandler(this);
    LineSelectionManager lineSelectionManager = new LineSelectionManager();
    Color linkColor = DEFAULT_LINK_COLOR;

    public MapGraphPanel(BaseMappingRulesUI baseMappingRulesUI) {
        this.baseMappingRulesUI = baseMappingRulesUI;
        setLayout(null);
        setBackground(Color.white);
        setOpaque(true);

        final CollapsiblePanel srcView = new CollapsiblePanel("Source", srcPanel);
        srcView.setPreferredSize(new Dimension(250, 600));
        srcView.setCollapseButtonVisible(false);
        srcView.clearBorder();

        final CollapsiblePanel destView = new CollapsiblePanel("Destination", destPanel);
        destView.setPreferredSize(new Dimension(250, 600));
        destView.setCollapseButtonVisible(false);
        destView.clearBorder();


        // The layout manager has to be set before the two adds. Only then is each "src" or "dest"
        // constraint passed to GraphLayoutManager.addLayoutComponent, which records the views
        // under those names.
        setLayout(new GraphLayoutManager());
        add(srcView, "src");
        add(destView, "dest");
        // The gutters are not child components: paintChildren paints them from graphViewNodes and
        // findPort hit-tests them there, each tied to the view it belongs to.
        srcRowGutter.setWrappedComponent(srcView);
        destRowGutter.setWrappedComponent(destView);
        graphViewNodes.add(srcRowGutter);
        graphViewNodes.add(destRowGutter);
        // Registration makes Swing call getToolTipText(MouseEvent), so the tooltip text can depend
        // on the link under the pointer.
        ToolTipManager.sharedInstance().registerComponent(this);
        // Link positions depend on the layout, so the whole graph is redrawn after a resize.
        this.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                MapGraphPanel.this.repaint();
            }
        });
    }
    public Color getLinkColor() {
        return linkColor;
    }

    /**
     * Recolours every link currently in graphLinks, then repaints.
     */
    public void setLinkColor(Color linkColor) {
        this.linkColor = linkColor;
        for (int i = 0; i < graphLinks.size(); i++) {
            GraphLink graphLink = graphLinks.get(i);
            graphLink.setColor(linkColor);
        }
        repaint();
    }
    /**
     * Drops every link and rebuilds the list from the current rules; see initData.
     */
    public void mappingChanged() {
        initData();
    }


    public void mappingViewChanged() {
        repaint();
    }


    public boolean isFocusable() {
        return true;
    }

    /**
     * Tooltip height is capped at 300 pixels.
     */
    public JToolTip createToolTip() {
        CustomToolTip tip = new CustomToolTip();
        tip.setMaxHeight(300);
        tip.setComponent(this);
        return tip;
    }

    /**
     * Uses the first link under the pointer. Its text is loaded into the hidden formula area with
     * the formula design context at index 0, and the area's HTML becomes the tooltip. Where there
     * is no link, the panel's default tooltip is used.
     */
    public String getToolTipText(MouseEvent evt) {
        GraphLink link = findLink(evt.getPoint());
        if (link != null) {
            dummyFormulaTextArea.setFormulaDesignContext(baseMappingRulesUI.getFormulaDesignContext(0));
            dummyFormulaTextArea.setText(link.toLinkText());
            return dummyFormulaTextArea.getToolTipText();
        }

        return super.getToolTipText(evt);
    }

    /**
     * Never shown on screen; it only formats link text for tooltips. Returning null for an empty
     * document means no tooltip appears.
     */
    EnhancedFormulaTextArea dummyFormulaTextArea = new EnhancedFormulaTextArea(null) {
        public String getToolTipText() {
            if (getDocumentLength() > 0)
                return getAsHTML();
            return null;
        }
    };

    private void onLinkSelected(GraphLink link) {
    }

    /**
     * Handles hover, press, drag and release for links and ports. highlightedLink and oldStroke
     * let the previous stroke be restored. pressedLink and pressedPoint are recorded on each
     * press, and pressedLinkDetached becomes true once per press when the drag pulls the link off
     * its destination.
     */
    class LinkHandler {
        GraphLink highlightedLink;
        Stroke oldStroke;
        BasicStroke highlightStroke = new BasicStroke(3.0f);
        private MapGraphPanel mapGraphPanel;
        private GraphLink pressedLink;
        Point pressedPoint;
        private boolean pressedLinkDetached;

        LinkHandler(MapGraphPanel mapGraphPanel) {
            this.mapGraphPanel = mapGraphPanel;
            mapGraphPanel.addMouseMotionListener(new MouseMotionAdapter() {
                // The old and the new hover port are both repainted, so the highlight circle moves
                // without a full repaint. Only a port in the source gutter becomes the hover port.
                public void mouseMoved(MouseEvent evt) {
                    highlightLink(evt.getPoint());

                    if (!isReadOnly()) {
                        GraphPort port = findPort(evt.getPoint());
                        if (newLinkSrcPort != null) {
                            Rectangle bounds = newLinkSrcPort.getBounds();
                            if (bounds != null) {
                                repaint(bounds);
                            }
                        }
                        newLinkSrcPort = isSourcePort(port) ? port : null;
                        if (newLinkSrcPort != null) {
                            Rectangle bounds = newLinkSrcPort.getBounds();
                            if (bounds != null) {
                                repaint(bounds);
                            }
                        }
                    }
                }

                // Both branches can run for one event. When onLinkDragged detaches the link it
                // sets newLinkSrcPoint, so onNewLinkDragged starts the preview line in the same
                // event.
                public void mouseDragged(MouseEvent evt) {
                    if (isReadOnly()) {
                        return;
                    }
                    Point point = evt.getPoint();
                    if (pressedLink != null) {
                        onLinkDragged(point);
                    }
                    if (newLinkSrcPoint != null) {
                        onNewLinkDragged(point);
                    }
                }

            });
            mapGraphPanel.addMouseListener(new MouseAdapter() {
                // The exit point is normally over no link, so this clears the hover highlight.
                public void mouseExited(MouseEvent evt) {
                    highlightLink(evt.getPoint());
                }

                // The pressed link is recorded before onNewLinkStart runs. When the press is not
                // on a source port, onNewLinkStart clears newLinkSrcPoint, which stops a stale
                // drag from carrying over.
                public void mousePressed(MouseEvent evt) {
                    Point point = evt.getPoint();
                    onLinkPressed(point);

                    onNewLinkStart(point);

                }

                // A plain click acts on every link under the point. Popup and double-click act
                // only on the first link found. The popup check is made before the click count.
                public void mouseClicked(MouseEvent evt) {
                    Point point = evt.getPoint();

                    List<GraphLink> links = findLinks(point);
                    GraphLink link = findLink(point);
                    if (SwingUtils.isPopupTrigger(evt)) {
                        onLinkPopupClicked(link);
                    } else if (evt.getClickCount() == 2) {
                        onLinkDoubleClicked(link);
                    } else {
                        onLinkClicked(links, evt);
                    }
                }

                // onNewLinkFinished must run before pressedLink is cleared, because it uses
                // pressedLink to tell a moved link from a new one. pressedLinkDetached is reset on
                // the next press, not here.
                public void mouseReleased(MouseEvent evt) {
                    Point point = evt.getPoint();

                    onNewLinkFinished(point);

                    pressedLink = null;
                }

                private void onLinkPressed(Point pt) {
                    GraphLink link = findLink(pt);
                    pressedLink = link;
                    pressedPoint = pt;
                    pressedLinkDetached = false;
                }
            });
        }
        /**
         * The link is detached only when the press was on a detachable point and the drag has
         * moved more than 4 pixels. From a press at (100,50), a drag to (103,52) is about 3.6
         * pixels away and does nothing; a drag to (105,50) is 5 pixels away and detaches the link.
         */
        private void onLinkDragged(Point point) {

            if (isReadOnly()) {
                return;
            }
            if ((pressedLink != null) && !pressedLinkDetached) {
                if (pressedLink.isDetachablePoint(pressedPoint)
                        && (point.distance(pressedPoint) > 4.0d)) {
                    GraphPort sourcePort = pressedLink.getSourcePort();
                    // The link is taken out of the model as soon as the drag starts. If the drop
                    // misses a destination port, onNewLinkFinished adds nothing back, so the link
                    // stays removed.
                    removeLinkUI(pressedLink);
                    pressedLinkDetached = true;

                    // The drag continues from the centre of the link's source port, or from the
                    // press point when the link has no source port.
                    newLinkSrcPort = sourcePort;
                    if (sourcePort != null) {
                        newLinkSrcPoint = sourcePort.getCenter();
                    } else {
                        newLinkSrcPoint = pressedPoint;
                    }
                }
            }
        }

        /**
         * Nothing happens in read-only mode. newLinkDestPoint is always cleared, so no line is
         * painted until the first drag event.
         */
        private void onNewLinkStart(Point point) {
            if (!isReadOnly()) {
                GraphPort port = findPort(point);
                if (isSourcePort(port)) {
                    newLinkSrcPort = port;
                    newLinkTargetPort = null;
                    newLinkSrcPoint = new Point(point);
                } else {
                    newLinkSrcPoint = null;
                }
                newLinkDestPoint = null;
            }
        }

        //process new link
        private void onNewLinkDragged(Point point) {
            if (newLinkSrcPoint != null) {
                newLinkDestPoint = new Point(point);
                GraphPort destPort = findPort(point);
                newLinkTargetPort = isDestinationPort(destPort) ? destPort : null;
                // The full repaint that follows also erases the line drawn at the previous cursor
                // position.
                repaint(newLinkSrcPoint.x, newLinkSrcPoint.y, newLinkDestPoint.x - newLinkSrcPoint.x,
                        newLinkDestPoint.y - newLinkSrcPoint.y);
                repaint();
            }
        }

        /**
         * A drop counts only on a port in the destination gutter, and only when there is a source
         * port or a detached drag to supply the start.
         */
        private void onNewLinkFinished(Point point) {
            newLinkTargetPort = null;
            Point pt = new Point(point);
            GraphPort destPort = findPort(pt);
            if ((destPort != null) &&
                    ((newLinkSrcPort != null) ||
                            (((newLinkSrcPoint != null) && pressedLinkDetached)))
                    && (destPort.getGraphViewNode() == destRowGutter)) {
                // The pressed link is already out of graphLinks here. Dropping it back on its own
                // destination therefore finds no conflict, and no prompt appears.
                if ((pressedLink != null) && pressedLinkDetached) {
                    //the link was moved from another port
                    if (pressedLink instanceof GraphMappingLink) {
                        GraphMappingLink graphMappingLink = (GraphMappingLink) pressedLink;
                        if (destPort instanceof DataFieldPort) {
                            DataField destinationField = ((DataFieldPort) destPort).getField();
                            // removeLink returns true when the field is free or the user agreed to
                            // replace its mapping; the link is then re-added only if
                            // updateDestinationPort accepts the new port. If the user declined,
                            // the link is re-added unchanged at its old destination.
                            if (removeLink(destinationField)) {
                                if(graphMappingLink.updateDestinationPort(destPort)) {
                                    addLink(pressedLink);
                                }
                            } else {
                                addLink(pressedLink);
                            }
                        }
                        baseMappingRulesUI.setMappingValue(graphMappingLink.getDestinationField());
                        setSelectedLink(pressedLink);
                    }
                } else {
                    // For a new link the start is the source port captured on press. createLink
                    // returns null when the user declines a replacement or no rule is created.
                    GraphMappingLink link = createLink((DataFieldPort) newLinkSrcPort, (DataFieldPort)  destPort);
                    if (link != null) {
                        setSelectedLink(link);
                        repaint();
                    }
                }
            }
            // Drag state is cleared after every release, whether or not anything was linked.
            newLinkSrcPoint = null;
            newLinkDestPoint = null;
            newLinkSrcPort = null;
            repaint();
        }

        /**
         * Swaps in the thick stroke for the link under the point and restores the saved stroke of
         * the previous one. The panel is repainted only when the highlighted link actually
         * changes.
         */
        private void highlightLink(Point point) {
            GraphLink graphLink = findLink(point);
            updateTooltip(graphLink);
            if (graphLink != highlightedLink) {
                if (highlightedLink != null) {
                    highlightedLink.setStroke(oldStroke);
                }
                if (graphLink != null) {
                    oldStroke = graphLink.getStroke();
                    graphLink.setStroke(highlightStroke);
                }
                highlightedLink = graphLink;
                mapGraphPanel.repaint();
            }
        }
    }

    private boolean isReadOnly() {
        return baseMappingRulesUI.isReadOnly();
    }

    private boolean isDestinationPort(GraphPort destPort) {
        if ((destPort != null) && (destPort.getGraphViewNode() == destRowGutter)) {
            return true;
        }
        return false;
    }
    private boolean isSourcePort(GraphPort destPort) {
        if ((destPort != null) && (destPort.getGraphViewNode() == srcRowGutter)) {
            return true;
        }

        return false;
    }

    /**
     * Without Ctrl, selection and field highlights are reset first. Each link under the point is
     * then toggled. Example: A and B overlap, A is selected, and the user Ctrl-clicks; A is
     * deselected and B is selected. The same click without Ctrl selects both.
     */
    private void onLinkClicked(List<GraphLink> links, MouseEvent evt) {
        if (!evt.isControlDown()) {
            lineSelectionManager.clear();
            clearFieldHighlights();
        }
        for (int i = 0; i < links.size(); i++) {
            GraphLink link = links.get(i);
            if (lineSelectionManager.isLinkSelected(link)) {
                lineSelectionManager.remove(link);
            } else {
                lineSelectionManager.add(link);
                selectSourceAndDestinationFields(link);
            }
            onLinkSelected(link);
        }
        repaint();
    }

    /**
     * Replaces the selection with a single link. With null, the selection is emptied, but field
     * highlights and the display are left unchanged.
     */
    public void setSelectedLink(GraphLink link) {
        lineSelectionManager.clear();
        if (link != null) {
            clearFieldHighlights();
            lineSelectionManager.add(link);
            selectSourceAndDestinationFields(link);
            repaint();
        }
        onLinkSelected(link);
    }

    /**
     * Adds to the existing selection without clearing it; null is ignored.
     */
    public void addSelectedLink(GraphLink link) {
        if (link != null) {
            lineSelectionManager.add(link);
            selectSourceAndDestinationFields(link);
            onLinkSelected(link);
            repaint();
        }
    }

    /**
     * Only GraphMappingLink instances carry source fields. Every referenced field is highlighted
     * in the active source table.
     */
    private void selectSourceFields(GraphLink link) {
        if (link instanceof GraphMappingLink) {
            GraphMappingLink graphMappingLink = (GraphMappingLink) link;
            BaseMappingRulesUI.SourceTable activeSourceTable = baseMappingRulesUI.getActiveSourceTable();
            List<DataField> referencedSourceFields = graphMappingLink.getReferencedSourceFields();
            for (int i = 0; i < referencedSourceFields.size(); i++) {
                DataField srcField = referencedSourceFields.get(i);
                activeSourceTable.highlightField(srcField,HIGHLIGHT_COLOR);
            }
            activeSourceTable.repaint();
        }
    }

    private void clearFieldHighlights() {
        BaseMappingRulesUI.SourceTable activeSourceTable = baseMappingRulesUI.getActiveSourceTable();
        activeSourceTable.clearHighlights();
        BaseMappingRulesUI.DestinationTable activeDestinationTable = baseMappingRulesUI.getActiveDestinationTable();
        activeDestinationTable.clearHighlights();
    }

    private void selectSourceAndDestinationFields(GraphLink link) {
        selectSourceFields(link);
        selectDestinationField(link);
    }

    /**
     * The destination field is selected in its table rather than highlighted.
     */
    private void selectDestinationField(GraphLink link) {
        if (link instanceof GraphMappingLink) {
            GraphMappingLink graphMappingLink = (GraphMappingLink) link;
            DataField destinationField = graphMappingLink.getDestinationField();
            BaseMappingRulesUI.DestinationTable activeDestinationTable = baseMappingRulesUI.getActiveDestinationTable();
            activeDestinationTable.selectField(destinationField);
        }
    }

    /**
     * Opens the formula editor on the destination table row of the link's target field.
     */
    private void onLinkDoubleClicked(GraphLink link) {
        if (link instanceof GraphMappingLink) {
            GraphMappingLink graphMappingLink = (GraphMappingLink) link;
            DataField destinationField = graphMappingLink.getDestinationField();
            BaseMappingRulesUI.DestinationTable activeDestinationTable = baseMappingRulesUI.getActiveDestinationTable();
            int rowForField = activeDestinationTable.getRowForField(destinationField);
            baseMappingRulesUI.showEditFormulaDialog(rowForField);
        }
    }


    /**
     * Keeps graphLinks in step with the rule for one field. A rule with a link updates the link's
     * rule; a rule without a link adds one; a link without a rule is removed. When there is
     * neither, nothing happens.
     */
    public void mappingChanged(DataField destinationField) {
        MappingRule mappingRule = baseMappingRulesUI.getMappingRules().getMappingRule(destinationField);
        GraphMappingLink existingLink = findLink(destinationField);
        if (mappingRule != null) {
            if (existingLink != null) {
                existingLink.setMappingRule(mappingRule);
                repaint();
            } else {
                addLink(mappingRule);
                repaint();
            }
        } else {
            if (existingLink != null) {
                removeLink(existingLink);
                repaint();
            }
        }
    }

    private void onLinkPopupClicked(GraphLink link) {

    }

    private void updateTooltip(GraphLink graphLink) {

    }
    /**
     * Returns true when the field has no link, or when the user chose Yes to replace it, in which
     * case the old link is removed first. Any other answer returns false and leaves the link in
     * place.
     */
    private boolean removeLink(DataField destination) {
        GraphLink graphLink = findLink(destination);
        if (graphLink != null) {
            int ret = JOptionPane.showConfirmDialog(this, "The destination field you are trying to connect to already has a mapping defined.\n" +
                    "Only one mapping can be defined for a target. Would you like to replace the existing mapping?");
            if (ret == JOptionPane.OK_OPTION) {
                removeLinkUI(graphLink);
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Order: the mapping value is refreshed, then the link is dropped, the design is flagged as
     * modified, and the mapping value of its destination field is set.
     */
    private void removeLinkUI(GraphLink pressedLink) {
        baseMappingRulesUI.updateMappingValue();
        removeLink(pressedLink);

        baseMappingRulesUI.fireDesignElementModified();
        if(pressedLink instanceof GraphMappingLink) {
            GraphMappingLink graphMappingLink = (GraphMappingLink)pressedLink;
            baseMappingRulesUI.setMappingValue(graphMappingLink.getDestinationField());
        }
    }

    /**
     * Detaches the link through its own remove(), then drops it from the list. The selection
     * manager is not updated.
     */
    private void removeLink(GraphLink pressedLink) {
        pressedLink.remove();
        graphLinks.remove(pressedLink);
        repaint();
    }

    private void addLink(GraphLink pressedLink) {
        graphLinks.add(pressedLink);
        repaint();
    }

    /**
     * Fields are compared by identity, and the first matching mapping link is returned.
     */
    GraphMappingLink findLink(DataField destination) {
        for (int i = 0; i < graphLinks.size(); i++) {
            GraphLink graphLink = graphLinks.get(i);
            if (graphLink instanceof GraphMappingLink) {
                GraphMappingLink graphMappingLink = (GraphMappingLink)graphLink;
                if (graphMappingLink.getDestinationField() == destination) {
                    return graphMappingLink;
                }
            }
        }
        return null;
    }


    GraphLink findLink(Point point) {
        for (int i = 0; i < graphLinks.size(); i++) {
            GraphLink graphLink = graphLinks.get(i);
            if (graphLink.contains(point)) {
                return graphLink;
            }
        }
        return null;
    }

    /**
     * Unlike findLink, this collects every link containing the point, in list order. The list is
     * empty when there are none.
     */
    List<GraphLink> findLinks(Point point) {
        List<GraphLink> links = new ArrayList<GraphLink>();
        for (int i = 0; i < graphLinks.size(); i++) {
            GraphLink graphLink = graphLinks.get(i);
            if (graphLink.contains(point)) {
                links.add(graphLink);
            }
        }
        return links;
    }

    /**
     * The existing mapping is resolved first, then the mapping value is refreshed before the rule
     * is created. If the user confirms a replacement and no rule is created, the old link is
     * already gone and null is returned.
     */
    private GraphMappingLink createLink(DataFieldPort srcPort, DataFieldPort destPort) {
        DataField destField = destPort.getField();
        if (removeLink(destField)) {
            baseMappingRulesUI.updateMappingValue();
            MappingRule mappingRule = baseMappingRulesUI.createMapRefreshUI(srcPort.getField(), destField,
                    baseMappingRulesUI.getActiveDestinationTable());
            if (mappingRule != null) {
                GraphMappingLink graphMappingLink = addLink(mappingRule);
                baseMappingRulesUI.setMappingValue(destField);
                return graphMappingLink;
            }
        }
        return null;
    }

    /**
     * The first gutter that reports a port at the point wins; null means the point is over no
     * port.
     */
    private GraphPort findPort(Point point) {
        for (int i = 0; i < graphViewNodes.size(); i++) {
            GraphViewNode graphViewNode = (GraphViewNode) graphViewNodes.get(i);
            GraphPort port = graphViewNode.getPort(point);
            if (port != null) {
                return port;
            }
        }
        return null;
    }

    /**
     * Drawn after the children, so the graph lies on top of both views. Each gutter paints on its
     * own Graphics copy, so its settings do not carry over to the links, which share gx.
     */
    protected void paintChildren(Graphics g) {
        super.paintChildren(g);

        Graphics2D gx = (Graphics2D) g.create();
        gx.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, SwingUtils.getTextAntiAlias());
        gx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        for (int i = 0; i < graphViewNodes.size(); i++) {
            GraphViewNode graphViewNode = (GraphViewNode) graphViewNodes.get(i);
            Graphics2D g2 = (Graphics2D) gx.create();
            graphViewNode.paintComponent(g2);
        }
        for (int i = 0; i < graphLinks.size(); i++) {
            GraphLink graphLink = graphLinks.get(i);
            graphLink.paintComponent(gx);
        }

        // The preview needs both end points. A destination port found during the drag is circled
        // as a drop hint.
        if (newLinkSrcPoint != null && newLinkDestPoint != null) {
            gx.setColor(Color.black);
            gx.drawLine(newLinkSrcPoint.x, newLinkSrcPoint.y, newLinkDestPoint.x, newLinkDestPoint.y);
            GraphLink.defaultEnd.drawConnector(gx, newLinkSrcPoint,newLinkDestPoint, 100);
            if (newLinkTargetPort != null) {
                drawPortHighlight(gx, newLinkTargetPort);
            }
        }
        // The hover circle on a source port appears only while no drag is in progress.
        if(newLinkSrcPort != null && newLinkSrcPoint == null) {
            drawPortHighlight(gx, newLinkSrcPort);
        }

    }

    /**
     * Circle of radius 10 around the port centre. A centre of (40,120) gives an oval at (30,110)
     * that is 20 by 20. No circle is drawn when the port has no centre.
     */
    private void drawPortHighlight(Graphics2D gx, GraphPort graphPort) {
        Point center = graphPort.getCenter();
        gx.setColor(Color.blue);
        final int LINK_RADIUS = 10;
        if (center != null) {
            gx.drawOval(center.x - LINK_RADIUS, center.y - LINK_RADIUS, LINK_RADIUS * 2, LINK_RADIUS * 2);
        }
    }

    /**
     * Fills the two views with the table components from BaseMappingRulesUI and clears any
     * leftover hover or target port.
     */
    public void populateComponents() {
        srcPanel.add(baseMappingRulesUI.getBottomComponent(), BorderLayout.CENTER);
        destPanel.add(baseMappingRulesUI.getTopComponent(), BorderLayout.CENTER);
        reset();
    }

    private void reset() {
        newLinkSrcPort = null;
        newLinkTargetPort = null;
    }
    
    /**
     * The list is emptied first. When there are no rules it stays empty and no repaint is
     * requested.
     */
    public void initData() {
        graphLinks.clear();
        BaseMappingRules mappingRules = baseMappingRulesUI.getMappingRules();
        if (mappingRules != null) {
            Map<DataField, MappingRule> mappingRulesMap = mappingRules.getMappingRules();
            createLinks(mappingRulesMap);
            repaint();
        }
    }

    /**
     * Creates one link per rule, in the map's iteration order.
     */
    private void createLinks(Map<DataField, MappingRule> mappingRulesMap) {
        Collection<MappingRule> values = mappingRulesMap.values();
        for (Iterator<MappingRule> iterator = values.iterator(); iterator.hasNext();) {
            MappingRule mappingRule = iterator.next();
            addLink(mappingRule);
        }
    }

    /**
     * Does not repaint; each caller repaints when it needs to.
     */
    private GraphMappingLink addLink(MappingRule mappingRule) {
        GraphMappingLink link = new GraphMappingLink(this, baseMappingRulesUI, mappingRule);
        graphLinks.add(link);
        return link;
    }

    /**
     * The destination gutter follows the table that is active, so its ports match that table's
     * rows.
     */
    public void setActiveDestinationTable(BaseMappingRulesUI.DestinationTable table) {
        destRowGutter.setTable(table);
    }

    public void setActiveSourceTable(BaseMappingRulesUI.SourceTable table) {
        srcRowGutter.setTable(table);
    }


    /**
     * Keeps the selected list in step with each link's own selected flag, so painting can show the
     * selection.
     */
    class LineSelectionManager {
        List<GraphLink> selectedLinks = new ArrayList<GraphLink>();
        
        void clear() {
            for (int i = 0; i < selectedLinks.size(); i++) {
                GraphLink graphLink = selectedLinks.get(i);
                graphLink.setSelected(false);
            }
            selectedLinks.clear();
        }

        /**
         * Does not check for duplicates. A link added twice stays in the list after one remove,
         * because List.remove drops only the first occurrence.
         */
        void add(GraphLink graphLink) {
            selectedLinks.add(graphLink);
            graphLink.setSelected(true);
        }

        void remove(GraphLink graphLink) {
            selectedLinks.remove(graphLink);
            graphLink.setSelected(false);
        }

        public boolean isLinkSelected(GraphLink graphLink) {
            return selectedLinks.contains(graphLink);
        }
    }

    /**
     * Lays out exactly two components, recorded by the names "src" and "dest"; any other name is
     * ignored. Both must be added before sizes are queried or a layout is done.
     */
    class GraphLayoutManager implements LayoutManager {
        public static final int PREF_GUTTER_WIDTH = 210;
        public static final int PREF_GUTTER_HEIGHT = 600;
        public static final int X_MARGIN = 0;
        public static final int Y_MARGIN = 0;
        Component src;
        Component dest;

        public void addLayoutComponent(String name, Component comp) {
            if (name.equals("src")) src = comp;
            if (name.equals("dest")) dest = comp;
        }
        public void removeLayoutComponent(Component comp) {
            if (src == comp) src = null;
            if (dest == comp) dest = null;
        }

        /**
         * Width is both preferred widths plus the 210-pixel gap, and height is the taller view.
         * With the constructor's sizes this is 250 + 250 + 210 = 710 by 600.
         */
        public Dimension preferredLayoutSize(Container parent) {
            Dimension srcPreferredSize = src.getPreferredSize();
            Dimension destPreferredSize = dest.getPreferredSize();
            Dimension gutter = new Dimension(PREF_GUTTER_WIDTH, PREF_GUTTER_HEIGHT);
            return new Dimension(srcPreferredSize.width + destPreferredSize.width + gutter.width,
                    Math.max(srcPreferredSize.height, destPreferredSize.height));
        }

        /**
         * The same sum using minimum sizes, with the same fixed 210-pixel gap.
         */
        public Dimension minimumLayoutSize(Container parent) {
            Dimension srcPreferredSize = src.getMinimumSize();
            Dimension destPreferredSize = dest.getMinimumSize();
            Dimension gutter = new Dimension(PREF_GUTTER_WIDTH, PREF_GUTTER_HEIGHT);
            return new Dimension(srcPreferredSize.width + destPreferredSize.width + gutter.width,
                    Math.max(srcPreferredSize.height, destPreferredSize.height));
        }

        /**
         * The source view keeps its preferred width at the left and fills the full height. The
         * destination view is pushed to the right edge, but never closer than 210 pixels to the
         * source view. Example with both widths 250: a 1000-pixel panel gives destX = max(460,
         * 750) = 750; a 600-pixel panel gives destX = max(460, 350) = 460, so the view extends to
         * 710, past the edge.
         */
        public void layoutContainer(Container parent) {
            Dimension size = parent.getSize();
            Insets insets = parent.getInsets();
            int top = insets.top;
            int left = insets.left;
            int bottom = insets.bottom;
            int right = insets.right;

            Dimension srcPreferredSize = src.getPreferredSize();
            Dimension destPreferredSize = dest.getPreferredSize();
            int parentHeight = (int)size.getHeight();
            Rectangle srcRect = new Rectangle(X_MARGIN, Y_MARGIN, srcPreferredSize.width,  parentHeight - Y_MARGIN);
            src.setBounds(srcRect);
            int destX = Math.max(srcRect.x + srcRect.width + PREF_GUTTER_WIDTH, size.width - destPreferredSize.width  - X_MARGIN);
            Rectangle destRect = new Rectangle(destX, srcRect.y, destPreferredSize.width, parentHeight - Y_MARGIN);
            dest.setBounds(destRect);
        }
    }
}
