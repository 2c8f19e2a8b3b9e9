package com.ixnodor.transform.swing.text;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;

/**
 * Paints a rectangle of a specified color. Hint must be
 * a Color or in case of a String a color can be associated with it by
 * using {@link #mapHint(Object, Color)}.
 */
public class ColorHintRenderer implements HintRenderer {

    /**
     * Explicit mapping from a hint to its colour. Hints that are themselves Colors need no entry.
     */
    Map hintMapper = new HashMap();

    /**
     * sets the color of this hint.
     * @param hint Hint
     * @param clr the color to associate.
     */
    public void mapHint(Object hint, Color clr) {
        hintMapper.put(hint, clr);
    }

    /**
     * {@inheritDoc}
     */
    public void paint(Component c, Graphics g, int x, int y, int width,
                      int height, int lineCount, Object hint) {
        Color clr = getColor(hint);
        g.setColor(clr);
        // Fills a raised 3D rectangle over the whole area given.
        g.fill3DRect(x, y, width, height, true);
    }

    private Color getColor(Object hint) {
        // A mapped colour wins over a hint that is itself a Color. The result is null when neither
        // applies.
        Color clr = (Color) hintMapper.get(hint);
        if (clr == null && hint instanceof Color) {
            clr = (Color) hint;
        }
        return clr;
    }
}
