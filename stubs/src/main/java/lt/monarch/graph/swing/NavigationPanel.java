/*
 * Stand-in for the navigation (overview) panel of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * A small overview of a graph panel's whole graph, with the part now visible outlined; a click
 * scrolls the graph panel to that place.
 */
public class NavigationPanel extends JComponent {
    private GraphPanel graphPanel;

    public NavigationPanel(GraphPanel graphPanel) {
        this.graphPanel = graphPanel;
        setPreferredSize(new Dimension(160, 120));
        MouseAdapter scroller = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                scrollTo(e);
            }

            public void mouseDragged(MouseEvent e) {
                scrollTo(e);
            }
        };
        addMouseListener(scroller);
        addMouseMotionListener(scroller);
    }

    public void setGraphPanel(GraphPanel graphPanel) {
        this.graphPanel = graphPanel;
        repaint();
    }

    private double scale() {
        Dimension d = graphPanel.getPreferredSize();
        if (d.width == 0 || d.height == 0 || getWidth() == 0 || getHeight() == 0) {
            return 1;
        }
        return Math.min(1.0, Math.min(getWidth() / (double) d.width, getHeight() / (double) d.height));
    }

    private void scrollTo(MouseEvent e) {
        if (graphPanel == null) {
            return;
        }
        double s = scale();
        Rectangle visible = graphPanel.getVisibleRect();
        int x = (int) (e.getX() / s) - visible.width / 2;
        int y = (int) (e.getY() / s) - visible.height / 2;
        graphPanel.scrollRectToVisible(new Rectangle(Math.max(0, x), Math.max(0, y), visible.width, visible.height));
        repaint();
    }

    protected void paintComponent(Graphics g) {
        g.setColor(Color.white);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (graphPanel == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        double s = scale();
        g2.scale(s, s);
        graphPanel.getView().paint(g2);
        g2.setColor(Color.red);
        Rectangle visible = graphPanel.getVisibleRect();
        g2.drawRect(visible.x, visible.y, visible.width - 1, visible.height - 1);
        g2.dispose();
    }
}
