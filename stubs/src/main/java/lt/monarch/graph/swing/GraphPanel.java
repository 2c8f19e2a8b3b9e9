/*
 * Stand-in for the graph panel component of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.swing;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.TooManyListenersException;

import javax.swing.JPanel;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.GraphViewContainer;
import lt.monarch.graph.zoom.DefaultZoomFactorChangingStrategy;

/**
 * The Swing panel that shows a graph view: it holds the view's container inside its insets,
 * takes the keyboard focus and hands key events to the view's key listeners, and accepts drops.
 */
public class GraphPanel extends JPanel {
    private final GraphView view;
    private final GraphViewContainer container;
    private DefaultZoomFactorChangingStrategy zoomStrategy =
            new DefaultZoomFactorChangingStrategy(new int[] { 25, 50, 75, 100, 150, 200, 400 });

    public GraphPanel(GraphView view) {
        super(null);
        this.view = view;
        container = new GraphViewContainer(view);
        add(container);
        setFocusable(true);
        addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
                for (KeyListener l : new ArrayList<KeyListener>(GraphPanel.this.view.getKeyListeners())) {
                    l.keyTyped(e);
                }
            }

            public void keyPressed(KeyEvent e) {
                for (KeyListener l : new ArrayList<KeyListener>(GraphPanel.this.view.getKeyListeners())) {
                    l.keyPressed(e);
                }
            }

            public void keyReleased(KeyEvent e) {
                for (KeyListener l : new ArrayList<KeyListener>(GraphPanel.this.view.getKeyListeners())) {
                    l.keyReleased(e);
                }
            }
        });
    }

    public GraphView getView() {
        return view;
    }

    public GraphViewContainer getGraphViewContainer() {
        return container;
    }

    public void setZoomFactorChangingStrategy(DefaultZoomFactorChangingStrategy strategy) {
        zoomStrategy = strategy;
    }

    public DefaultZoomFactorChangingStrategy getZoomFactorChangingStrategy() {
        return zoomStrategy;
    }

    public void addDropTargetListener(DropTargetListener l) throws TooManyListenersException {
        DropTarget target = getDropTarget();
        if (target == null) {
            target = new DropTarget(this, null);
            setDropTarget(target);
        }
        target.addDropTargetListener(l);
    }

    public Dimension getPreferredSize() {
        Insets in = getInsets();
        Dimension d = container.getPreferredSize();
        return new Dimension(d.width + in.left + in.right, d.height + in.top + in.bottom);
    }

    public void doLayout() {
        Insets in = getInsets();
        Dimension d = container.getPreferredSize();
        container.setBounds(in.left, in.top, Math.max(d.width, getWidth() - in.left - in.right),
                Math.max(d.height, getHeight() - in.top - in.bottom));
    }
}
