/*
 * Contract for a data-format view: report its selected field, expose its name-column renderer, and
 * take context-menu actions one at a time or grouped under a named popup with an icon and help id.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.ui.table.IndentCellRenderer;

import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;

public interface DataFormatView  {

    DataField getSelectedField();
    IndentCellRenderer getNameColumnRenderer();

    void addContextMenuAction(Action action);

    void addContextPopupMenuActions(String popupName, Icon popupIcon,List actions, String helpID);

}
