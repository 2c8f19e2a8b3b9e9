/*
 * Stand-in for the per-view mouse event distributor plug-in of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.plugins;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.GraphViewPlugin;
import lt.monarch.graph.view.ViewObject;
import lt.monarch.graph.view.ViewObjectListener;

/**
 * Hands the mouse events over a view to the listeners added for that view, and tells them when
 * the mouse enters or leaves it.
 */
public class MouseEventDistributor extends MouseAdapter implements GraphViewPlugin {
    public static final int PRIORITY = 10;
    private final Map<ViewObject, List<MouseListener>> listeners = new IdentityHashMap<ViewObject, List<MouseListener>>();
    private GraphView graphView;
    private ViewObject hovered;

    private final ViewObjectListener disposer = new ViewObjectListener() {
        public void viewChanged(ViewObject view) {
        }

        public void viewInvalidated(ViewObject view, Rectangle dirty) {
        }

        public void viewLayoutInvalidated(ViewObject view) {
        }

        public void viewDisposed(ViewObject view) {
            listeners.remove(view);
            if (hovered == view) {
                hovered = null;
            }
        }
    };

    public void addMouseListener(ViewObject view, MouseListener l) {
        List<MouseListener> list = listeners.get(view);
        if (list == null) {
            list = new ArrayList<MouseListener>();
            listeners.put(view, list);
            view.addViewListener(disposer);
        }
        list.add(l);
    }

    public void removeMouseListener(ViewObject view, MouseListener l) {
        List<MouseListener> list = listeners.get(view);
        if (list != null) {
            list.remove(l);
        }
    }

    public void install(GraphView view) {
        graphView = view;
        view.addMouseListener(PRIORITY, this);
        view.addMouseMotionListener(PRIORITY, this);
    }

    public void uninstall(GraphView view) {
        view.removeMouseListener(this);
        view.removeMouseMotionListener(this);
        graphView = null;
        hovered = null;
    }

    public void paint(Graphics2D g) {
    }

    /** The topmost view under the point that has listeners. */
    private ViewObject target(MouseEvent e) {
        if (graphView == null) {
            return null;
        }
        ViewObject v = graphView.getViewAt(e.getPoint());
        return (v != null && listeners.containsKey(v)) ? v : null;
    }

    private void send(ViewObject view, MouseEvent e) {
        List<MouseListener> list = view == null ? null : listeners.get(view);
        if (list == null) {
            return;
        }
        for (MouseListener l : new ArrayList<MouseListener>(list)) {
            dispatch(l, e);
        }
    }

    private MouseEvent as(MouseEvent e, int id) {
        return new MouseEvent(e.getComponent(), id, e.getWhen(), e.getModifiersEx(), e.getX(), e.getY(),
                e.getClickCount(), false);
    }

    private void track(MouseEvent e) {
        ViewObject v = target(e);
        if (v != hovered) {
            if (hovered != null) {
                send(hovered, as(e, MouseEvent.MOUSE_EXITED));
            }
            hovered = v;
            if (v != null) {
                send(v, as(e, MouseEvent.MOUSE_ENTERED));
            }
        }
    }

    public void mouseMoved(MouseEvent e) {
        track(e);
    }

    public void mouseExited(MouseEvent e) {
        if (hovered != null) {
            send(hovered, e);
            hovered = null;
        }
    }

    public void mousePressed(MouseEvent e) {
        send(target(e), e);
    }

    public void mouseReleased(MouseEvent e) {
        send(target(e), e);
    }

    public void mouseClicked(MouseEvent e) {
        send(target(e), e);
    }

    /** Hands a mouse (not motion) event to the listener's method for its kind. */
    public static void dispatch(MouseListener l, MouseEvent e) {
        switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            l.mousePressed(e);
            break;
        case MouseEvent.MOUSE_RELEASED:
            l.mouseReleased(e);
            break;
        case MouseEvent.MOUSE_CLICKED:
            l.mouseClicked(e);
            break;
        case MouseEvent.MOUSE_ENTERED:
            l.mouseEntered(e);
            break;
        case MouseEvent.MOUSE_EXITED:
            l.mouseExited(e);
            break;
        default:
            break;
        }
    }
}
