/*
 * Default table renderer aligned to the top of the cell, whose background fixFocusSelection resets
 * after the standard setup; AbstractComponentCellRenderer calls the same static method.
 */
package com.ixnodor.transform.swing.table;

import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.util.ExecUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class BaseTableCellRenderer extends DefaultTableCellRenderer {

    public static final Color BACKGROUND_SELECTION_NOFOCUS  = new Color(232, 232, 232);

    public BaseTableCellRenderer() {
        super();

        setVerticalAlignment(SwingConstants.TOP);
    }

    public Component getTableCellRendererComponent(
                        JTable table,
                        Object value,
                        boolean isSelected,
                        boolean hasFocus,
                        int row,
                        int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        fixFocusSelection(table, this, isSelected);
        return this;
    }


    /**
     * Both flags are read once, when the class loads, so a later look-and-feel change is not seen
     * here.
     */
    static boolean windows = ExecUtil.isWindows();
    static boolean windowsLookAndFeel = UIManager.getLookAndFeel().getName().toLowerCase().contains("windows");
    
	/**
	 * Changes only selected cells in a table without focus, giving them the selection color,
	 * turned gray-scale under the Windows look and feel.
	 */
	public static void fixFocusSelection2(JTable table, Component renderer, boolean isSelected) {
		boolean hasFocus = table.hasFocus() || table.isEditing();
		if (isSelected) {
			Color clr = table.getSelectionBackground();

			// on Windows with the Windows look and feel, use a gray scale selection color
			if (windows && windowsLookAndFeel) {
				clr = SwingUtils.grayScale(clr);
			}

			if (!hasFocus) {
				renderer.setBackground(clr);
			}
		}
	}


	/**
	 * Unselected cells always get the table background, overriding any earlier color. Selected
	 * cells get the selection color, except that under the Windows look and feel on Windows, a
	 * table that neither has focus nor is editing uses the fixed light gray
	 * BACKGROUND_SELECTION_NOFOCUS.
	 */
	public static void fixFocusSelection(JTable table, Component renderer, boolean isSelected) {
		boolean hasFocus = table.hasFocus() || table.isEditing();
		if (!isSelected) {
			renderer.setBackground(table.getBackground());
		} else {
			if (!hasFocus) {
				Color clr = table.getSelectionBackground();

				// on Windows with the Windows look and feel, use a fixed color for unfocused selection
				if (windows && windowsLookAndFeel) { 
					clr = BACKGROUND_SELECTION_NOFOCUS;
				}
	            renderer.setBackground(clr);
			} else {
	            renderer.setBackground(table.getSelectionBackground());
			}
		}
	}

}
