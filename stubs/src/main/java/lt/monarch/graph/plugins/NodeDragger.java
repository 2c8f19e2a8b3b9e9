/*
 * Stand-in for the node dragger plug-in of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.plugins;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.GraphViewPlugin;
import lt.monarch.graph.view.NodeView;
import lt.monarch.graph.view.ViewObject;

/**
 * Moves the selected nodes together when a selected node is dragged.
 */
public class NodeDragger extends MouseAdapter implements GraphViewPlugin {
    public static final int PRIORITY = 70;
    protected final NodeSelectionManager selection;
    protected GraphView graphView;
    private Point last;

    public NodeDragger(NodeSelectionManager selection) {
        this.selection = selection;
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
        last = null;
    }

    public void paint(Graphics2D g) {
    }

    public void mousePressed(MouseEvent e) {
        last = null;
        if (e.isConsumed() || graphView == null) {
            return;
        }
        ViewObject view = graphView.nodeLayer.getViewAt(e.getPoint());
        if (view instanceof NodeView && selection.isNodeSelected(((NodeView) view).getModelNode())) {
            last = e.getPoint();
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (last == null || graphView == null) {
            return;
        }
        int dx = e.getX() - last.x;
        int dy = e.getY() - last.y;
        last = e.getPoint();
        for (Iterator it = selection.getSelectedNodes(); it.hasNext();) {
            ViewObject v = graphView.nodeRegistry.getViewFor(it.next());
            if (v instanceof NodeView) {
                NodeView n = (NodeView) v;
                Point p = n.getPosition();
                p.translate(dx, dy);
                n.setPosition(p);
            }
        }
        e.consume();
    }

    public void mouseReleased(MouseEvent e) {
        if (last != null && graphView != null) {
            graphView.revalidate();
        }
        last = null;
    }
}
