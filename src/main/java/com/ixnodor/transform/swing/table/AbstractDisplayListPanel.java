/*
 * Swing panel that shows an AbstractDisplayListModel in a DisplayListTable inside a scroll pane,
 * adding selection, hyperlinks, grouping, filtering and column-header sorting. Subclasses supply
 * the model through createModel and may supply the table through createTable; both run during
 * construction. Grouping and filter calls pass straight to the model. Sorting goes through
 * SortColumnSupport, whose listener calls doSort to reorder the model's current view. Row numbers
 * from the table are used directly as indexes into the model's view list.
 */
package com.ixnodor.transform.swing.table;

import com.ixnodor.transform.swing.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public abstract class AbstractDisplayListPanel extends JPanel {

    /**
     * Created during field initialization, before any subclass field initializer or constructor
     * runs, so an override of createTable must not read subclass fields. It must also come before
     * sortColumnSupport, which is built from it.
     */
    protected DisplayListTable displayListTable = createTable();
    protected HyperLinkCellRenderer hyperLinkTableCellRenderer;
    AbstractDisplayListModel displayListTableModel;
    SortColumnSupport sortColumnSupport = new SortColumnSupport(displayListTable);

    /**
     * init runs first so the model is installed on the table before the renderer and the settings
     * below.
     */
    public AbstractDisplayListPanel() {
        init();
        hyperLinkTableCellRenderer = createHyperLinkRenderer();
        displayListTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        displayListTable.enableContextMenuSupport();
    }

    void init() {

        setLayout(new BorderLayout());

        // Also reached from the constructor, so createModel overrides run before subclass fields
        // are initialized.
        displayListTableModel = createModel();
        displayListTable.setModel(displayListTableModel);

        TableSupport.initTable(displayListTable, true);

        Color evenBack = displayListTable.getBackground();
        double FACTOR = 0.98;
        SwingUtils.darker(evenBack, FACTOR);

        JScrollPane scrollPane = displayListTable.getScrollPane();
        add(scrollPane, BorderLayout.CENTER);

        displayListTable.enableColumnsSupport();

        //sort support
        sortColumnSupport.enableSortSupport(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doSort();
            }
        });
    }

    public void onVisible(boolean visible) {
        //base: do nothing
    }

    protected DisplayListTable createTable() {
        return new DisplayListTable();
    }

    public SortInfo getSortInfo() {
        return sortColumnSupport.getSortInfo();
    }

    /**
     * column is an index into the table's column model. Each call adds one more listener to the
     * single shared renderer; the listener maps the clicked row to its model element and skips row
     * -1.
     */
    protected HyperLinkCellRenderer enableHyperLink(int column) {
        hyperLinkTableCellRenderer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                HyperLinkCellRenderer.HyperLinkActionEvent hyperLinkActionEvent = (HyperLinkCellRenderer.HyperLinkActionEvent) ae;
                int row = hyperLinkActionEvent.getRow();
                if (row != -1) {
                    Object selectedElement = displayListTableModel.getElement(row);
                    hyperLinkActionEvent.getActionCommand();
                    onHyperLinkClicked(selectedElement, hyperLinkActionEvent.getColumn());
                }
            }
        });
        displayListTable.getColumnModel().getColumn(column).setCellRenderer(hyperLinkTableCellRenderer);
        return hyperLinkTableCellRenderer;
    }


    protected HyperLinkCellRenderer createHyperLinkRenderer() {
        return new HyperLinkCellRenderer(displayListTable);
    }

    protected void onHyperLinkClicked(Object elm, int column) {
    }

    public void setCollapseExpandAll(boolean collapse) {
        displayListTableModel.collapseExpandAll(collapse);
    }

    public void setGroupBy(int modelColumn) {
        displayListTableModel.setGroupBy(modelColumn);
    }

    public int getGroupBy() {
        return displayListTableModel.getGroupBy();
    }

    /**
     * Allows only elements to be displayed that the filter accepts
     * @param rowFilter
     */
    public void setFilter(RowFilter rowFilter) {
        displayListTableModel.setFilter(rowFilter);
    }

    public List getDisplayViewList() {
        return displayListTableModel.getDisplayViewList();
    }

    protected abstract AbstractDisplayListModel createModel();

    protected AbstractDisplayListModel getModel() {
        return displayListTableModel;
    }

    protected abstract void initTable();

    //when the underlying data list changes, call this method
    public void displayListChanged() {
        // Re-sets the same list so the filter and grouping are applied again; this also clears
        // every group's expanded state.
        displayListTableModel.setDisplayList(displayListTableModel.getDisplayList());
    }

    /**
     * Sort settings come from the argument, else the current ones, else the model's default column
     * ascending. Only settings given as the argument sort the new list; without them the rows keep
     * the list's order, which callers that index the list by table row rely on.
     */
    public void setDisplayList(List displayList, SortInfo sortInfo) {
        boolean sortGiven = sortInfo != null;
        if (sortInfo == null) {
            sortInfo = sortColumnSupport.getSortInfo();
            if (sortInfo == null) {
                int defaultColumn = displayListTableModel.getDefaultColumn();
                sortInfo = new SortInfo(defaultColumn, true);
            }
        }

        sortColumnSupport.setSortInfo(sortInfo);
        // The list is installed before sorting because setDisplayList rebuilds the view in source
        // order, which would undo a sort done earlier.
        displayListTableModel.setDisplayList(displayList);
        if (sortGiven) {
            doSort();
        }
    }

    /**
     * Selected table rows map straight to view elements, so when the view is grouped the result
     * can include GroupEntry header objects.
     */
    public List getSelectedElements() {
        List selectedElements = new ArrayList();
        int[] rows = displayListTable.getSelectedRows();
        if (rows.length > 0) {
            for (int i = 0; i < rows.length; i++) {
                selectedElements.add(getTableRowElement(rows[i]));
            }
        }
        return selectedElements;
    }

    public Object getSelectedElement() {
        int selectedRow = displayListTable.getSelectedRow();
        if (selectedRow != -1) {
            return getTableRowElement(selectedRow);
        }
        return null;
    }

    /**
     * Matches by identity, so an equal but different object is not found; when absent, returns
     * false and leaves the selection as it is.
     */
    public boolean setSelectedElement(Object obj) {
        int index = findIndex(obj);
        if (index != -1) {
            displayListTable.selectRow(index);
            return true;
        }
        return false;
    }

    private int findIndex(Object obj) {
        List displayList = getDisplayViewList();
        for (int i = 0; i < displayList.size(); i++) {
            Object o = displayList.get(i);
            if (o == obj) { //identity match
                return i;
            }
        }
        return -1;
    }


    public List getDisplayList() {
        return displayListTableModel.getDisplayList();
    }

    public Object getTableRowElement(int row) {
        return displayListTableModel.getElement(row);
    }

    /**
     * Throws NullPointerException if no sort info has been set; setDisplayList always stores one.
     */
    protected void doSort() {
        SortInfo sortInfo = sortColumnSupport.getSortInfo();
        int modelColumn = sortInfo.getSortColumn();
        displayListTableModel.sort(modelColumn, sortInfo.isAscending());
    }

    public void hideColumn(int modelColumn) {
        displayListTable.hideColumn(modelColumn);
    }

    public void setTitle(String title) {
        displayListTable.setTitle(title);
    }

    public String getTitle() {
        return displayListTable.getTitle();
    }

    public JTable getDisplayListTable() {
        return displayListTable;
    }
}
