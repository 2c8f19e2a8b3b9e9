/*
 * Stand-in for the view layers of a graph view of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One layer of a graph view (links, nodes or notes): its views in painting order, painted
 * through a replaceable painter, and hidden as a whole when not visible.
 */
public class ViewLayer {
    private final List<ViewObject> views = new ArrayList<ViewObject>();
    private final SimpleViewPainter defaultPainter = new SimpleViewPainter();
    private SimpleViewPainter painter;
    private boolean visible = true;
    private ViewObjectListener listener;
    private boolean layoutValid;

    /** The graph view listens to every view of its layers. */
    public void setListener(ViewObjectListener listener) {
        this.listener = listener;
    }

    public void addView(ViewObject view) {
        if (!views.contains(view)) {
            views.add(view);
            layoutValid = false;
            if (listener != null) {
                view.addViewListener(listener);
            }
        }
    }

    public void removeView(ViewObject view) {
        if (views.remove(view)) {
            if (listener != null) {
                view.removeViewListener(listener);
                listener.viewInvalidated(view, view.getBounds());
            }
        }
    }

    public void clear() {
        for (ViewObject v : new ArrayList<ViewObject>(views)) {
            removeView(v);
        }
    }

    public Iterator getViews() {
        return new ArrayList<ViewObject>(views).iterator();
    }

    public int size() {
        return views.size();
    }

    public boolean contains(ViewObject view) {
        return views.contains(view);
    }

    public void setPainter(SimpleViewPainter painter) {
        this.painter = painter;
    }

    public SimpleViewPainter getPainter() {
        return painter == null ? defaultPainter : painter;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** The topmost view that contains the point, or null. */
    public ViewObject getViewAt(Point pt) {
        if (!visible) {
            return null;
        }
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).contains(pt)) {
                return views.get(i);
            }
        }
        return null;
    }

    /** The union of the bounds of the layer's views (empty when it has none). */
    public Rectangle getBounds() {
        Rectangle r = null;
        for (ViewObject v : views) {
            if (r == null) {
                r = v.getBounds();
            } else {
                r.add(v.getBoundsInternal());
            }
        }
        return r == null ? new Rectangle() : r;
    }

    /** The views of the layer are laid out again before the next paint. */
    public void invalidateLayout() {
        layoutValid = false;
    }

    public boolean isLayoutValid() {
        return layoutValid;
    }

    /** Lays the views out if the layout was invalidated; tells whether it did. */
    public boolean validateLayout(Graphics2D g) {
        if (layoutValid) {
            return false;
        }
        layoutValid = true;
        for (ViewObject v : new ArrayList<ViewObject>(views)) {
            v.layout(g);
        }
        return true;
    }

    public void zoom(int factor) {
        for (ViewObject v : views) {
            v.zoom(factor);
        }
        layoutValid = false;
    }

    public void paint(Graphics2D g) {
        if (!visible) {
            return;
        }
        SimpleViewPainter p = getPainter();
        for (ViewObject v : new ArrayList<ViewObject>(views)) {
            Rectangle clip = g.getClipBounds();
            if (clip == null || clip.intersects(p.updateInvalidRectangle(v, v.getBounds()))) {
                p.paintView(g, v);
            }
        }
    }
}
