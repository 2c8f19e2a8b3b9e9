/*
 * Emphasizes selected nodes by painting them last with a thick dashed stroke, along with the links
 * attached to them and the notes on those links. install replaces the painters of the node, link
 * and top layers. While a layer paints, each painter sets aside matching views in its delayedViews
 * list instead of drawing them. paint(g) then draws the node, link and note lists in that order
 * and empties them. The link painter checks the node painter's list and the note painter checks
 * the link painter's list, so each check sees only what earlier layers deferred in the same pass.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Iterator;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.GraphViewPlugin;
import lt.monarch.graph.plugins.NodeSelectionListener;
import lt.monarch.graph.plugins.NodeSelectionManager;
import lt.monarch.graph.view.LinkNote;
import lt.monarch.graph.view.LinkView;
import lt.monarch.graph.view.NodeView;
import lt.monarch.graph.view.SimpleViewPainter;
import lt.monarch.graph.view.ViewObject;

public class CustomSelectedNodeEmphasizer implements GraphViewPlugin {
    private NodeSelectionManager selection;
    private GraphView            graphView;
    private DelayedNodePainter   nodePainter;
    private DelayedLinkPainter   linkPainter;
    private DelayedNotePainter   notePainter;

    /**
     * Read by the node painter both to draw deferred nodes and to size their invalid rectangles.
     */
    Stroke emphasizedStroke;

    /**
     * Creates a new NodeEmphasizer component with default selection stroke
     */
    public CustomSelectedNodeEmphasizer(NodeSelectionManager selection) {
        this.selection = selection;
        // Every selection change goes to Repainter, which looks up views through graphView; that
        // field is set only by install.
        selection.addSelectionListener(new Repainter());

        // The stroke is 3 px wide with a dash pattern of 3 px on and 4 px off, and the pattern
        // starts at phase 7.
        this.emphasizedStroke = new BasicStroke(3f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, new float[] { 3f, 4f }, 7f);
        nodePainter = new DelayedNodePainter();
        linkPainter = new DelayedLinkPainter();
        notePainter = new DelayedNotePainter();
    }

    public void install(GraphView view) {
        this.graphView = view;
        view.nodeLayer.setPainter(nodePainter);
        view.linkLayer.setPainter(linkPainter);
        view.topLayer.setPainter(notePainter);
    }

    public void uninstall(GraphView view) {
        // Clears the painters that install set on the same three layers.
        view.nodeLayer.setPainter(null);
        view.linkLayer.setPainter(null);
        view.topLayer.setPainter(null);
        this.graphView = null;
    }

    /**
     * Deferred nodes are drawn first, then links over them, then notes on top. Each call empties
     * the lists, so the next paint pass starts with nothing deferred.
     */
    public void paint(Graphics2D g) {
        nodePainter.paintDelayedViews(g);
        linkPainter.paintDelayedViews(g);
        notePainter.paintDelayedViews(g);
    }

    abstract class DelayedPainter extends SimpleViewPainter {
        /**
         * Holds views from the moment a layer paints them until the plugin's paint draws them.
         */
        protected final ArrayList delayedViews = new ArrayList();

        public void paintDelayedViews(Graphics2D g) {
            for (int i = 0; i < delayedViews.size(); i++) {
                // Calls SimpleViewPainter.paintView directly, bypassing the subclass override,
                // which would otherwise put the view straight back into this list.
                super.paintView(g, (ViewObject)delayedViews.get(i));
            }
            delayedViews.clear();
        }
    }

    class DelayedNodePainter extends DelayedPainter {
        public void paintView(Graphics2D g, ViewObject view) {
            if (view instanceof NodeView) {
                NodeView node = (NodeView)view;
                boolean selected = selection.isNodeSelected(node.getModelNode());
                if (selected) {
                    delayedViews.add(node);
                    return;
                }
            }
            super.paintView(g, view);
        }
        /**
         * Grows every invalid rectangle, selected or not, so the wider outline gets repainted.
         * With the 3 px BasicStroke it grows by 3 + 1 = 4 on each side; any other Stroke type gets
         * 3.
         */
        public Rectangle updateInvalidRectangle(ViewObject view, Rectangle r) {
            Rectangle grown = new Rectangle(r);
            int growby = 3;
            if (emphasizedStroke instanceof BasicStroke) {
                BasicStroke basicStroke = (BasicStroke) emphasizedStroke;
                growby = (int) basicStroke.getLineWidth() + 1;
            }
            grown.grow(growby, growby);
            return grown;
        }

        /**
         * Swaps in the emphasized stroke only while deferred nodes are drawn, then restores the
         * caller's stroke.
         */
        public void paintDelayedViews(Graphics2D g) {
            Stroke oldStroke = g.getStroke();
            g.setStroke(emphasizedStroke);
            super.paintDelayedViews(g);
            g.setStroke(oldStroke);
        }

    }
    class DelayedLinkPainter extends DelayedPainter {
        public void paintView(Graphics2D g, ViewObject view) {
            if (view instanceof LinkView) {
                LinkView link = (LinkView)view;
                // A link is deferred when either end's node was deferred earlier in this pass,
                // which means that node is selected.
                boolean selected =
                        nodePainter.delayedViews.contains(link.getOriginPin().getNode()) ||
                        nodePainter.delayedViews.contains(link.getTargetPin().getNode());
                if (selected) {
                    delayedViews.add(view);
                    return;
                }
            }
            super.paintView(g, view);
        }
    }

    class DelayedNotePainter extends DelayedPainter {
        public void paintView(Graphics2D g, ViewObject view) {
            if (view instanceof LinkNote) {
                LinkView link = ((LinkNote)view).getLink();
                // A note is deferred only when its link was deferred by the link painter.
                boolean selected = linkPainter.delayedViews.contains(link);
                if (selected) {
                    delayedViews.add(view);
                    return;
                }
            }
            super.paintView(g, view);
        }
    }

    class Repainter implements NodeSelectionListener {
        /**
         * Skips nodes that have no view registered. Otherwise it invalidates the node and every
         * link attached to it, because those links change emphasis together with the node.
         */
        private void invalidateNode(NodeView nodeView) {
            if (nodeView != null) {
                nodeView.invalidate();
                Iterator links = nodeView.getLinks();
                while (links.hasNext()) {
                    ((LinkView)links.next()).invalidate();
                }
            }
        }

        /**
         * Selecting and unselecting invalidate the same areas, so the emphasis appears or
         * disappears on the next repaint.
         */
        public void nodeSelected(Object node) {
            invalidateNode((NodeView)graphView.nodeRegistry.getViewFor(node));
        }

        public void nodeUnselected(Object node) {
            invalidateNode((NodeView)graphView.nodeRegistry.getViewFor(node));
        }
    }
}
