/*
 * Stand-in for the embedded component block class of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.swing;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JPanel;

import lt.monarch.graph.view.ViewObject;
import lt.monarch.graph.view.utils.BodyBlock;

/**
 * A body block that embeds a Swing component in a node: its content pane becomes a child of the
 * graph panel's container and is kept on the block's bounds, less the insets.
 */
public class JComponentBlock implements BodyBlock {
    private final GraphPanel host;
    private final JPanel contentPane = new JPanel();
    private Insets insets = new Insets(2, 2, 2, 2);

    public JComponentBlock(GraphPanel host) {
        this.host = host;
        host.getGraphViewContainer().add(contentPane);
    }

    public JPanel getContentPane() {
        return contentPane;
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
    }

    public Dimension getPreferredSize(Graphics2D g) {
        Dimension d = contentPane.getPreferredSize();
        return new Dimension(d.width + insets.left + insets.right, d.height + insets.top + insets.bottom);
    }

    public void setBounds(Rectangle r) {
        contentPane.setBounds(r.x + insets.left, r.y + insets.top, Math.max(0, r.width - insets.left - insets.right),
                Math.max(0, r.height - insets.top - insets.bottom));
        contentPane.validate();
    }

    public void setParent(ViewObject view) {
    }

    /** The content pane paints itself as a child of the container. */
    public void paint(Graphics2D g) {
    }

    public void dispose() {
        host.getGraphViewContainer().remove(contentPane);
    }

    public void zoom(int factor) {
    }
}
