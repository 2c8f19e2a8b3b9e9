/*
 * Stand-in for the graph view class of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lt.monarch.graph.plugins.MouseEventDistributor;
import lt.monarch.graph.view.GraphLayouter;
import lt.monarch.graph.view.LinkView;
import lt.monarch.graph.view.LinkViewFactory;
import lt.monarch.graph.view.NodeView;
import lt.monarch.graph.view.NodeViewFactory;
import lt.monarch.graph.view.PinView;
import lt.monarch.graph.view.ViewLayer;
import lt.monarch.graph.view.ViewObject;
import lt.monarch.graph.view.ViewObjectListener;
import lt.monarch.graph.view.ViewRegistry;
import lt.monarch.graph.view.VisualObjectViewFactory;

/**
 * Shows a graph model: the factories make a view for each node and link the (filtered) model
 * holds, kept in three layers (links, nodes, notes on top). It follows the model's changes, lays
 * its views out before they are painted, places the nodes with its layouter, zooms, and hands
 * mouse events to its plug-ins and listeners by priority.
 */
public class GraphView implements GraphModelListener {
    public final ViewLayer linkLayer = new ViewLayer();
    public final ViewLayer nodeLayer = new ViewLayer();
    public final ViewLayer topLayer = new ViewLayer();
    public final ViewRegistry nodeRegistry = new ViewRegistry();
    public final ViewRegistry pinRegistry = new ViewRegistry();

    private AbstractGraphModel model;
    private AbstractGraphFilter filter;
    private NodeViewFactory nodeViewFactory;
    private LinkViewFactory linkViewFactory;
    private VisualObjectViewFactory visualObjectViewFactory;
    private GraphLayouter layouter;
    private int zoomFactor = 100;
    private boolean layoutPending;
    private final List<LinkView> links = new ArrayList<LinkView>();
    private final List<GraphViewPlugin> plugins = new ArrayList<GraphViewPlugin>();
    private final List<Prioritized> mouseListeners = new ArrayList<Prioritized>();
    private final List<Prioritized> motionListeners = new ArrayList<Prioritized>();
    private final List<KeyListener> keyListeners = new ArrayList<KeyListener>();
    private GraphViewContainer container;

    private final ViewObjectListener viewListener = new ViewObjectListener() {
        public void viewChanged(ViewObject view) {
            if (!(view instanceof LinkView)) {
                linkLayer.invalidateLayout();
                topLayer.invalidateLayout();
            }
            repaint(null);
        }

        public void viewInvalidated(ViewObject view, Rectangle dirty) {
            repaint(dirty);
        }

        public void viewLayoutInvalidated(ViewObject view) {
            layerOf(view).invalidateLayout();
            linkLayer.invalidateLayout();
            repaint(null);
        }

        public void viewDisposed(ViewObject view) {
            linkLayer.removeView(view);
            nodeLayer.removeView(view);
            topLayer.removeView(view);
        }
    };

    private final AbstractGraphFilter.Listener filterListener = new AbstractGraphFilter.Listener() {
        public void filterChanged() {
            rebuild();
        }
    };

    public GraphView() {
        linkLayer.setListener(viewListener);
        nodeLayer.setListener(viewListener);
        topLayer.setListener(viewListener);
    }

    private ViewLayer layerOf(ViewObject view) {
        if (view instanceof LinkView) {
            return linkLayer;
        }
        return nodeLayer.contains(view) ? nodeLayer : topLayer;
    }

    /* ---- model and factories ---- */

    public void setModel(AbstractGraphModel model) {
        if (this.model != null) {
            this.model.removeGraphModelListener(this);
        }
        this.model = model;
        if (model != null) {
            model.addGraphModelListener(this);
        }
        rebuild();
    }

    public AbstractGraphModel getModel() {
        return model;
    }

    public void setFilter(AbstractGraphFilter filter) {
        if (this.filter != null) {
            this.filter.removeFilterListener(filterListener);
        }
        this.filter = filter;
        if (filter != null) {
            filter.addFilterListener(filterListener);
        }
        rebuild();
    }

    public void setNodeViewFactory(NodeViewFactory factory) {
        nodeViewFactory = factory;
    }

    public void setLinkViewFactory(LinkViewFactory factory) {
        linkViewFactory = factory;
    }

    public void setVisualObjectViewFactory(VisualObjectViewFactory factory) {
        visualObjectViewFactory = factory;
    }

    public void setLayouter(GraphLayouter layouter) {
        this.layouter = layouter;
    }

