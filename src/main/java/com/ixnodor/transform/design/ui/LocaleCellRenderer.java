/*
 * List renderer that lets the default renderer set colours, border and text first, then replaces
 * only the text for Locale values.
 */
package com.ixnodor.transform.design.ui;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a locale by its display name and code, for example "French (France) [fr_FR]". Values that
 * are not locales, such as locale names held as strings, are shown as they are.
 */
public class LocaleCellRenderer extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        // The super call is kept so selection and focus look the same as in any other list cell.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof Locale) {
            Locale locale = (Locale) value;
            setText(locale.getDisplayName() + " [" + locale + "]");
        }
        return this;
    }
}
