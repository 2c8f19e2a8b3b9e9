/*
 * Base renderer that wraps the delegate component in an IconPanel so each cell can show an icon
 * beside it; renderAsHTML writes the same value and icon as HTML through IconLabelRenderer.
 */
package com.ixnodor.transform.swing.table;

import java.awt.Component;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;

public abstract class AbstractIconComponentCellRenderer extends AbstractComponentCellRenderer implements HTMLCellRenderer {
    IconPanel iconPanel;

    protected AbstractIconComponentCellRenderer() {
    }
    
    /**
     * The base colors, font, border and opacity land on the panel, not on cmp; iconPanel stays
     * null until this is called.
     */
    public void setComponent(JComponent cmp) {
        iconPanel = new IconPanel(cmp);
        super.setComponent(iconPanel);
    }

    /**
     * Returns HTML string to render the cell.
     */
    public String renderAsHTML(JTable table, Object value, int row, int column, Collection resources) {
        Icon icon = getDisplayIcon(table, value, row, column);
        return IconLabelRenderer.renderAsHTML(value, icon, false, resources);
    }        

    public Component getTableCellRendererComponent(
                        JTable table,
                        Object value,
                        boolean isSelected,
                        boolean hasFocus,
                        int row,
                        int column) {
        Component cmp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Runs after the base call has already passed the value to setValue, so only the icon is
        // chosen per cell here.
        iconPanel.setIcon(getDisplayIcon(table, value, row, column));
        return cmp;
    }

    //sub classes can override this method to customize the icon
    protected Icon getDisplayIcon(JTable table, Object value, int row, int column) {
        return null;
    }
}
