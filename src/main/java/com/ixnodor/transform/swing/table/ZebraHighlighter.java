/*
 * Paints alternating row backgrounds on table cell components, leaving selected cells untouched.
 * Each color comes from the constructor, the setters or the look-and-feel defaults. When a color
 * is null it falls back at paint time: the odd color to the table background, and the even color
 * to a value derived from the odd one.
 */
package com.ixnodor.transform.swing.table;

import com.ixnodor.transform.swing.SwingUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;

public class ZebraHighlighter implements Highlighter {

    Color oddRowColor;
    Color evenRowColor;
    public ZebraHighlighter() {
        // Look-and-feel lookups can return null, which makes highlight use the fallback colors.
        evenRowColor = UIManager.getColor("Table.evenrowcolor");
        oddRowColor = UIManager.getColor("Table.oddrowcolor");
    }
    public ZebraHighlighter(Color oddRowColor, Color evenRowColor) {
        this.oddRowColor = oddRowColor;
        this.evenRowColor = evenRowColor;
    }
    public Color getOddRowColor() {
        return oddRowColor;
    }
    public void setOddRowColor(Color oddRowColor) {
        this.oddRowColor = oddRowColor;
    }
    public Color getEvenRowColor() {
        return evenRowColor;
    }
    public void setEvenRowColor(Color evenRowColor) {
        this.evenRowColor = evenRowColor;
    }
    public void highlight(Component cmp, JTable table, int row, int column) {
        
        boolean isSelected = table.isCellSelected(row, column);
        // Selected cells are skipped so the renderer's selection background stays visible.
        if (!isSelected) {

            // Row indexes start at 0, so the first visible row gets the even color.
            if (row % 2 == 0) {

                cmp.setBackground(getEvenRowColor(table));
                // Only the even branch forces a non-opaque JComponent to be opaque, so that its
                // background is actually painted.
                if (cmp instanceof JComponent) {
                    JComponent jcmp = (JComponent) cmp;
                    if (!jcmp.isOpaque()) {
                        jcmp.setOpaque(true);
                    }
                }

            } else {

                cmp.setBackground(getOddRowColor(table));

            }

        }
    }
    private Color getOddRowColor(JTable table) {
        if (oddRowColor == null) {
            return table.getBackground();
        } else {
            return oddRowColor;
        }
    }
    private Color getEvenRowColor(JTable table) {
        if (evenRowColor == null) {
            // With no even color, it passes the resolved odd color and factor 0.94 to
            // SwingUtils.darker.
            return SwingUtils.darker(getOddRowColor(table), .94d);
        } else {
            return evenRowColor;
        }
    }
    
}
