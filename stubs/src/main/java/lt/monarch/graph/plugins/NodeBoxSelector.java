/*
 * Stand-in for the rubber-band node selector plug-in of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.plugins;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.GraphViewPlugin;
import lt.monarch.graph.view.NodeView;

/**
 * Selects the nodes inside a box dragged from empty space; with Ctrl or Shift they are added to
 * the selection.
 */
public class NodeBoxSelector extends MouseAdapter implements GraphViewPlugin {
    public static final int PRIORITY = 60;
    private static final Stroke BOX_STROKE = new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER,
            10f, new float[] { 2f, 2f }, 0f);
    protected final NodeSelectionManager selection;
    protected GraphView graphView;
    private Point start;
    private Rectangle box;

    public NodeBoxSelector(NodeSelectionManager selection) {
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
        start = null;
        box = null;
    }

    public void mousePressed(MouseEvent e) {
        start = null;
        box = null;
        if (!e.isConsumed() && graphView != null && graphView.getViewAt(e.getPoint()) == null) {
            start = e.getPoint();
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (start == null || graphView == null) {
            return;
        }
        box = new Rectangle(start);
        box.add(e.getPoint());
        graphView.repaint(null);
    }

    public void mouseReleased(MouseEvent e) {
        if (box != null && graphView != null) {
            if (!e.isControlDown() && !e.isShiftDown()) {
                selection.unselectAll();
            }
            for (Iterator it = graphView.nodeLayer.getViews(); it.hasNext();) {
                NodeView n = (NodeView) it.next();
                if (box.intersects(n.getBoundsInternal())) {
                    selection.selectNode(n.getModelNode());
                }
            }
            graphView.repaint(null);
        }
        start = null;
        box = null;
    }

    public void paint(Graphics2D g) {
        if (box != null) {
            Stroke old = g.getStroke();
            g.setStroke(BOX_STROKE);
            g.setColor(Color.gray);
            g.drawRect(box.x, box.y, box.width, box.height);
            g.setStroke(old);
        }
    }
}
