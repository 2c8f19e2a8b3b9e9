/*
 * Stand-in for the view base class of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * Something drawn in a graph view: it keeps its bounds (in view coordinates, already zoomed), its
 * parent and sub-views, lays itself out and paints with Graphics2D, and tells its listeners when
 * it moves or needs repainting.
 */
public abstract class ViewObject {
    protected Rectangle bounds = new Rectangle();
    protected int zoomFactor = 100;
    private ViewObject parent;
    private final List<ViewObject> subViews = new ArrayList<ViewObject>();
    private List<ViewObjectListener> listeners;

    public abstract void layout(Graphics2D g);

    public abstract void paint(Graphics2D g);

    public Rectangle getBounds() {
        return new Rectangle(bounds);
    }

    public Rectangle getBoundsInternal() {
        return bounds;
    }

    public void setBounds(Rectangle r) {
        bounds = new Rectangle(r);
    }

    public boolean contains(Point pt) {
        return bounds.contains(pt);
    }

    public ViewObject getParent() {
        return parent;
    }

    public void setParent(ViewObject parent) {
        this.parent = parent;
    }

    public void addSubView(ViewObject view) {
        subViews.add(view);
        view.setParent(this);
        view.zoom(zoomFactor);
    }

    public void removeSubView(ViewObject view) {
        subViews.remove(view);
    }

    public List<ViewObject> getSubViews() {
        return subViews;
    }

    protected void paintSubViews(Graphics2D g) {
        for (ViewObject v : new ArrayList<ViewObject>(subViews)) {
            v.paint(g);
        }
    }

    public void zoom(int factor) {
        zoomFactor = factor;
        for (ViewObject v : subViews) {
            v.zoom(factor);
        }
    }

    public int getZoomFactor() {
        return zoomFactor;
    }

    public void addViewListener(ViewObjectListener l) {
        if (listeners == null) {
            listeners = new ArrayList<ViewObjectListener>();
        }
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeViewListener(ViewObjectListener l) {
        if (listeners != null) {
            listeners.remove(l);
        }
    }

    /** The view moved or was resized: listeners (links, the graph view) follow it. */
    protected void fireViewChanged() {
        if (listeners != null) {
            for (ViewObjectListener l : new ArrayList<ViewObjectListener>(listeners)) {
                l.viewChanged(this);
            }
        }
    }

    /** Asks for a repaint of this view (its parent, if any, repaints it). */
    public void invalidate() {
        if (listeners != null) {
            for (ViewObjectListener l : new ArrayList<ViewObjectListener>(listeners)) {
                l.viewInvalidated(this, getBounds());
            }
        }
        if (parent != null) {
            parent.invalidate();
        }
    }

    /** Asks for a new layout of this view before it is painted again. */
    public void invalidateLayout() {
        if (listeners != null) {
            for (ViewObjectListener l : new ArrayList<ViewObjectListener>(listeners)) {
                l.viewLayoutInvalidated(this);
            }
        }
        if (parent != null) {
            parent.invalidateLayout();
        }
    }

    /** Releases the view: it leaves its parent and drops its listeners. */
    public void dispose() {
        for (ViewObject v : new ArrayList<ViewObject>(subViews)) {
            v.dispose();
        }
        if (parent != null) {
            parent.removeSubView(this);
            parent = null;
        }
        if (listeners != null) {
            for (ViewObjectListener l : new ArrayList<ViewObjectListener>(listeners)) {
                l.viewDisposed(this);
            }
            listeners = null;
        }
    }
}
