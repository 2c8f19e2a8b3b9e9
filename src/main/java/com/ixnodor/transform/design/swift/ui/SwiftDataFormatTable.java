/*
 * Data format table for SWIFT formats that swaps the base table's collapse menus for its own
 * context-menu entries. Each entry collapses or expands the view's items of one SWIFT field kind,
 * or uses a null kind for "All", and then repopulates the table so the change shows.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftQualifierField;
import com.ixnodor.transform.design.swift.SwiftSequence;
import com.ixnodor.transform.design.ui.table.DataFormatTable;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;

import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class SwiftDataFormatTable extends DataFormatTable {

    public SwiftDataFormatTable(int NAME_COLUMN) {
        super(NAME_COLUMN);
        // The inherited collapse menus are turned off, since addExpandMenu supplies SWIFT-specific
        // ones instead.
        enableCollapseMenus(false);
    }

    public void addExpandMenu(JPopupMenu menu, DataField fld) {
        // The view must be a SwiftDataFormatTableView, or this cast throws when the popup menu is
        // built.
        final SwiftDataFormatTableView dataFormatTableView = (SwiftDataFormatTableView) getDataFormatTableView();
        
        JMenu collapseMenu = new JMenu("Collapse");
        collapseMenu.setIcon(ImageUtils.getImage("/images/collapsetree.gif", DataFormatTable.class));
        JMenu expandMenu = new JMenu("Expand");
        expandMenu.setIcon(ImageUtils.getImage("/images/expandtree.gif", DataFormatTable.class));
        // One action class covers both submenus. The collapse flag chooses the direction, and cls
        // names the field class that the view's collapse method is given.
        class CollapseAction extends ExtendedAction {
            DataFieldSection sec;
            Class cls;
            boolean collapse;
            CollapseAction(String name, DataFieldSection sec, Class cls, boolean collapse) {
                super(name, null, '\0');
                setHelpId("Expanding/Collapsing SWIFT Fields");
                this.sec = sec;
                this.cls = cls;
                this.collapse = collapse;
            }
            public void actionPerformed(ActionEvent e) {
                dataFormatTableView.collapse(sec, cls, collapse);
                // The field list is rebuilt after each collapse or expand so the table reflects
                // the view's new state.
                populateFields();
            }
        }
        // Every item passes a null section. The "All" items also pass a null class, while the
        // others pass the sequence, field or qualifier class.
        collapseMenu.add(new CollapseAction("All", null, null, true).createMenuItem());
        collapseMenu.add(new CollapseAction("Sequences", null, SwiftSequence.class, true).createMenuItem());
        collapseMenu.add(new CollapseAction("Fields", null, SwiftField.class, true).createMenuItem());
        collapseMenu.add(new CollapseAction("Qualifiers", null, SwiftQualifierField.class, true).createMenuItem());
        
        expandMenu.add(new CollapseAction("All", null, null, false).createMenuItem());
        expandMenu.add(new CollapseAction("Sequences", null, SwiftSequence.class, false).createMenuItem());
        expandMenu.add(new CollapseAction("Fields", null, SwiftField.class, false).createMenuItem());
        expandMenu.add(new CollapseAction("Qualifiers", null, SwiftQualifierField.class, false).createMenuItem());
        
        menu.add(collapseMenu);
        menu.add(expandMenu);
    }


}
