/*
 * Chooses row icons for a message-variable table: nested sections get the message-variable icon,
 * top-level fields get the variable icon, and deeper fields are passed to a plain
 * IndentCellRenderer. Icons are loaded once per renderer instance.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.NestedDataSection;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.IndentCellRenderer;
import com.ixnodor.transform.swing.ImageUtils;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * <p/>
 * Specific implementation to show variable icons for Message variables
 */
public class MesageVariablesIndentCellRenderer extends IndentCellRenderer {

    /**
     * Loaded through ImageUtils relative to this class, once when the renderer is created.
     */
    ImageIcon messageFieldIcon = getImage("/images/variable.gif");
    ImageIcon messageVariableIcon = getImage("/images/messagevariable.gif");

    /**
     * Separate plain renderer that handles icons for fields nested inside a section.
     */
    IndentCellRenderer defaultRenderer = new IndentCellRenderer();


    public MesageVariablesIndentCellRenderer() {
        super();
    }

    public Icon getItemIcon(DataField fld, IDataFormatTableView dataFormatTableView) {

        if (fld instanceof NestedDataSection) {
            if (dataFormatTableView.isCollapsedState(fld)) {
                return messageVariableIcon;
            } else {
                return messageVariableIcon;
            }

        } else {
            // A field with no parent section sits at the top level and gets the variable icon.
            if (fld.getParentSection() == null) {
                return messageFieldIcon;
            } else {

                // The nested field's icon comes from the plain renderer instead of this subclass.
                IndentCellRenderer renderer = getDefaultRenderer(fld);
                return renderer.getItemIcon(fld, dataFormatTableView);
            }
        }

    }

    /**
     * Ignores the field and always returns the same shared renderer.
     */
    private IndentCellRenderer getDefaultRenderer(DataField fld) {
        return this.defaultRenderer;

    }

    /**
     * Resources are looked up relative to this class.
     */
    public static ImageIcon getImage(String name) {
        return ImageUtils.getImage(name, MesageVariablesIndentCellRenderer.class);
    }
}
