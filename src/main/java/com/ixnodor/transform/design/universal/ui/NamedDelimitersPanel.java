/*
 * Edits a list of name/delimiter pairs in a three-column table: a narrow unlabeled leading column,
 * then editable Name and Delimiter columns. setNamedDelimiters loads the entries into the panel's
 * display list; the add and delete actions, reachable from both the toolbar and the table's
 * context menu, change that list and re-set it. Cell edits go straight into the NamedDelimiter
 * elements through the model's setValueAt. getNamedDelimiters hands the current display list back
 * to the object given to setNamedDelimiters, so that call must come first.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.design.universal.NamedDelimiter;
import com.ixnodor.transform.design.universal.NamedDelimiters;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.table.AbstractDisplayListModel;
import com.ixnodor.transform.swing.table.AbstractDisplayListPanel;
import com.ixnodor.transform.swing.table.BaseTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class NamedDelimitersPanel extends AbstractDisplayListPanel {
    /**
     * Column 0 is the unlabeled, non-editable leading column, so NAME_COLUMN is also the lowest
     * editable index tested in isCellEditable.
     */
    public static final int NAME_COLUMN = 1;
    public static final int DELIMITER_COLUMN = 2;
    public static final int EMPTY_COLUMN = 0;

    /**
     * Null until setNamedDelimiters runs; getNamedDelimiters writes the edited list into this same
     * object.
     */
    private NamedDelimiters namedDelimiters;

    /**
     * The toolbar and both actions are field initializers, which Java runs before this body, so
     * they already exist here even though they are declared below.
     */
    public NamedDelimitersPanel() {
        initTable();
        displayListTable.addContextMenuAction(addEntryAction);
        displayListTable.addContextMenuAction(deleteEntriesAction);
        displayListTable.addContextMenuAction(null);
        displayListTable.showLines();

        actionToolBar.addToolBarAction(addEntryAction);
        actionToolBar.addToolBarAction(deleteEntriesAction);
        add(actionToolBar, BorderLayout.NORTH);
        // The margin and button margin are set again after initToolbar, so the later values (a
        // 1-pixel top and bottom button margin) are the ones left in effect.
        actionToolBar.setButtonMargin(new Insets(0, 0, 0, 0));
        actionToolBar.setMargin(new Insets(0, 0, 0, 0));
        actionToolBar.initToolbar();
        actionToolBar.setBorder(new EmptyBorder(0, 0, 0, 0));
        actionToolBar.setMargin(new Insets(0, 0, 0, 0));
        actionToolBar.setButtonMargin(new Insets(1, 0, 1, 0));
    }

    ActionToolBar actionToolBar = new ActionToolBar(SwingConstants.HORIZONTAL);

    ExtendedAction deleteEntriesAction = new ExtendedAction("Delete Selected Entries", "/images/removeitem.gif") {
        public void actionPerformed(ActionEvent e) {
            // Ends any in-progress cell edit first, so the editor does not write into a row whose
            // position is about to change.
            displayListTable.stopEditing();
            List selectedElements = getSelectedElements();
            List displayList = getDisplayList();
            displayList.removeAll(selectedElements);
            setDisplayList(displayList, null);
        }
    };

    ExtendedAction addEntryAction = new ExtendedAction("New Entry", "/images/additem.gif") {
        public void actionPerformed(ActionEvent e) {
            displayListTable.stopEditing();
            List displayList = getDisplayList();
            // New rows start with the name "Name" and an empty delimiter and are appended at the
            // end; with 3 existing rows the new one is index 3, which the last line selects.
            NamedDelimiter namedDelimiter = new NamedDelimiter("Name", "");
            displayList.add(namedDelimiter);
            setDisplayList(displayList, null);
            displayListTable.selectRow(displayList.size() - 1);
        }
    };

    public boolean save() {
        return true;
    }

    public boolean checkValid() throws IllegalStateException {
        return true;
    }

    protected AbstractDisplayListModel createModel() {
        return new NamedDelimiterListModel();
    }

    public class NamedDelimiterListModel extends AbstractDisplayListModel {
        String[] columnNames = {BaseTable.NO_COLUMN_NAME, "Name", "Delimiter"};

        protected int getDefaultColumn() {
            return NAME_COLUMN;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Columns 1 and 2 are editable and column 0 is not.
            if (columnIndex >= NAME_COLUMN)
                return true;
            return false;
        }

        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

        public Class getColumnClass(int columnIndex) {
            return String.class;
        }

        /**
         * Column 0, an unknown column index or an element that is not a NamedDelimiter all display
         * as an empty string.
         */
        public Object getValueAt(Object toDisplay, int columnIndex) {
            if (toDisplay instanceof NamedDelimiter) {
                NamedDelimiter task = (NamedDelimiter) toDisplay;
                switch (columnIndex) {
                    case EMPTY_COLUMN:
                        return "";
                    case NAME_COLUMN:
                        return task.getName();
                    case DELIMITER_COLUMN:
                        return task.getDelimiter();
                }
            }
            return "";
        }

        public void setValueAt(Object val, int rowIndex, int columnIndex) {
            // Casts without checking, so every element of the display list must be a
            // NamedDelimiter; edits to any other column are ignored.
            NamedDelimiter task = (NamedDelimiter) getElement(rowIndex);
            switch (columnIndex) {
                case NAME_COLUMN:
                    task.setName((String) val);
                    break;
                case DELIMITER_COLUMN:
                    task.setDelimiter((String) val);
                    break;
            }
        }
    }

    protected void initTable() {
        setPreferredSize(new Dimension(150, 300));
        displayListTable.setResizable(true, true);
        TableHelper.initTable(displayListTable, true);
        // Caps the leading column at the empty-column width and gives Delimiter a small preferred
        // width of 25, leaving most of the width to Name.
        displayListTable.getColumnModel().getColumn(0).setMaxWidth(BaseTable.EMPTY_COLUMN_WIDTH);
        displayListTable.getColumnModel().getColumn(2).setPreferredWidth(25);
    }

    public void setNamedDelimiters(NamedDelimiters namedDelimiters) {
        this.namedDelimiters = namedDelimiters;
        setDisplayList(namedDelimiters.getDelimitersCopy(), null);
    }

    public NamedDelimiters getNamedDelimiters() {
        // Throws a NullPointerException if setNamedDelimiters was never called, because
        // namedDelimiters is still null.
        List list = getDisplayList();
        namedDelimiters.setDelimiters(list);
        return namedDelimiters;
    }
}
