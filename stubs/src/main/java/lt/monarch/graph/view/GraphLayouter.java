/*
 * Stand-in for the layouter interface of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view;

import lt.monarch.graph.GraphView;

/**
 * Places the nodes of a graph view.
 */
public interface GraphLayouter {
    void layout(GraphView view);
}
