package com.ixnodor.transform.swing;

import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.swing.AutoCompleteSupport;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * JComboBox diff from JComboBox:
 * 1. outside of layout it reports a size at least as wide as its preferred size
 * (up to the maximum popup width), so the popup part can be wider than the combobox
 *
 * 2. JComboBoxExt have properties that defines maximum, minimal width of
 * combobox itself and maximum width of popup component
 */

public class JComboBoxExt extends JComboBox {
    int maximumWidth = 1000;
    int minimumWidth = 0;

    int maxPopupWidth = 1000;
    private boolean layingOut;
    AutoCompleteSupport autoCompleteSupport;


    public JComboBoxExt() {
        super();
    }

    public JComboBoxExt(final Object items[]) {
        super(items);
    }

    public JComboBoxExt(Vector items) {
        super(items);
    }

    public JComboBoxExt(ComboBoxModel aModel) {
        super(aModel);
    }

    public int getMaximumWidth() {
        return maximumWidth;
    }

    public void setMaximumWidth(final int maximumWidth) {
        this.maximumWidth = maximumWidth;
    }

    public int getMinimumWidth() {
        return minimumWidth;
    }

    public void setMinimumWidth(final int minimumWidth) {
        this.minimumWidth = minimumWidth;
    }

    public int getMaxPopupWidth() {
        return maxPopupWidth;
    }

    public void setMaxPopupWidth(final int maxPopupWidth) {
        this.maxPopupWidth = maxPopupWidth;
    }

    /**
     * Clamps the width to minimumWidth..maximumWidth; if minimum exceeds maximum, minimum wins.
     * Example: 1200 with the defaults gives 1000.
     */
    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        if (dim.width > maximumWidth) {
            dim.width = maximumWidth;
        }
        if (dim.width < minimumWidth) {
            dim.width = minimumWidth;
        }
        return dim;
    }

    /**
     * Gets the maximum size for this container.
     * delegated to getPreferredSize.
     */
    public Dimension getMaximumSize() {
        // Maximum and minimum equal the clamped preferred size, so layouts give the combo exactly
        // that width.
        return getPreferredSize();
    }

    /**
     * Gets the minimum size of this component.
     * delegated to getPreferredSize.
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    /**
     * The flag lets getSize report the real size while children are being laid out.
     */
    public void doLayout() {
        try {
            layingOut = true;
            super.doLayout();
        } finally {
            layingOut = false;
        }
    }

    public String getSelectedText() {
        return getSelectedText(this);
    }

    /**
     * For an editable combo, the editor's text is used when it is a String. Otherwise the selected
     * item's toString is used, or null when nothing is selected.
     */
    public static String getSelectedText(JComboBox combo) {
        if (combo.isEditable()) {
            Object editorComponent = combo.getEditor().getItem();
            if (editorComponent instanceof String) {
                return (String) editorComponent;
            }
        }
        Object obj = combo.getSelectedItem();
        if (obj != null) {
            return obj.toString();
        }
        return null;
    }

    /**
     * Outside layout, reports the unclamped preferred height and a width of max(actual, preferred)
     * capped at maxPopupWidth, so a popup sized from it can be wider than the combo. Example:
     * actual 120, preferred 300 gives 300.
     */
    public Dimension getSize() {
        Dimension size = super.getSize();
        if (layingOut) {
            return size;
        } else {
            Dimension preferredSize = super.getPreferredSize();
            preferredSize.width = Math.min(Math.max(size.width, preferredSize.width), maxPopupWidth);
            return preferredSize;
        }
    }

    /**
     * Create GlazedLists powered autocomplete to it.
     *
     * @param allItems item list
     */
    public void installAutoComplete(Object[] allItems) {
        // The previous support is removed first, so only one autocompletion is attached to the
        // combo.
        if (autoCompleteSupport != null) {
            autoCompleteSupport.uninstall();
            autoCompleteSupport = null;
        }

        autoCompleteSupport = AutoCompleteSupport.install(this, GlazedLists.eventListOf(allItems));
    }

    public void finishEditing() {
        if (isEditable()) {
            ComboBoxEditor editor = getEditor();
            editor.getEditorComponent();
        }
    }
}
