/*
 * Stand-in for the graph view container component of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * The component that paints a graph view and receives its mouse events: each event goes to the
 * graph view's plug-ins and listeners, then to the listeners added here, by priority. Embedded
 * Swing components of the graph (see JComponentBlock) are its children.
 */
public class GraphViewContainer extends JComponent {
    private static final int MARGIN = 20;
    private final GraphView view;
    private final List<GraphView.Prioritized> mouseListeners = new ArrayList<GraphView.Prioritized>();
    private final List<GraphView.Prioritized> motionListeners = new ArrayList<GraphView.Prioritized>();

    public GraphViewContainer(GraphView view) {
        this.view = view;
        setLayout(null);
        setOpaque(false);
        view.setContainer(this);
        MouseAdapter forward = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                forward(e);
            }

            public void mouseReleased(MouseEvent e) {
                forward(e);
            }

            public void mouseClicked(MouseEvent e) {
                forward(e);
            }

            public void mouseEntered(MouseEvent e) {
                forward(e);
            }

            public void mouseExited(MouseEvent e) {
                forward(e);
            }

            public void mouseMoved(MouseEvent e) {
                forward(e);
            }

            public void mouseDragged(MouseEvent e) {
                forward(e);
            }
        };
        super.addMouseListener(forward);
        super.addMouseMotionListener(forward);
    }

    private void forward(MouseEvent e) {
        view.dispatchMouseEvent(e);
        GraphView.dispatch(mouseListeners, motionListeners, e);
    }

    public GraphView getView() {
        return view;
    }

    public void addMouseListener(int priority, MouseListener l) {
        GraphView.insert(mouseListeners, priority, l);
    }

    public void addMouseMotionListener(int priority, MouseMotionListener l) {
        GraphView.insert(motionListeners, priority, l);
    }

    /** The graph's size changed: the enclosing panel lays out again and everything is repainted. */
    public void graphChanged() {
        view.validateLayout();
        revalidate();
        if (getParent() != null) {
            getParent().revalidate();
        }
        repaint();
    }

    public Dimension getPreferredSize() {
        view.validateLayout();
        Rectangle r = view.getGraphBounds();
        return new Dimension(Math.max(0, r.x + r.width) + MARGIN, Math.max(0, r.y + r.height) + MARGIN);
    }

    protected void paintComponent(Graphics g) {
        view.paint((Graphics2D) g);
    }
}
