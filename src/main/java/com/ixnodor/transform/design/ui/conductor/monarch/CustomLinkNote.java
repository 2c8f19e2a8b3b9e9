/*
 * Draws a link note as its text over a white rectangle that covers the note's bounds, in one font
 * shared by all notes.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import lt.monarch.graph.view.LinkView;
import lt.monarch.graph.view.LinkNote;

/**
 * The comment note of a message flow link: the link text in the node label font, on a white
 * box so that it stays readable over the lines it crosses.
 */
public class CustomLinkNote extends LinkNote {

    /**
     * Built once when the class loads, so the link text size used is the one returned at that
     * time.
     */
    static final Font noteFont = new Font(NodeLooks.DEFAULT_FONT_NAME, Font.PLAIN,
            AbstractDirectedNode.getLinkTextFontSize());

    public CustomLinkNote(LinkView link, String text) {
        super(link, text);
        setFont(noteFont);
    }

    public void paint(Graphics2D g) {
        Rectangle bounds = getBoundsInternal();
        g.setColor(Color.white);
        // Filled before super.paint so that the text lands on top of the white box.
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        super.paint(g);
    }
}
