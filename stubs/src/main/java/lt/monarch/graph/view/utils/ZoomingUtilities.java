/*
 * Stand-in for the zoom helper class of the commercial "lt.monarch.graph" graph-drawing library,
 * which no registry serves. Written from the project's calls only.
 */
package lt.monarch.graph.view.utils;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Stroke;

/**
 * Scales sizes, fonts and strokes by a zoom factor given in percent.
 */
public final class ZoomingUtilities {
    private ZoomingUtilities() {
    }

    public static int zoom(int value, int factor) {
        return (int) Math.round(value * (double) factor / 100.0);
    }

    /** A value given at zoom factor {@code from} taken to zoom factor {@code to}. */
    public static int zoom(int value, int from, int to) {
        return (int) Math.round(value * (double) to / from);
    }

    public static Font zoom(Font font, int factor) {
        if (font == null || factor == 100) {
            return font;
        }
        return font.deriveFont(Math.max(1f, font.getSize2D() * factor / 100f));
    }

    public static Stroke zoom(Stroke stroke, int factor) {
        if (!(stroke instanceof BasicStroke) || factor == 100) {
            return stroke;
        }
        BasicStroke bs = (BasicStroke) stroke;
        float f = factor / 100f;
        float[] dash = bs.getDashArray();
        if (dash != null) {
            dash = dash.clone();
            for (int i = 0; i < dash.length; i++) {
                dash[i] = Math.max(0.1f, dash[i] * f);
            }
        }
        return new BasicStroke(bs.getLineWidth() * f, bs.getEndCap(), bs.getLineJoin(), bs.getMiterLimit(), dash,
                bs.getDashPhase() * f);
    }
}
