/*
 * Base for table cell renderers that show an icon beside the value. Subclasses supply the icon
 * through getDisplayIcon, which serves both the on-screen component and the HTML form.
 */
package com.ixnodor.transform.swing.table;

import java.awt.Component;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JTable;

public abstract class IconLabelRenderer extends BaseTableCellRenderer implements HTMLCellRenderer {

    public String renderAsHTML(JTable table, Object value, int row, int column, Collection resources) {
        Icon icon = getDisplayIcon(table, value, row, column);
        return renderAsHTML(value, icon, false, resources);
    }

    /**
     * The four-argument form treats the value as non-HTML. Both forms delegate to
     * HTMLRendererHelper.
     */
    public static String renderAsHTML(Object value, Icon icon, boolean codeForm, Collection resources){
        return renderAsHTML(value, icon, codeForm, resources, false);
    }

    public static String renderAsHTML(Object value, Icon icon, boolean codeForm, Collection resources, boolean valueIsHTML){
        return HTMLRendererHelper.renderAsHTML(value, icon, codeForm, resources, valueIsHTML);
    }

    protected abstract Icon getDisplayIcon(JTable table, Object value, int row, int column);

    /**
     * The icon is set after the superclass has configured the component for this cell.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component cmp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setIcon(getDisplayIcon(table, value, row, column));
        return cmp;
    }
}
