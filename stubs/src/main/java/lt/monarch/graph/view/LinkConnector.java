/*
 * Stand-in for the link end decoration interface of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view;

import java.awt.Graphics2D;
import java.awt.Point;

/**
 * Draws the decoration (arrow, dot) at the end p2 of a link segment coming from p1.
 */
public interface LinkConnector {
    void drawConnector(Graphics2D g, Point p1, Point p2, int zoomFactor);
}
