/*
 * Note that fills and outlines its rectangle in the background colour and paints a text block
 * holding its text between the two steps.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import lt.monarch.graph.view.Note;
import lt.monarch.graph.view.utils.TextBlock;

public class SimpleNote extends Note {

	TextBlock textblock = new TextBlock("");

	public SimpleNote(String text) {
		super();
		this.setText(text);
	}

	public void setText(String text) {
		// Each call replaces the block, so no settings of the previous block carry over.
		textblock = new TextBlock(text);
	}

	@Override
	public void paint(Graphics2D g) {

		Rectangle withShadowBounds = getBoundsInternal();
		// Copies the bounds so the drawing below never changes the rectangle returned by
		// getBoundsInternal.
		Rectangle bounds = new Rectangle(withShadowBounds.x, withShadowBounds.y,
			(int)withShadowBounds.getWidth(), (int)withShadowBounds.getHeight());
		g.setColor(background);
		g.fillRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		textblock.paint(g);
		g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
	}

}
