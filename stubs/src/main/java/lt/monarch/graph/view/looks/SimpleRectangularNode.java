/*
 * Stand-in for the simple rectangular node class of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view.looks;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.view.PinView;

/**
 * A box around its body whose one pin is the whole box and stands for the model node itself, so
 * links run from node to node.
 */
public class SimpleRectangularNode extends NodeViewBase {
    private final SimpleRectangularPin pin;

    public SimpleRectangularNode(GraphView graphView, Object node) {
        super(node);
        pin = new SimpleRectangularPin(this, node);
        addSubView(pin);
        graphView.pinRegistry.setViewFor(node, pin);
    }

    public PinView[] getPins() {
        return new PinView[] { pin };
    }

    public void setBounds(java.awt.Rectangle r) {
        super.setBounds(r);
        pin.setBounds(r);
    }

    public void setPosition(java.awt.Point p) {
        java.awt.Point old = getPosition();
        super.setPosition(p);
        java.awt.Rectangle r = getBounds();
        r.translate(p.x - old.x, p.y - old.y);
        setBounds(r);
        if (body != null) {
            body.setBounds(r);
        }
        fireViewChanged();
        invalidate();
    }
}
