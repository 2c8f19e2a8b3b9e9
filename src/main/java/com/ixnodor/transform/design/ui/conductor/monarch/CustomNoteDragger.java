/*
 * Lets the user drag link notes and free notes in a graph view. install registers this object as
 * both mouse and motion listener. A left-button press on a note in the top layer records the note
 * and the point. Each drag event then moves the note by the distance since the previous event, and
 * release ends the drag. The dragged note and the last point carry state between these calls, and
 * uninstall clears them.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.GraphViewPlugin;
import lt.monarch.graph.view.LinkNote;
import lt.monarch.graph.view.Note;
import lt.monarch.graph.view.ViewObject;

/**
 * Moves notes with the mouse: a link note keeps its new distance from the link's centre, a free
 * note its new place. The press is consumed, so the nodes below are neither selected nor moved.
 */
public class CustomNoteDragger extends MouseAdapter implements GraphViewPlugin {

    static final int PRIORITY = 85;
    private GraphView graphView;
    private ViewObject dragged;
    private Point last;

    public void install(GraphView view) {
        graphView = view;
        view.addMouseListener(PRIORITY, this);
        view.addMouseMotionListener(PRIORITY, this);
    }

    public void uninstall(GraphView view) {
        view.removeMouseListener(this);
        view.removeMouseMotionListener(this);
        graphView = null;
        dragged = null;
    }

    public void paint(Graphics2D g) {
    }

    public void mousePressed(MouseEvent e) {
        // Cleared first so that no earlier target survives a press that does not start a drag.
        dragged = null;
        // A press already consumed, a plugin that is not installed, or any button but the left one
        // starts nothing.
        if (e.isConsumed() || graphView == null || e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        ViewObject view = graphView.topLayer.getViewAt(e.getPoint());
        if (view instanceof LinkNote || view instanceof Note) {
            dragged = view;
            last = e.getPoint();
            e.consume();
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (dragged == null) {
            return;
        }
        // Moves by the step since the previous event, not since the press: last at (10, 10) and
        // the event at (13, 8) give dx 3 and dy -2, and last then becomes (13, 8).
        int dx = e.getX() - last.x;
        int dy = e.getY() - last.y;
        last = e.getPoint();
        if (dragged instanceof LinkNote) {
            LinkNote note = (LinkNote) dragged;
            Point centre = note.getPosition();
            centre.translate(dx, dy);
            note.moveTo(centre);
        } else {
            Note note = (Note) dragged;
            Point p = note.getPosition();
            p.translate(dx, dy);
            note.setPosition(p);
        }
        e.consume();
    }

    public void mouseReleased(MouseEvent e) {
        // Only a release that ends a note drag is consumed; other releases are left unconsumed.
        if (dragged != null) {
            e.consume();
        }
        dragged = null;
    }
}
