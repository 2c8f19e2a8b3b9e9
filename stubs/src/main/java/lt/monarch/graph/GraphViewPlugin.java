/*
 * Stand-in for the graph view plug-in interface of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph;

import java.awt.Graphics2D;

/**
 * Adds behaviour to a graph view (selection, dragging, emphasis): it registers what it needs
 * when installed, removes it when uninstalled, and paints over the graph after the views.
 */
public interface GraphViewPlugin {
    void install(GraphView view);

    void uninstall(GraphView view);

    void paint(Graphics2D g);
}
