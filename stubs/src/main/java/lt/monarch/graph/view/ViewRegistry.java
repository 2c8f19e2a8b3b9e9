/*
 * Stand-in for the model-to-view registry of a graph view of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Maps model objects (nodes or pins) to their views, by identity.
 */
public class ViewRegistry {
    private final Map<Object, ViewObject> views = new IdentityHashMap<Object, ViewObject>();

    public void setViewFor(Object model, ViewObject view) {
        if (view == null) {
            views.remove(model);
        } else {
            views.put(model, view);
        }
    }

    public ViewObject getViewFor(Object model) {
        return views.get(model);
    }

    public void clear() {
        views.clear();
    }
}
