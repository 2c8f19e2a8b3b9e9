/*
 * Lays out a graph view top-down as a layered flow chart. run calls the steps in a fixed order,
 * and each fills a field the next one reads: setupRootList picks start nodes, detectNextNodes
 * builds nextNodes as a forward edge map without cycle-closing links, assignLayer puts each node
 * in the deepest row its predecessors force, and assembleLayers groups the rows. verticalAdjust
 * then sets each row's y, horizontalAdjust sets x from the positions of upstream pins, and
 * centerNodes shifts the whole layer. The fields hold per-run state, and FlowGraphLayouter makes a
 * new engine for each layout.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import com.ixnodor.transform.design.conductor.ExceptionPort;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.view.LinkView;
import lt.monarch.graph.view.NodeView;
import lt.monarch.graph.view.ViewObject;
import lt.monarch.graph.view.looks.ElbowLink;

public class FlowLayoutEngine {
    protected final int hGap;
    protected final int vGap;
    protected final GraphView graphView;
    private ArrayList rootList;
    private HashMap nextNodes; // NodeView -> ArrayList<NodeView> (nodes that must follow the key node DIRECTLY)
    /**
     * A node missing here was not reached from any root.
     */
    private HashMap layers; // NodeView -> Integer
    /**
     * Entry i holds the nodes of the i-th non-empty row, in nodeLayer iteration order.
     */
    private ArrayList layerLists; // ArrayList<NodeView[]>

    public FlowLayoutEngine(GraphView view, int hG, int vG) {
        graphView = view;
        hGap = hG;
        vGap = vG;
    }

    /**
     * Depth-first search over nextNodes: true when node equals from or lies on some forward path
     * from it. It only follows nextNodes, so its answer depends on how much of that map has been
     * built when it is called.
     */
    private boolean isReachable(NodeView node, NodeView from) {
        if (node == from) {
            return true;
        }

        ArrayList nexts = (ArrayList) nextNodes.get(from);

        if (nexts == null) {
            return false;
        }

        Iterator list = nexts.iterator();

        while (list.hasNext()) {
            from = (NodeView) list.next();

            if (isReachable(node, from)) {
                return true;
            }
        }

        return false;
    }

    public void run() {
        // 0. preprocess
        setupRootList();

        // 1. detect the next-step nodes for all nodes
        nextNodes = new HashMap();

        Iterator elements = rootList.iterator();

        while (elements.hasNext()) {
            detectNextNodes((NodeView) elements.next());
        }

        // 2. assign layers to nodes
        layers = new HashMap();
        elements = rootList.iterator();

        while (elements.hasNext()) {
            // Every root starts in row 0; assignLayer only ever raises a node's row, so a node
            // reachable from several roots ends up in the deepest row any of them gives it.
            assignLayer((NodeView) elements.next(), 0);
        }

        // 3. form node lists for each layer
        assembleLayers();

        // 4. position nodes vertically
        verticalAdjust();

        // 5. position nodes horizontally
        horizontalAdjust();

        // 6. center everything
        centerNodes();
    }

    /**
     * Roots are nodes that are the target of none of their links. When every node has an incoming
     * link, as in a pure cycle, the first NodeView from nodeLayer becomes the sole root; a layer
     * without nodes yields an empty list.
     */
    protected void setupRootList() {
        rootList = new ArrayList();

        Iterator elements = graphView.nodeLayer.getViews();

        // find nodes without preceeding links
        while (elements.hasNext()) {
            ViewObject view = (ViewObject) elements.next();

            if (view instanceof NodeView) {
                boolean rootNode = true;
                NodeView node = (NodeView) view;
                Iterator conns = node.getLinks();

                while (conns.hasNext()) {
                    LinkView link = (LinkView) conns.next();

                    if (link.getTargetPin().getNode() == node) {
                        rootNode = false;

                        break;
                    }
                }

                if (rootNode) {
                    rootList.add(view);
                }
            }
        }

        if (rootList.size() == 0) {
            // there aren't any nodes without input links
            // just pick the first available node
            elements = graphView.nodeLayer.getViews();

            while (elements.hasNext()) {
                ViewObject view = (ViewObject) elements.next();

                if (view instanceof NodeView) {
                    rootList.add(view);

                    return;
                }
            }
        }
    }

    /**
     * Breadth-first walk from one root that records, for each reached node, the targets of its
     * outgoing links. The processed list is local to this call, so backlink detection only sees
     * nodes visited from this root.
     */
    protected void detectNextNodes(NodeView node) {
        ArrayList processed = new ArrayList();

        // fills in nextNodes
        ArrayList queue = new ArrayList();
        queue.add(node);

        while (queue.size() != 0) {
            node = (NodeView) queue.get(0);
            queue.remove(0);
            processed.add(node);

            ArrayList nodes = (ArrayList) nextNodes.get(node);

            // A node already mapped, here or from an earlier root, is not expanded again, which
            // also stops the walk inside cycles.
            if (nodes != null) {
                continue;
            }

            nodes = new ArrayList();

            // fetch all next nodes, check for backlinks on the ones we have processed before
            Iterator conns = node.getLinks();

            while (conns.hasNext()) {
                LinkView link = (LinkView) conns.next();

                if (link.getOriginPin().getNode() != node) {
                    continue;
                }

                NodeView next = link.getTargetPin().getNode();

                // Drops a link back to an already visited node from which the current node can be
                // reached, so nextNodes holds no cycle. Example: with A to B and B to A from root
                // A, A maps to [B]; at B the link to A is dropped since B is reachable from A, so
                // B maps to [].
                if (processed.contains(next) && isReachable(node, next)) {
                    continue;
                }

                nodes.add(next);
            }

            nextNodes.put(node, nodes);
            queue.addAll(nodes);
        }
    }

    /**
     * Longest-path layering: a node is revisited only when a deeper row is offered, and then its
     * row is raised and pushed on to its successors. Example: with A to B, A to C and C to B, B
     * first gets row 1 through A, then row 2 through C.
     */
    protected void assignLayer(NodeView node, int layer) {
        Integer lastLayer = (Integer) layers.get(node);

        if ((lastLayer != null) && (lastLayer.intValue() >= layer)) {
            // go up
            return;
        }

        lastLayer = new Integer(layer);
        layers.put(node, lastLayer);

        ArrayList nexts = (ArrayList) nextNodes.get(node);
        Iterator list = nexts.iterator();

        while (list.hasNext()) {
            NodeView next = (NodeView) list.next();

            // An elbow link from an exception port keeps its target on the same row as its source
            // instead of one row below.
            if (isElbowLink(node, next)) {
                assignLayer(next, layer + 0);
            } else {
                assignLayer(next, layer + 1);
            }
        }
    }

    /**
     * True only when some link from node to next is an ElbowLink whose origin model pin is an
     * ExceptionPort; other links between the same pair do not count.
     */
    private boolean isElbowLink(NodeView node, NodeView next) {
        Iterator iterator = node.getLinks();

        while (iterator.hasNext()) {
            LinkView link = (LinkView) iterator.next();

            if (link.getOriginPin().getNode() != node) {
                continue;
            }

            if (link.getTargetPin().getNode() != next) {
                continue;
            }

            if (!(link instanceof ElbowLink)) {
                continue;
            }

            if (!(link.getOriginPin().getModelPin() instanceof ExceptionPort)) {
                continue;
            }

            return true;
        }

        return false;
    }

    /**
     * Only rows 0 to 99 are scanned; nodes with no row or a row of 100 or more are left out of
     * layerLists and are not moved by the later steps. Empty rows are skipped, so a list index and
     * its row number can differ.
     */
    protected void assembleLayers() {
        layerLists = new ArrayList();

        for (int layer = 0; layer < 100; layer++) {
            ArrayList nodes = new ArrayList();
            Iterator elements = graphView.nodeLayer.getViews();

            while (elements.hasNext()) {
                ViewObject view = (ViewObject) elements.next();
                Integer l = (Integer) layers.get(view);

                if ((l != null) && (l.intValue() == layer)) {
                    nodes.add(view);
                }
            }

            if (nodes.size() != 0) {
                layerLists.add(nodes.toArray(new NodeView[nodes.size()]));
            }
        }
    }

    //
    // Layering and node placement is done, now let's align everything
    //

    private class BiasedX {
        /**
         * Running sum and count of x values; getX gives their integer average, or 0 when nothing
         * was added. Example: adding 100 and 151 gives x 125 and weight 2.
         */
        private int x;
        private int xCount;

        public void reset() {
            xCount = 0;
            x = 0;
        }

        public void add(int val) {
            x += val;
            xCount += 1;
        }

        public int getX() {
            return (xCount == 0)? 0 : (x / xCount);
        }

        public int getWeight() {
            return xCount;
        }
    }

    /**
     * Average x of the origin pins of all links entering the node from rows above it.
     */
    protected void getNodeUpperConnectionX(NodeView node, BiasedX result) {
        // The result is filled in place so one BiasedX can be reused for every node of a row; its
        // weight, the number of counted links, later weighs merges of compound nodes.
        result.reset();

        Iterator conns = node.getLinks();

        while (conns.hasNext()) {
            LinkView link = (LinkView) conns.next();

            // count only those connections originating from others
            if (link.getTargetPin().getNode() != node) {
                continue;
            }

            // origins in this row or a lower one are not placed yet
            Integer originLayer = (Integer) layers.get(link.getOriginPin().getNode());

            if ((originLayer != null) && (originLayer.intValue() >= ((Integer) layers.get(node)).intValue())) {
                continue;
            }

            result.add(link.getOriginPin().getConnectionPoint().x);
        }
    }

    /**
     * Suggests a node x from outgoing links: each target pin's x minus the origin pin's offset
     * from the node centre, which is where the node would sit for a vertical link. Example: origin
     * pin 10 right of centre and target pin at x 200 adds 190. Links whose target is not
     * forward-reachable through nextNodes are skipped.
     */
    protected void getNodeLowerConnectionX(NodeView node, BiasedX result) {
        result.reset();

        Iterator conns = node.getLinks();

        while (conns.hasNext()) {
            LinkView link = (LinkView) conns.next();

            // count only those connections originating from the node
            if (link.getOriginPin().getNode() != node) {
                continue;
            }

            int xOfs = link.getOriginPin().getConnectionPoint().x - node.getPosition().x;

            // ensure that the link is not backlinked if we can't just draw it as a straight line
            // otherwise disregard the link
            NodeView targetNode = link.getTargetPin().getNode();

            if (!isReachable(targetNode, node)) {
                continue;
            }

            result.add(link.getTargetPin().getConnectionPoint().x - xOfs);
        }
    }

    /**
     * Stacks rows from y = vGap, each row as tall as its tallest node, with node centres on the
     * row's midline and x reset to 0 for horizontalAdjust. Example: vGap 30 and row heights 40 and
     * 60 give centres at 50 and 130.
     */
    protected void verticalAdjust() {
        int y = vGap;

        for (int layer = 0; layer < layerLists.size(); layer++) {
            NodeView[] nodes = (NodeView[]) layerLists.get(layer);

            // calculate maximum node height
            int maxY = 0;

            for (int i = 0; i < nodes.length; i++) {
                NodeView node = nodes[i];
                maxY = Math.max(maxY, node.getBounds().height);
            }

            // arrange the nodes in this layer along the line
            for (int i = 0; i < nodes.length; i++) {
                NodeView node = nodes[i];
                node.setPosition(new Point(0, y + (maxY / 2)));
            }

            // next line
            y += maxY + vGap;
        }
    }

    private class CompoundNode // horizontal arrangements
    {
        /**
         * A run of neighbouring nodes placed as one block: cx is the block centre, width sums each
         * node's width plus hGap, and weight counts the upstream links that pulled it to cx.
         */
        ArrayList nodes;
        int cx;
        int width;
        int weight;

        public CompoundNode(NodeView node, int cx, int width, int weight) {
            nodes = new ArrayList();
            nodes.add(node);
            this.cx = cx;
            this.width = width;
            this.weight = weight;
        }

        private CompoundNode(CompoundNode c1, CompoundNode c2) // union of two nodes
         {
            nodes = new ArrayList();
            nodes.addAll(c1.nodes);
            nodes.addAll(c2.nodes);

            // A block with no upstream links attaches beside the other one, which keeps its
            // centre: c2 stays put when c1 has weight 0, c1 stays put when c2 has weight 0.
            // Otherwise centres are averaged by weight, e.g. cx 100 weight 1 and cx 130 weight 3
            // give (100+390)/4 = 122.
            if (c1.weight == 0) {
                cx = c2.cx - (c1.width / 2);
            } else if (c2.weight == 0) {
                cx = c1.cx + (c2.width / 2);
            } else {
                cx = ((c1.cx * c1.weight) + (c2.cx * c2.weight)) / (c1.weight + c2.weight);
            }

            width = c1.width + c2.width;
            weight = c1.weight + c2.weight;
        }

        public boolean intersects(CompoundNode n) {
            // Overlap test along x: widths 80 and 60 collide when their centres are less than 70
            // apart.
            if (Math.abs(n.cx - this.cx) < ((n.width + this.width) / 2)) {
                return true;
            }

            return false;
        }

        public CompoundNode union(CompoundNode c2) {
            return new CompoundNode(this, c2);
        }

        public void layout() {
            // Places nodes left to right from the block's left edge, each centred in a slot of its
            // width plus hGap; y is kept from verticalAdjust.
            int x = cx - (width / 2);

            for (int i = 0; i < nodes.size(); i++) {
                NodeView node = (NodeView) nodes.get(i);
                Rectangle b = node.getBounds();

                node.setPosition(new Point(x + (hGap / 2) + (b.width / 2), node.getPosition().y));
                x += b.width + hGap;
            }
        }
    }

    protected void layoutCNodes(ArrayList cNodes) {
        // make sure no nodes overlap
        for (int i = 1; i < cNodes.size(); i++) {
            // Pairs are neighbours in the list sorted by cx; a merge can shift the new block onto
            // an earlier one, so after each merge the scan restarts from the first pair (i becomes
            // 1 after the increment). Each merge shrinks the list, so the loop ends.
            CompoundNode c1 = (CompoundNode) cNodes.get(i - 1);
            CompoundNode c2 = (CompoundNode) cNodes.get(i);

            if (c1.intersects(c2)) {
                cNodes.set(i - 1, c1.union(c2));
                cNodes.remove(i);
                i = 0; // start all over again!
            }
        }

        // place nodes where they belong
        for (int i = 0; i < cNodes.size(); i++) {
            CompoundNode cn = (CompoundNode) cNodes.get(i);
            cn.layout();
        }
    }

    protected void horizontalAdjust() {
        BiasedX x = new BiasedX();

        // Rows are handled top-down so the upstream pins each row reads already have their x. A
        // node with no counted upstream links starts at cx 0 with weight 0.
        for (int layer = 0; layer < layerLists.size(); layer++) {
            NodeView[] nodes = (NodeView[]) layerLists.get(layer);
            CompoundNode[] cNodeArray = new CompoundNode[nodes.length];

            for (int i = 0; i < nodes.length; i++) {
                NodeView n = nodes[i];
                getNodeUpperConnectionX(n, x);
                cNodeArray[i] = new CompoundNode(n, x.getX(), n.getBounds().width + hGap, x.getWeight());
            }

            // sort compound nodes and place them on the same line
            Arrays.sort(cNodeArray,
                new Comparator() {
                    public int compare(Object o1, Object o2) {
                        CompoundNode c1 = (CompoundNode) o1;
                        CompoundNode c2 = (CompoundNode) o2;

                        // Arrays.sort on objects is stable, so nodes with equal cx keep their row
                        // order.
                        return c1.cx - c2.cx;
                    }
                });

            ArrayList cNodes = new ArrayList(cNodeArray.length);

            for (int i = 0; i < cNodeArray.length; i++) {
                cNodes.add(cNodeArray[i]);
            }

            layoutCNodes(cNodes);
        }
    }

    protected void centerNodes() {
        // Passes offsets that move the node layer's top-left corner to (hGap, vGap); e.g. bounds
        // at (-150, 30) with gaps 20 and 30 give offsets (170, 0).
        Rectangle bounds = graphView.nodeLayer.getBounds();
        graphView.offsetView((-bounds.x) + hGap, (-bounds.y) + vGap);
    }
}
