/*
 * Highlighter that paints unselected cells with a fixed color, or with the table background when
 * none is set, and leaves selected cells alone.
 */
package com.ixnodor.transform.swing.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;

/** Highlighter that uses a color as background of unselected cells.
 */
public class ColorHighlighter implements Highlighter {

    Color color;

    public ColorHighlighter() {
    }
    
    public ColorHighlighter(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public void highlight(Component cmp, JTable table, int row, int column)  {
        boolean isSelected = table.isCellSelected(row, column);
        if (!isSelected){
            if (cmp instanceof JComponent) {
                JComponent jcmp = (JComponent)cmp;
                // A non-opaque Swing component does not paint its background, so the color would
                // not show.
                if (!jcmp.isOpaque()) {
                    jcmp.setOpaque(true);
                }
            }
            cmp.setBackground(getColor(table));
        }
    }

    private Color getColor(JTable table) {
        // Read on each call, so a later change to the table background is picked up.
        if (color == null) return table.getBackground();
        return color;
    }

}