    public GraphLayouter getLayouter() {
        return layouter;
    }

    private boolean acceptsNode(Object node) {
        return filter == null || filter.isNodeAcceptable(node);
    }

    /** Drops every view and makes them again from the model, keeping the nodes' positions. */
    public void rebuild() {
        Map<Object, Point> positions = new IdentityHashMap<Object, Point>();
        for (Iterator it = nodeLayer.getViews(); it.hasNext();) {
            NodeView v = (NodeView) it.next();
            positions.put(v.getModelNode(), v.getPosition());
        }
        clearViews();
        if (model == null) {
            repaint(null);
            return;
        }
        for (Iterator it = model.getNodes(); it.hasNext();) {
            Object node = it.next();
            if (acceptsNode(node)) {
                ViewObject view = addNodeView(node);
                Point p = positions.get(node);
                if (p != null && view instanceof NodeView) {
                    ((NodeView) view).setPosition(p);
                }
            }
        }
        addAllLinkViews();
        layoutPending = true;
        repaint(null);
    }

    private void clearViews() {
        for (LinkView l : new ArrayList<LinkView>(links)) {
            removeLinkView(l);
        }
        for (ViewObject v : new ArrayList<ViewObject>(modelViews)) {
            nodeLayer.removeView(v);
            topLayer.removeView(v);
            v.dispose();
        }
        modelViews.clear();
        nodeRegistry.clear();
        pinRegistry.clear();
    }

    /** The views made from the model's nodes (not the notes the program adds itself). */
    private final Set<ViewObject> modelViews = Collections.newSetFromMap(new IdentityHashMap<ViewObject, Boolean>());

    private ViewObject addNodeView(Object node) {
        ViewObject view = null;
        if (visualObjectViewFactory != null) {
            view = visualObjectViewFactory.createViewFor(node);
            if (view != null) {
                view.zoom(zoomFactor);
                modelViews.add(view);
                nodeRegistry.setViewFor(node, view);
                topLayer.addView(view);
                return view;
            }
        }
        if (nodeViewFactory == null) {
            return null;
        }
        NodeView nodeView = nodeViewFactory.createViewFor(node);
        if (nodeView == null) {
            return null;
        }
        nodeView.zoom(zoomFactor);
        modelViews.add(nodeView);
        nodeRegistry.setViewFor(node, nodeView);
        nodeLayer.addView(nodeView);
        return nodeView;
    }

    private void removeNodeView(Object node) {
        ViewObject view = nodeRegistry.getViewFor(node);
        if (view == null) {
            return;
        }
        if (view instanceof NodeView) {
            PinView[] pins = ((NodeView) view).getPins();
            for (int i = 0; i < pins.length; i++) {
                if (pins[i] == null) {
                    continue;
                }
                for (Iterator it = pins[i].getLinks(); it.hasNext();) {
                    removeLinkView((LinkView) it.next());
                }
                if (pins[i].getModelPin() != null && pinRegistry.getViewFor(pins[i].getModelPin()) == pins[i]) {
                    pinRegistry.setViewFor(pins[i].getModelPin(), null);
                }
            }
        }
        nodeLayer.removeView(view);
        topLayer.removeView(view);
        modelViews.remove(view);
        nodeRegistry.setViewFor(node, null);
        view.dispose();
    }

    private void addAllLinkViews() {
        for (Iterator it = nodeLayer.getViews(); it.hasNext();) {
            addLinksFrom((NodeView) it.next());
        }
    }

    private void addLinksFrom(NodeView node) {
        PinView[] pins = node.getPins();
        Set<Object> done = new HashSet<Object>();
        for (int i = 0; i < pins.length; i++) {
            if (pins[i] == null || pins[i].getModelPin() == null || !done.add(pins[i].getModelPin())) {
                continue;
            }
            Object from = pins[i].getModelPin();
            for (Iterator it = model.getLinksFrom(from); it.hasNext();) {
                addLinkView(from, it.next());
            }
        }
    }

    private LinkView findLink(Object from, Object to) {
        for (LinkView l : links) {
            if (l.getOriginPin().getModelPin() == from && l.getTargetPin().getModelPin() == to) {
                return l;
            }
        }
        return null;
    }

