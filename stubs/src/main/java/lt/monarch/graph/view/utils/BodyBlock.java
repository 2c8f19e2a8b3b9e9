/*
 * Stand-in for the body block interface of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view.utils;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import lt.monarch.graph.view.ViewObject;

/**
 * The content of a view (a text, an icon, an embedded component): it tells its preferred size,
 * takes the bounds its view gives it and paints itself there.
 */
public interface BodyBlock {
    Dimension getPreferredSize(Graphics2D g);

    void setBounds(Rectangle bounds);

    void setParent(ViewObject view);

    void paint(Graphics2D g);

    void dispose();

    void zoom(int factor);
}
