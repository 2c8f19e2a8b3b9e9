/*
 * Stand-in for the layered flow layouter of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view.layouts;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.view.GraphLayouter;
import lt.monarch.graph.view.LinkView;
import lt.monarch.graph.view.NodeView;
import lt.monarch.graph.view.utils.ZoomingUtilities;

/**
 * Places nodes in layers along the links: each node one layer after the furthest node linking
 * to it. Flow direction 1 stacks the layers top to bottom, 0 left to right.
 */
public class FlowGraphLayouter implements GraphLayouter {
    private final int hGap;
    private final int vGap;
    private int flowDirection = 1;

    public FlowGraphLayouter(int hGap, int vGap) {
        this.hGap = hGap;
        this.vGap = vGap;
    }

    public void setFlowDirection(int direction) {
        flowDirection = direction;
    }

    public void layout(GraphView view) {
        List<NodeView> nodes = new ArrayList<NodeView>();
        for (Iterator it = view.nodeLayer.getViews(); it.hasNext();) {
            nodes.add((NodeView) it.next());
        }
        Map<NodeView, Integer> layer = new IdentityHashMap<NodeView, Integer>();
        for (NodeView n : nodes) {
            layer.put(n, 0);
        }
        // Longest-path layering; a cycle stops growing after as many rounds as there are nodes.
        for (int round = 0; round < nodes.size(); round++) {
            boolean changed = false;
            for (NodeView n : nodes) {
                for (Iterator it = n.getLinks(); it.hasNext();) {
                    LinkView l = (LinkView) it.next();
                    NodeView from = l.getOriginPin().getNode();
                    NodeView to = l.getTargetPin().getNode();
                    if (from == n && to != n && layer.containsKey(to) && layer.get(to) <= layer.get(n)) {
                        layer.put(to, layer.get(n) + 1);
                        changed = true;
                    }
                }
            }
            if (!changed) {
                break;
            }
        }
        int zoom = view.getZoomFactor();
        int gapAcross = ZoomingUtilities.zoom(hGap, zoom);
        int gapAlong = ZoomingUtilities.zoom(vGap, zoom);
        int along = gapAlong;
        for (int l = 0; l <= nodes.size(); l++) {
            List<NodeView> row = new ArrayList<NodeView>();
            for (NodeView n : nodes) {
                if (layer.get(n) == l) {
                    row.add(n);
                }
            }
            if (row.isEmpty()) {
                continue;
            }
            int depth = 0;
            for (NodeView n : row) {
                Rectangle b = n.getBounds();
                depth = Math.max(depth, flowDirection == 1 ? b.height : b.width);
            }
            int across = gapAcross;
            for (NodeView n : row) {
                Rectangle b = n.getBounds();
                int size = flowDirection == 1 ? b.width : b.height;
                if (flowDirection == 1) {
                    n.setPosition(new Point(across + size / 2, along + depth / 2));
                } else {
                    n.setPosition(new Point(along + depth / 2, across + size / 2));
                }
                across += size + gapAcross;
            }
            along += depth + gapAlong;
        }
    }
}
