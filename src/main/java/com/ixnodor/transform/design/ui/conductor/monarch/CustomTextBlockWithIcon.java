/*
 * A TextBlockWithIcon that, when an icon is present, first resets the composite to fully opaque
 * SRC_OVER so that translucency set earlier does not fade the icon and text.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;

import javax.swing.Icon;

import lt.monarch.graph.view.utils.TextBlockWithIcon;

public class CustomTextBlockWithIcon extends TextBlockWithIcon {
	/** Creates a new instance of CustomTextBlockWithIcon */
	public CustomTextBlockWithIcon(Icon icon, String text) {
		super(icon, text);
	}

	public void paint(Graphics2D g) {
		if (icon == null) {
			super.paint(g);
		}
		else {
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
			super.paint(g);
		}
	}
}
