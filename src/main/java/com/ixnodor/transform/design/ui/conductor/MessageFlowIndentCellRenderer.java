/*
 * Chooses the tree-table icon for each row of a message flow data format by its field type.
 * Message flow fields and message flow sections get their own icons; other sections and fields
 * fall back to the icons inherited from IndentCellRenderer.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.conductor.MessageFlowDataField;
import com.ixnodor.transform.design.conductor.MessageFlowDataSection;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.IndentCellRenderer;
import com.ixnodor.transform.swing.ImageUtils;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class MessageFlowIndentCellRenderer extends IndentCellRenderer{

	/**
	 * Both icons are loaded each time a renderer is constructed, through ImageUtils resolving
	 * paths against this class.
	 */
	ImageIcon messageFieldIcon = getImage("/images/variable.gif");	
	ImageIcon messageVariableIcon = getImage("/images/messagevariable.gif");
	/**
	 * The type checks run in order, so the first matching branch wins.
	 */
	public Icon getItemIcon(DataField field, IDataFormatTableView dataFormatTableView) {
	        if (field instanceof MessageFlowDataField)
	            return messageFieldIcon;
			// Checked before the general DataFieldSection case so message flow sections get the
			// variable icon. That icon is returned whether the section is collapsed or expanded.
			if (field instanceof MessageFlowDataSection) {
	            if (dataFormatTableView.isCollapsedState(field))
	                return messageVariableIcon;
	            else
	                return messageVariableIcon;
	        } else if (field instanceof DataFieldSection) {
	            // Ordinary sections switch icon with their collapsed state in the table view.
	            if (dataFormatTableView.isCollapsedState(field))
	                return collapsedSectionIcon;
	            else
	                return sectionIcon;
	        } else if (field instanceof DataField) {
	            return fieldIcon;
	        }
	        // Any other field, including a null one, gets the plain field icon.
	        return fieldIcon;
	    }
	  
    /**
     * Return the image from specified path.
     * @param imagePath image file path.
     */
    public static ImageIcon getImage(String imagePath) {
        return ImageUtils.getImage(imagePath, MessageFlowIndentCellRenderer.class);
    }

	
	}
