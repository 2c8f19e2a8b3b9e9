/*
 * Stand-in for the graph filter base class of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides which nodes and links of a model a graph view shows; a change is announced with
 * fireFilterChanged, after which the views are made again.
 */
public abstract class AbstractGraphFilter {
    /** Told when the filter's decisions change. */
    public interface Listener {
        void filterChanged();
    }

    private final List<Listener> listeners = new ArrayList<Listener>();

    public boolean isNodeAcceptable(Object node) {
        return true;
    }

    public boolean isLinkAcceptable(Object from, Object to) {
        return true;
    }

    public void addFilterListener(Listener l) {
        listeners.add(l);
    }

    public void removeFilterListener(Listener l) {
        listeners.remove(l);
    }

    public void fireFilterChanged() {
        for (Listener l : new ArrayList<Listener>(listeners)) {
            l.filterChanged();
        }
    }
}
