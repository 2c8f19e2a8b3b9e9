/*
 * Adds header-driven column management to a JTable. After enableColumnsSupport, a double click
 * near a header edge fits a column's width, and a right click opens a popup with size-to-fit,
 * row-height fitting and show/hide check boxes. Hiding takes the TableColumn out of the column
 * model and keeps it in hiddenColumns. Showing adds it back and moves it after the visible column
 * with the nearest lower model index. removedColumns works the same way, but removed columns are
 * left off the popup. Columns are identified by model index and converted to view indexes where
 * needed.
 */
package com.ixnodor.transform.swing.table;

import com.ixnodor.transform.swing.ExtendedAction;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableColumnSupport {

    JTable table;
    /**
     * TableColumn objects taken out of the column model that still appear in the popup and can be
     * toggled back. They are found by model index with a linear search.
     */
    List hiddenColumns = new ArrayList();
    /**
     * Columns taken out of the column model and also left off the popup; only addColumn brings
     * them back.
     */
    List removedColumns = new ArrayList();

    /** Creates a new instance of TableColumnSupport */
    public TableColumnSupport(JTable table) {
        this.table = table;
    }

    /**
     * Each call adds another header listener.
     */
    public void enableColumnsSupport() {
        final JTableHeader tableHeader = table.getTableHeader();
        tableHeader.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent me) {
                Point pt = me.getPoint();
                // View index of the clicked header, or -1 when the click is beyond the last
                // column.
                int sortViewColumn = tableHeader.columnAtPoint(me.getPoint());
                if (sortViewColumn != -1) {
                    Rectangle headerRect = tableHeader.getHeaderRect(sortViewColumn);
                    // Shrinking by 4 pixels on each side makes clicks within 4 pixels of an edge
                    // count as boundary clicks. For example, a header at x=100 with width 80
                    // leaves an inner rectangle from x 104 to 175, so a click at x=102 is on the
                    // left boundary.
                    headerRect.grow(-4, 0);
                    if (!SwingUtilities.isRightMouseButton(me)) {
                        if (!headerRect.contains(pt)) {
                            // on the column boundary, a double click resizes the column to fit

                            if (me.getClickCount() == 2) {

                                int resizeColumn = sortViewColumn;
                                // Left of the inner rectangle is the shared edge with the previous
                                // column, so that column is fitted. For view column 0 this yields
                                // -1, which is passed on as is.
                                if (pt.x < headerRect.x) {
                                    resizeColumn = sortViewColumn - 1;
                                } else {
                                    resizeColumn = sortViewColumn;
                                }
                                resizeColumnToFit(resizeColumn);
                            }
                        }
                    } else {
                        // A right click anywhere on a header opens the menu; other clicks inside
                        // the inner rectangle do nothing.
                        displayColumnSelectionMenu(sortViewColumn, me.getPoint());
                    }
                }
            }
        });
    }

    void resizeRowsToFit() {
    }

    void resizeRowsToFit(int viewColumn) {
        TableSupport.resizeRowContentInColumnToFit(this.table, viewColumn);
    }

    void resizeColumnToFit(int viewColumn) {
        TableSupport.resizeColumnContentToFit(this.table, viewColumn);
    }

    /**
     * The menu is rebuilt on each right click. Its actions store model indexes, so they still
     * reach the right column if columns move before an item is chosen.
     */
    private void displayColumnSelectionMenu(int currentViewColumn, Point pt) {
        int currentModelColumn = table.convertColumnIndexToModel(currentViewColumn);
        final JPopupMenu columnsMenu = new JPopupMenu();

        String currentColumnName = table.getModel().getColumnName(currentModelColumn);
        int columnCount = table.getModel().getColumnCount();

        columnsMenu.add(new SizeToFitAction(currentModelColumn).createMenuItem());
        JMenu rowMenu = new JMenu("Row Height");
        columnsMenu.add(rowMenu);
        rowMenu.add(new SizeRowsToFitAction(currentModelColumn).createMenuItem());
        rowMenu.add(new SizeRowsInColumnToFitAction(currentModelColumn).createMenuItem());


        // Columns with blank names get neither a hide entry nor a check box, so the menu cannot
        // hide them.
        if (!currentColumnName.trim().equals("")) {
            columnsMenu.addSeparator();
            JMenuItem menuItem =
                    createMenuItem(new ShowHideColumnAction("Hide '" + currentColumnName + "'",
                            currentModelColumn, false));

            columnsMenu.add(menuItem);
            // The second separator is added only when more columns may follow in the check-box
            // list.
            if (columnCount > 1) {
                columnsMenu.addSeparator();
            }
        }

        for (int i = 0; i < columnCount; i++) {
            String columnName = table.getModel().getColumnName(i);
            if (!columnName.trim().equals("") && (!isColumnRemoved(i))) {
                // The cast requires ExtendedAction.createMenuItem to return a JCheckBoxMenuItem
                // for an action built with setChecked.
                JCheckBoxMenuItem checkBoxMenuItem =
                        (JCheckBoxMenuItem) createMenuItem(new ShowHideColumnAction(columnName, i, false));

                columnsMenu.add(checkBoxMenuItem);
                // The selected state comes from hiddenColumns and overrides the false passed to
                // the action.
                if (isColumnHidden(i)) {
                    checkBoxMenuItem.setSelected(false);
                } else {
                    checkBoxMenuItem.setSelected(true);
                }
            }
        }
        columnsMenu.show(table.getTableHeader(), pt.x, pt.y);
    }



    class SizeToFitAction extends ExtendedAction {

        int currentModelColumn;

        SizeToFitAction(int currentModelColumn) {
            super("Size column to fit", null);
            this.currentModelColumn = currentModelColumn;
        }

        public void actionPerformed(ActionEvent e) {
            // Converts at action time; this gives -1 if the column was hidden in the meantime.
            int currentViewColumn = table.convertColumnIndexToView(currentModelColumn);
            resizeColumnToFit(currentViewColumn);
        }
    }

    class SizeRowsInColumnToFitAction extends ExtendedAction {

        int currentModelColumn;

        SizeRowsInColumnToFitAction(int currentModelColumn) {
            super("Auto Fit cells in column", null);
            setHelpId("Tables");
            this.currentModelColumn = currentModelColumn;
        }

        public void actionPerformed(ActionEvent e) {
            int currentViewColumn = table.convertColumnIndexToView(currentModelColumn);
            TableSupport.resizeRowContentInColumnToFit(table, currentViewColumn);
        }
    }

    class SizeRowsToFitAction extends ExtendedAction {

        int currentModelColumn;

        SizeRowsToFitAction(int currentModelColumn) {
            super("Auto Fit", null);
            setHelpId("Tables");
            this.currentModelColumn = currentModelColumn;
        }

        public void actionPerformed(ActionEvent e) {
            TableSupport.resizeRowContentToFit(table);
        }
    }

    /**
     * Toggles by checking hiddenColumns when chosen, so the same action class both hides and
     * shows. menuIndex holds a model column index.
     */
    class ShowHideColumnAction extends ExtendedAction {

        int menuIndex = 0;

        ShowHideColumnAction(String name, int menuIndex, boolean checked) {
            super(name, null);
            setChecked(new Boolean(checked));
            this.menuIndex = menuIndex;
        }

        public void actionPerformed(ActionEvent e) {
            if (isColumnHidden(menuIndex)) {
                showColumn(menuIndex);
            } else {
                hideColumn(menuIndex);
            }
        }
    }

    private JCheckBoxMenuItem createCheckBoxMenuItem(Action act, String name) {
        JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(name);
        menuItem.addActionListener(act);
        return menuItem;
    }

    private JMenuItem createMenuItem(Action act) {
        JMenuItem menuItem = ExtendedAction.createMenuItem(act, null);
        return menuItem;
    }

    /**
     * True exactly when a TableColumn with this model index is in hiddenColumns.
     */
    public boolean isColumnHidden(int modelColumn) {
        TableColumn column = getHiddenColumn(modelColumn);
        if (column == null) {
            return false;
        }
        return true;
    }

    private TableColumn getHiddenColumn(int modelColumn) {
        for (int i = 0; i < hiddenColumns.size(); i++) {
            TableColumn tableColumn = (TableColumn) hiddenColumns.get(i);
            if (tableColumn.getModelIndex() == modelColumn) {
                return tableColumn;
            }
        }
        return null;
    }

    /**
     * Callers check isColumnHidden first, because a column that is not hidden would come back null
     * here. addColumn appends at the right end of the view, positionColumn then moves it, and the
     * list entry is dropped last.
     */
    private void showColumn0(int modelColumn) {
        TableColumn column = getHiddenColumn(modelColumn);
        TableColumnModel model = table.getColumnModel();
        model.addColumn(column);
        positionColumn(column);

        hiddenColumns.remove(column);

    }

    /**
     * Finds the largest visible model index below this column's and moves the column just after
     * it, or to view 0 if there is none. For example, with view order 0, 2, 4 and column 3
     * re-added at view 3, the nearest index is 2 at view 1, so 3 moves to view 2, giving 0, 2, 3,
     * 4.
     */
    private void positionColumn(TableColumn posCol) {
        int modelIndex = posCol.getModelIndex();
        int viewIndex = table.convertColumnIndexToView(modelIndex);
        TableColumnModel colModel = table.getColumnModel();

        int nearestModelIndex = -1;
        for (int i = 0; i < colModel.getColumnCount(); i++) {
            int mIndex = colModel.getColumn(i).getModelIndex();
            if (mIndex < modelIndex) {
                nearestModelIndex = Math.max(nearestModelIndex, mIndex);
            }
        }
        int nearestViewIndex = 0;
        if (nearestModelIndex != -1) {
            nearestViewIndex = table.convertColumnIndexToView(nearestModelIndex) + 1;
        }

        if (nearestViewIndex < colModel.getColumnCount()) {
            table.moveColumn(viewIndex, nearestViewIndex);
        }

    }

    /**
     * Does nothing for a column not in the view, such as one already removed.
     */
    private void hideColumn0(int modelColumn) {
        int viewColumn = table.convertColumnIndexToView(modelColumn);
        if (viewColumn != -1) {
            TableColumnModel model = table.getColumnModel();
            TableColumn tableColumn = model.getColumn(viewColumn);
            model.removeColumn(tableColumn);
            hiddenColumns.add(tableColumn);
        }
    }

    public void hideColumn(int modelColumn) {
        // The guard keeps a column from being listed twice in hiddenColumns.
        if (!isColumnHidden(modelColumn)) {
            hideColumn0(modelColumn);
        }
    }

    public void showColumn(int modelColumn) {
        if (isColumnHidden(modelColumn)) {
            showColumn0(modelColumn);
        }
    }

    boolean isColumnRemoved(int modelColumn) {
        TableColumn column = getRemovedColumn(modelColumn);
        if (column == null) {
            return false;
        }
        return true;
    }

    private TableColumn getRemovedColumn(int modelColumn) {
        for (int i = 0; i < removedColumns.size(); i++) {
            TableColumn tableColumn = (TableColumn) removedColumns.get(i);
            if (tableColumn.getModelIndex() == modelColumn) {
                return tableColumn;
            }
        }
        return null;
    }

    /**
     * Mirrors showColumn0 for removed columns; callers check isColumnRemoved first.
     */
    private void addColumn0(int modelColumn) {
        TableColumn column = getRemovedColumn(modelColumn);
        TableColumnModel model = table.getColumnModel();
        model.addColumn(column);
        positionColumn(column);
        removedColumns.remove(column);
    }

    /**
     * A visible column is removed directly. A hidden one is first shown, which drops it from
     * hiddenColumns, then removed, so it ends up only in removedColumns.
     */
    private void removeColumn0(int modelColumn) {
        int viewColumn = table.convertColumnIndexToView(modelColumn);
        if (viewColumn != -1) {
            removeViewColumn(viewColumn);
        } else if (isColumnHidden(modelColumn)) {
            showColumn(modelColumn);
            viewColumn = table.convertColumnIndexToView(modelColumn);
            if (viewColumn != -1) {
                removeViewColumn(viewColumn);
            }
        }
    }

    private void removeViewColumn(int viewColumn) {
        TableColumnModel model = table.getColumnModel();
        TableColumn tableColumn = model.getColumn(viewColumn);
        model.removeColumn(tableColumn);
        removedColumns.add(tableColumn);
    }

    public void removeColumn(int modelColumn) {
        // The guard keeps a column from being listed twice in removedColumns.
        if (!isColumnRemoved(modelColumn)) {
            removeColumn0(modelColumn);
        }
    }

    public void addColumn(int modelColumn) {
        if (isColumnRemoved(modelColumn)) {
            addColumn0(modelColumn);
        }
    }
}
