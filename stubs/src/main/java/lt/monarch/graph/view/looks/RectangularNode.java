/*
 * Stand-in for the rectangular node with labelled pins of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view.looks;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.view.PinView;

/**
 * A box around its body with a row (orientation 2: inputs above, outputs below) or a column
 * (orientation 1: inputs left, outputs right) of labelled pins on each side.
 */
public class RectangularNode extends NodeViewBase {
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;

    protected final GraphView graphView;
    protected final List<RectangularPin> inputPins = new ArrayList<RectangularPin>();
    protected final List<RectangularPin> outputPins = new ArrayList<RectangularPin>();
    private int orientation = VERTICAL;

    public RectangularNode(GraphView graphView, Object node) {
        super(node);
        this.graphView = graphView;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidateLayout();
    }

    public int getOrientation() {
        return orientation;
    }

    protected RectangularPin createPinFor(Object pin, String label) {
        RectangularPin view = new RectangularPin(this, pin);
        view.setLabel(label);
        return view;
    }

    private RectangularPin addPin(List<RectangularPin> list, Object pin, String label) {
        RectangularPin view = createPinFor(pin, label);
        list.add(view);
        addSubView(view);
        graphView.pinRegistry.setViewFor(pin, view);
        invalidateLayout();
        return view;
    }

    public RectangularPin addInputPin(Object pin, String label) {
        return addPin(inputPins, pin, label);
    }

    public RectangularPin addOutputPin(Object pin, String label) {
        return addPin(outputPins, pin, label);
    }

    public PinView[] getPins() {
        List<PinView> all = new ArrayList<PinView>(inputPins);
        all.addAll(outputPins);
        return all.toArray(new PinView[all.size()]);
    }

    public void setPosition(Point p) {
        Point old = getPosition();
        super.setPosition(p);
        int dx = p.x - old.x;
        int dy = p.y - old.y;
        Rectangle r = getBounds();
        r.translate(dx, dy);
        super.setBounds(r);
        for (PinView pin : getPins()) {
            Rectangle pr = pin.getBounds();
            pr.translate(dx, dy);
            pin.setBounds(pr);
        }
        if (body != null) {
            Rectangle br = bodyBounds;
            br.translate(dx, dy);
            body.setBounds(br);
        }
        fireViewChanged();
        invalidate();
    }

    private Rectangle bodyBounds = new Rectangle();

    private static Dimension sizes(List<RectangularPin> pins, Graphics2D g, boolean alongX) {
        Dimension d = new Dimension();
        for (RectangularPin p : pins) {
            p.layout(g);
            Dimension m = p.getMinimumSize(g);
            if (alongX) {
                d.width += m.width;
                d.height = Math.max(d.height, m.height);
            } else {
                d.height += m.height;
                d.width = Math.max(d.width, m.width);
            }
        }
        return d;
    }

    /** Lays the pins out in a row or column, each as wide (or high) as its label needs. */
    private static void place(List<RectangularPin> pins, Graphics2D g, Rectangle area, boolean alongX) {
        int n = pins.size();
        if (n == 0) {
            return;
        }
        int pos = alongX ? area.x : area.y;
        int extra = (alongX ? area.width - sizes(pins, g, true).width : area.height - sizes(pins, g, false).height) / n;
        for (RectangularPin p : pins) {
            Dimension m = p.getMinimumSize(g);
            if (alongX) {
                p.setBounds(new Rectangle(pos, area.y, m.width + extra, area.height));
                pos += m.width + extra;
            } else {
                p.setBounds(new Rectangle(area.x, pos, area.width, m.height + extra));
                pos += m.height + extra;
            }
        }
    }

    public void layout(Graphics2D g) {
        Point c = getPosition();
        Dimension b = body.getPreferredSize(g);
        boolean vertical = orientation != HORIZONTAL;
        Dimension in = sizes(inputPins, g, vertical);
        Dimension out = sizes(outputPins, g, vertical);
        Rectangle full;
        if (vertical) {
            int w = Math.max(b.width, Math.max(in.width, out.width));
            int h = in.height + b.height + out.height;
            full = new Rectangle(c.x - w / 2, c.y - h / 2, w, h);
            place(inputPins, g, new Rectangle(full.x, full.y, w, in.height), true);
            bodyBounds = new Rectangle(full.x, full.y + in.height, w, b.height);
            place(outputPins, g, new Rectangle(full.x, full.y + in.height + b.height, w, out.height), true);
        } else {
            int w = in.width + b.width + out.width;
            int h = Math.max(b.height, Math.max(in.height, out.height));
            full = new Rectangle(c.x - w / 2, c.y - h / 2, w, h);
            place(inputPins, g, new Rectangle(full.x, full.y, in.width, h), false);
            bodyBounds = new Rectangle(full.x + in.width, full.y, b.width, h);
            place(outputPins, g, new Rectangle(full.x + in.width + b.width, full.y, out.width, h), false);
        }
        body.setBounds(bodyBounds);
        setBounds(full);
        invalidate();
    }
}
