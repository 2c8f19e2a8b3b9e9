/*
 * Mouse plugin for a graph view that draws new links and moves link ends by dragging. A press
 * either picks an origin pin or detaches a link whose target end is near the press, and sets
 * originPin. Drags track the mouse point and repaint, so that paint can draw a draft line. A
 * release asks the strategy to add a link to a valid pin or to restore the detached one, then
 * clears the state. install must run first, since presses are ignored while graphView is null.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.GraphViewPlugin;
import lt.monarch.graph.plugins.AbstractLinkDragStrategy;
import lt.monarch.graph.view.NodeView;
import lt.monarch.graph.view.PinView;
import lt.monarch.graph.view.ViewObject;
import lt.monarch.graph.view.looks.LinkPaintUtilities;
import lt.monarch.graph.view.looks.LinkViewBase;

/**
 * Draws links with the mouse. A drag from a pin that the strategy accepts as an origin makes a
 * new link to the pin it is dropped on; a drag that starts at the target end of a link moves that
 * end to another pin (the link is put back when it is dropped where no link may end). The strategy
 * changes the model; the graph view follows it.
 */
public class CustomLinkDragger extends MouseAdapter implements GraphViewPlugin {

    static final int PRIORITY = 90;
    /**
     * Distance in pixels within which a press grabs a link's target end: at 8 it grabs, at 9 it
     * does not.
     */
    private static final int END_TOLERANCE = 8;
    /**
     * Only these keys are compared with inputModifierMask, so mouse-button bits in getModifiersEx
     * never matter.
     */
    private static final int MODIFIERS = InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK
            | InputEvent.ALT_DOWN_MASK | InputEvent.META_DOWN_MASK;

    private final AbstractLinkDragStrategy strategy;
    /**
     * Must equal the held modifier keys exactly. With mask 0, a Shift-press starts no drag; with
     * SHIFT_DOWN_MASK, Shift plus Ctrl starts none either.
     */
    private int inputModifierMask = 0;
    private GraphView graphView;
    /**
     * Non-null exactly while a drag is in progress.
     */
    private PinView originPin;
    /**
     * Model pin of the detached link's old target, kept so that a drop elsewhere can restore the
     * link.
     */
    private Object removedTarget;
    private Point current;

    public CustomLinkDragger(AbstractLinkDragStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * The modifier keys (InputEvent.*_DOWN_MASK) that must be held for a drag to start.
     */
    public void setInputModifierMask(int mask) {
        inputModifierMask = mask;
    }

    public void install(GraphView view) {
        graphView = view;
        view.addMouseListener(PRIORITY, this);
        view.addMouseMotionListener(PRIORITY, this);
    }

    public void uninstall(GraphView view) {
        view.removeMouseListener(this);
        view.removeMouseMotionListener(this);
        graphView = null;
        // Clearing originPin ends any drag in progress, so no draft is painted and a later release
        // does nothing.
        originPin = null;
    }

    /** The pin at the point, topmost node first, that the strategy accepts (as origin if none is given). */
    private PinView findPin(Point pt, Object origin) {
        List nodes = new ArrayList();
        for (Iterator it = graphView.nodeLayer.getViews(); it.hasNext();) {
            // Inserting at index 0 reverses the order of getViews, so the last view it returns is
            // tested first.
            nodes.add(0, it.next());
        }
        for (int n = 0; n < nodes.size(); n++) {
            PinView[] pins = ((NodeView) nodes.get(n)).getPins();
            for (int i = 0; i < pins.length; i++) {
                PinView pin = pins[i];
                // Pins that are null or have no model pin are skipped; a pin counts as hit by its
                // own area or by its hot bounds.
                if (pin == null || pin.getModelPin() == null
                        || !(pin.contains(pt) || pin.getHotBounds().contains(pt))) {
                    continue;
                }
                // A pin the strategy rejects does not end the search, and nodes below it are still
                // checked.
                boolean valid = (origin == null) ? strategy.isValidOriginPin(pin.getModelPin())
                        : strategy.isValidTargetPin(origin, pin.getModelPin());
                if (valid) {
                    return pin;
                }
            }
        }
        return null;
    }

    public void mousePressed(MouseEvent e) {
        originPin = null;
        // State left from an earlier press is dropped first, so an ignored press never carries an
        // old drag forward.
        removedTarget = null;
        if (e.isConsumed() || graphView == null || (e.getModifiersEx() & MODIFIERS) != inputModifierMask) {
            return;
        }
        Point pt = e.getPoint();
        PinView pin = findPin(pt, null);
        // A pin under the mouse takes priority over a link end at the same spot.
        if (pin != null) {
            originPin = pin;
        } else {
            ViewObject view = graphView.linkLayer.getViewAt(pt);
            if (view instanceof LinkViewBase) {
                LinkViewBase link = (LinkViewBase) view;
                if (link.getTargetPoint().distance(pt) <= END_TOLERANCE) {
                    originPin = link.getOriginPin();
                    removedTarget = link.getTargetPin().getModelPin();
                    // The link is removed from the model at press time; mouseReleased then either
                    // rebuilds it or links to a new pin.
                    strategy.removeLink(originPin.getModelPin(), removedTarget);
                }
            }
        }
        if (originPin != null) {
            current = pt;
            // The event is consumed only when a drag starts, so other listeners still see ordinary
            // presses.
            e.consume();
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (originPin == null) {
            return;
        }
        current = e.getPoint();
        // Repainting lets paint redraw the draft line at the new point.
        graphView.repaint(null);
        e.consume();
    }

    public void mouseReleased(MouseEvent e) {
        if (originPin == null) {
            return;
        }
        Object origin = originPin.getModelPin();
        // The drop pin must pass isValidTargetPin for this origin.
        PinView target = (graphView == null) ? null : findPin(e.getPoint(), origin);
        if (target != null) {
            strategy.addLink(origin, target.getModelPin());
        } else if (removedTarget != null) {
            // Reached only when a moved end is dropped off any valid pin, and the old link is put
            // back; a new link dropped there adds nothing.
            strategy.addLink(origin, removedTarget);
        }
        originPin = null;
        removedTarget = null;
        current = null;
        if (graphView != null) {
            graphView.repaint(null);
        }
        e.consume();
    }

    /** The link being drawn, as a draft line from its origin to the mouse. */
    public void paint(Graphics2D g) {
        if (originPin != null && current != null) {
            g.setColor(Color.gray);
            // The line starts at the origin pin's connection point for the current mouse position.
            LinkPaintUtilities.drawDraftLink(g, originPin.getConnectionPoint(current), current);
        }
    }
}
