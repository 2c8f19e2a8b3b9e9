/*
 * Stand-in for the selected node emphasizer plug-in of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.plugins;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Iterator;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.GraphViewPlugin;
import lt.monarch.graph.view.ViewObject;

/**
 * Outlines the selected nodes and repaints them when the selection changes.
 */
public class SelectedNodeEmphasizer implements GraphViewPlugin, NodeSelectionListener {
    private static final Stroke OUTLINE = new BasicStroke(2f);
    private final NodeSelectionManager selection;
    private GraphView graphView;

    public SelectedNodeEmphasizer(NodeSelectionManager selection) {
        this.selection = selection;
        selection.addSelectionListener(this);
    }

    public void install(GraphView view) {
        graphView = view;
    }

    public void uninstall(GraphView view) {
        graphView = null;
    }

    public void paint(Graphics2D g) {
        if (graphView == null) {
            return;
        }
        Stroke old = g.getStroke();
        g.setStroke(OUTLINE);
        g.setColor(Color.blue);
        for (Iterator it = selection.getSelectedNodes(); it.hasNext();) {
            ViewObject v = graphView.nodeRegistry.getViewFor(it.next());
            if (v != null) {
                Rectangle r = v.getBounds();
                r.grow(2, 2);
                g.drawRect(r.x, r.y, r.width, r.height);
            }
        }
        g.setStroke(old);
    }

    public void nodeSelected(Object node) {
        if (graphView != null) {
            graphView.repaint(null);
        }
    }

    public void nodeUnselected(Object node) {
        if (graphView != null) {
            graphView.repaint(null);
        }
    }
}
