/*
 * Stand-in for the node view class of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The view of one model node: it has a position (its centre), pins where links attach, and
 * through them the links that touch it, incoming and outgoing.
 */
public abstract class NodeView extends ViewObject {
    protected final Object modelNode;

    protected NodeView(Object modelNode) {
        this.modelNode = modelNode;
    }

    public Object getModelNode() {
        return modelNode;
    }

    public abstract PinView[] getPins();

    public abstract Point getPosition();

    public abstract void setPosition(Point position);

    /** Every link attached to one of this node's pins, each once. */
    public Iterator getLinks() {
        List links = new ArrayList();
        PinView[] pins = getPins();
        for (int i = 0; i < pins.length; i++) {
            if (pins[i] == null) {
                continue;
            }
            for (Iterator it = pins[i].getLinks(); it.hasNext();) {
                Object link = it.next();
                if (!links.contains(link)) {
                    links.add(link);
                }
            }
        }
        return links.iterator();
    }
}