    private void addLinkView(Object from, Object to) {
        if (linkViewFactory == null || findLink(from, to) != null) {
            return;
        }
        if (filter != null && !filter.isLinkAcceptable(from, to)) {
            return;
        }
        if (pinRegistry.getViewFor(from) == null || pinRegistry.getViewFor(to) == null) {
            return;
        }
        LinkView link = linkViewFactory.createViewFor(from, to);
        if (link == null) {
            return;
        }
        link.zoom(zoomFactor);
        links.add(link);
        linkLayer.addView(link);
    }

    private void removeLinkView(LinkView link) {
        links.remove(link);
        linkLayer.removeView(link);
        link.dispose();
    }

    /* ---- model listener ---- */

    public void nodeAdded(Object node) {
        if (acceptsNode(node) && nodeRegistry.getViewFor(node) == null) {
            ViewObject view = addNodeView(node);
            if (view instanceof NodeView) {
                addLinksFrom((NodeView) view);
            }
            layoutPending = true;
            repaint(null);
        }
    }

    public void nodeRemoved(Object node) {
        removeNodeView(node);
        repaint(null);
    }

    /** The node's view is made again at the same place, with the links of the whole graph. */
    public void nodeChanged(Object node) {
        ViewObject old = nodeRegistry.getViewFor(node);
        Point p = (old instanceof NodeView) ? ((NodeView) old).getPosition() : null;
        for (LinkView l : new ArrayList<LinkView>(links)) {
            removeLinkView(l);
        }
        removeNodeView(node);
        if (acceptsNode(node)) {
            ViewObject view = addNodeView(node);
            if (p != null && view instanceof NodeView) {
                ((NodeView) view).setPosition(p);
            }
        }
        addAllLinkViews();
        repaint(null);
    }

    public void linkAdded(Object from, Object to) {
        addLinkView(from, to);
        repaint(null);
    }

    public void linkRemoved(Object from, Object to) {
        LinkView l = findLink(from, to);
        if (l != null) {
            removeLinkView(l);
            repaint(null);
        }
    }

    public void modelChanged() {
        rebuild();
    }

    /* ---- layout, zoom, geometry ---- */

    private Graphics2D scratchGraphics() {
        if (container != null) {
            Graphics2D g = (Graphics2D) container.getGraphics();
            if (g != null) {
                return g;
            }
        }
        return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
    }

    /** Lays out what was invalidated, then runs the layouter if the graph changed. */
    public void validateLayout() {
        Graphics2D g = scratchGraphics();
        try {
            validateLayout(g);
        } finally {
            g.dispose();
        }
    }

    void validateLayout(Graphics2D g) {
        nodeLayer.validateLayout(g);
        if (layoutPending) {
            layoutPending = false;
            if (layouter != null && nodeLayer.size() > 0) {
                layouter.layout(this);
                linkLayer.invalidateLayout();
                topLayer.invalidateLayout();
            }
        }
        linkLayer.validateLayout(g);
        topLayer.validateLayout(g);
    }

    /** Lays every view out again and places the nodes with the layouter. */
    public void layoutGraph() {
        nodeLayer.invalidateLayout();
        linkLayer.invalidateLayout();
        topLayer.invalidateLayout();
        layoutPending = true;
        validateLayout();
        revalidate();
    }

    /** Lays every view out again before the next paint and resizes the container. */
    public void revalidate() {
        nodeLayer.invalidateLayout();
        linkLayer.invalidateLayout();
        topLayer.invalidateLayout();
        if (container != null) {
            container.graphChanged();
        }
    }

    /** Moves every node and note by the given distance. */
    public void offsetView(int dx, int dy) {
        for (Iterator it = nodeLayer.getViews(); it.hasNext();) {
            NodeView v = (NodeView) it.next();
            Point p = v.getPosition();
            p.translate(dx, dy);
            v.setPosition(p);
        }
        for (Iterator it = topLayer.getViews(); it.hasNext();) {
            ViewObject v = (ViewObject) it.next();
            if (v instanceof lt.monarch.graph.view.Note) {
                lt.monarch.graph.view.Note n = (lt.monarch.graph.view.Note) v;
                Point p = n.getPosition();
                p.translate(dx, dy);
                n.setPosition(p);
            }
        }
        linkLayer.invalidateLayout();
        topLayer.invalidateLayout();
        repaint(null);
    }

    public int getZoomFactor() {
        return zoomFactor;
    }

