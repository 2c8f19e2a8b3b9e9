/*
 * Stand-in for the link drag strategy base class of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.plugins;

/**
 * Decides, for a link dragger, which model pins a link may start from and end on, and makes or
 * removes the model links.
 */
public abstract class AbstractLinkDragStrategy {
    public abstract boolean isValidOriginPin(Object pin);

    public abstract boolean isValidTargetPin(Object origin, Object target);

    public abstract void addLink(Object origin, Object target);

    public abstract void removeLink(Object origin, Object target);
}
