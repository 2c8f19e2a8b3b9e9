/*
 * Builds a vertical gradient per fill colour, light at the top.
 */
package com.ixnodor.transform.swing;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;

/**
 * The shading of the flow diagram's shapes.
 */
public class GradientUtils {

	/** The height over which the gradient runs; it repeats below. */
	private static final float HEIGHT = 40f;

	/**
	 * @return a top-to-bottom gradient from a light tint of the colour to the colour.
	 */
	public static Paint getGradientPaint(Color color) {
		Color light = new Color(tint(color.getRed()), tint(color.getGreen()), tint(color.getBlue()), color.getAlpha());
		// The true flag makes it cyclic, so it fades back and forth every 40 pixels instead of
		// holding the colour below.
		return new GradientPaint(0f, 0f, light, 0f, HEIGHT, color, true);
	}

	private static int tint(int component) {
		// Moves a component two thirds of the way to 255; e.g. 90 gives 90 + 165 * 2 / 3 = 200,
		// and 255 stays 255.
		return component + (255 - component) * 2 / 3;
	}
}