    /** Zooms to the given percentage: positions scale with it and every view is laid out again. */
    public void zoom(int percent) {
        if (percent <= 0 || percent == zoomFactor) {
            return;
        }
        int old = zoomFactor;
        zoomFactor = percent;
        for (Iterator it = nodeLayer.getViews(); it.hasNext();) {
            NodeView v = (NodeView) it.next();
            Point p = v.getPosition();
            v.zoom(percent);
            v.setPosition(new Point(p.x * percent / old, p.y * percent / old));
        }
        linkLayer.zoom(percent);
        topLayer.zoom(percent);
        revalidate();
    }

    /** The topmost view at the point: notes, then nodes, then links. */
    public ViewObject getViewAt(Point pt) {
        ViewObject v = topLayer.getViewAt(pt);
        if (v == null) {
            v = nodeLayer.getViewAt(pt);
        }
        if (v == null) {
            v = linkLayer.getViewAt(pt);
        }
        return v;
    }

    /** The area covered by all views. */
    public Rectangle getGraphBounds() {
        Rectangle r = nodeLayer.getBounds();
        if (linkLayer.size() > 0) {
            r = r.isEmpty() ? linkLayer.getBounds() : r.union(linkLayer.getBounds());
        }
        if (topLayer.size() > 0) {
            r = r.isEmpty() ? topLayer.getBounds() : r.union(topLayer.getBounds());
        }
        return r;
    }

    /* ---- painting ---- */

    public void paint(Graphics2D g) {
        validateLayout(g);
        linkLayer.paint(g);
        nodeLayer.paint(g);
        topLayer.paint(g);
        for (GraphViewPlugin p : new ArrayList<GraphViewPlugin>(plugins)) {
            p.paint(g);
        }
    }

    public void repaint(Rectangle r) {
        if (container != null) {
            if (r == null) {
                container.repaint();
            } else {
                Rectangle grown = new Rectangle(r);
                grown.grow(4, 4);
                container.repaint(grown);
            }
        }
    }

    /** The component that shows this view; set by the container itself. */
    public void setContainer(GraphViewContainer container) {
        this.container = container;
    }

    public GraphViewContainer getContainer() {
        return container;
    }

    /* ---- plug-ins and listeners ---- */

    public void addPlugin(GraphViewPlugin plugin) {
        plugins.add(plugin);
        plugin.install(this);
        repaint(null);
    }

    public void removePlugin(GraphViewPlugin plugin) {
        if (plugins.remove(plugin)) {
            plugin.uninstall(this);
            repaint(null);
        }
    }

    static final class Prioritized {
        final int priority;
        final Object listener;

        Prioritized(int priority, Object listener) {
            this.priority = priority;
            this.listener = listener;
        }
    }

    static void insert(List<Prioritized> list, int priority, Object listener) {
        int i = 0;
        while (i < list.size() && list.get(i).priority >= priority) {
            i++;
        }
        list.add(i, new Prioritized(priority, listener));
    }

    static void remove(List<Prioritized> list, Object listener) {
        for (Iterator<Prioritized> it = list.iterator(); it.hasNext();) {
            if (it.next().listener == listener) {
                it.remove();
            }
        }
    }

    /** Listeners with a higher priority get each event first. */
    public void addMouseListener(int priority, MouseListener l) {
        insert(mouseListeners, priority, l);
    }

    public void removeMouseListener(MouseListener l) {
        remove(mouseListeners, l);
    }

    public void addMouseMotionListener(int priority, MouseMotionListener l) {
        insert(motionListeners, priority, l);
    }

    public void removeMouseMotionListener(MouseMotionListener l) {
        remove(motionListeners, l);
    }

    public void addKeyListener(KeyListener l) {
        keyListeners.add(l);
    }

    public List<KeyListener> getKeyListeners() {
        return keyListeners;
    }

    /** Hands a mouse event of the container to the listeners, highest priority first. */
    public void dispatchMouseEvent(MouseEvent e) {
        dispatch(mouseListeners, motionListeners, e);
    }

    static void dispatch(List<Prioritized> mouse, List<Prioritized> motion, MouseEvent e) {
        boolean isMotion = e.getID() == MouseEvent.MOUSE_MOVED || e.getID() == MouseEvent.MOUSE_DRAGGED;
        for (Prioritized p : new ArrayList<Prioritized>(isMotion ? motion : mouse)) {
            if (isMotion) {
                MouseMotionListener l = (MouseMotionListener) p.listener;
                if (e.getID() == MouseEvent.MOUSE_MOVED) {
                    l.mouseMoved(e);
                } else {
                    l.mouseDragged(e);
                }
                continue;
            }
            MouseListener l = (MouseListener) p.listener;
            MouseEventDistributor.dispatch(l, e);
        }
    }
}
