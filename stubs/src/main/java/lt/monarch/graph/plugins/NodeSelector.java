/*
 * Stand-in for the node selector plug-in of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.plugins;

import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.GraphViewPlugin;
import lt.monarch.graph.view.NodeView;
import lt.monarch.graph.view.ViewObject;

/**
 * Selects nodes with the mouse: a press on a node selects it alone (unless it is already
 * selected, so a group can be dragged), with Ctrl or Shift it toggles; a press on empty space
 * clears the selection.
 */
public class NodeSelector extends MouseAdapter implements GraphViewPlugin {
    public static final int PRIORITY = 80;
    protected final NodeSelectionManager selection;
    protected GraphView graphView;

    public NodeSelector(NodeSelectionManager selection) {
        this.selection = selection;
    }

    public void install(GraphView view) {
        graphView = view;
        view.addMouseListener(PRIORITY, this);
    }

    public void uninstall(GraphView view) {
        view.removeMouseListener(this);
        graphView = null;
    }

    public void paint(Graphics2D g) {
    }

    public void mousePressed(MouseEvent e) {
        if (e.isConsumed() || graphView == null) {
            return;
        }
        ViewObject view = graphView.nodeLayer.getViewAt(e.getPoint());
        if (view instanceof NodeView) {
            Object node = ((NodeView) view).getModelNode();
            if (e.isControlDown() || e.isShiftDown()) {
                if (selection.isNodeSelected(node)) {
                    selection.unselectNode(node);
                } else {
                    selection.selectNode(node);
                }
            } else if (!selection.isNodeSelected(node)) {
                selection.selectSingleNode(node);
            }
            selectionChanged();
        } else if (graphView.getViewAt(e.getPoint()) == null && !e.isControlDown() && !e.isShiftDown()) {
            if (selection.isAnyNodeSelected()) {
                selection.unselectAll();
                selectionChanged();
            }
        }
    }

    /** Called after a press changed (or may have changed) the selection. */
    protected void selectionChanged() {
    }
}
