/*
 * Edits the ordered list of named, typed data entries on an AbstractPort through a three-column
 * table and a toolbar with add, remove, up and down buttons. setFlowElementPort copies the port's
 * entries into a working list inside PortDataTableModel. Every edit, add, remove or move changes
 * only that copy and marks it modified. updateFlowElementPort first commits any cell being edited,
 * then writes the copy back to the port by name, order and count. setFlowElementPort must be
 * called before the no-argument update, because the model has no port until then.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.AbstractPort;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;

public class PortDataPanel extends FlowElementPanel{
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor;");
    /**
     * Column indices into the model's columnNames; the first column has no title, is never
     * editable and always shows an empty string.
     */
    final int DUMMY_COLUMN = 0;
    final int NAME_COLUMN = 1;
    final int TYPE_COLUMN = 2;
    JScrollPane jScrollPane1 = new JScrollPane();
    JTable jPortDataTable;
    PortDataTableModel model;
    JToolBar jToolbarPanel = new JToolBar();
    JButton upButton = new JButton();
    JButton downButton = new JButton();
    JButton addButton = new JButton();
    JButton removeButton = new JButton();
    String panelName;

    public PortDataPanel(String panelName) {
        try {
            this.panelName = panelName;
            model = new PortDataTableModel();
            jPortDataTable = new BaseTable(model);
            jPortDataTable.setRowSelectionAllowed(true);
            jPortDataTable.setColumnSelectionAllowed(false);
            // Adds two pixels to the table's default row height, so 16 becomes 18.
            jPortDataTable.setRowHeight(jPortDataTable.getRowHeight() + 2);
            init();

            jPortDataTable.getColumnModel().getColumn(DUMMY_COLUMN).setMaxWidth(20);
            jPortDataTable.getColumnModel().getColumn(NAME_COLUMN).setPreferredWidth(100);
            jPortDataTable.getColumnModel().getColumn(TYPE_COLUMN).setPreferredWidth(225);
            TableHelper.initTable(jPortDataTable, true);
        } catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }


    void init() throws Exception {
        // With auto-resize off the preferred column widths set in the constructor are kept as
        // given, and the scroll pane scrolls horizontally when they exceed its width.
        jPortDataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        setLayout(new BorderLayout(2, 2));
        add(jScrollPane1, BorderLayout.CENTER);
        add(jToolbarPanel, BorderLayout.NORTH);
        addButtons();

        // Makes the table the scroll pane's view.
        jScrollPane1.getViewport().add(jPortDataTable, null);
        initAddItemSupport();
        setBorder(new EmptyBorder(10, 10, 10, 10));
    }

    void initAddItemSupport() {
        // Routes TableHelper's add-item trigger to the same handler as the add button.
        TableHelper.enableAddItemSupport(jPortDataTable, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onAddItem();
            }
        });
    }

    public String getPanelName() {
        return panelName;
    }

    public void setFlowElementPort(AbstractPort port) {
        model.setFlowElementPort(port);
    }

    public void updateFlowElementPort() {
        // Commits a half-typed cell through setValueAt first; otherwise the value being edited
        // would not reach the working list or set the modified flag before the write-back.
        if (jPortDataTable.isEditing()) {
            jPortDataTable.getCellEditor().stopCellEditing();
        }
        model.updateFlowElementPort();
    }

    public void updateFlowElementPort(AbstractPort port) {
        if (jPortDataTable.isEditing()) {
            jPortDataTable.getCellEditor().stopCellEditing();
        }
        model.updateFlowElementPort(port);
    }

    public void setFlowElement(FlowElement elm) {
        //not used
    }

    public boolean updateFlowElement() {
        // Always reports success; the write-back is skipped inside the model when nothing was
        // changed.
        updateFlowElementPort();
        return true;
    }

    void addButtons() {
        jToolbarPanel.setBackground(getBackground());
        upButton.setAction(new AbstractAction("", getImage("/images/up.gif")) {
            public void actionPerformed(ActionEvent e) {
                onUpSelectedItem();
            }
        });
        upButton.setToolTipText("Move Selection Up");
        downButton.setAction(new AbstractAction("", getImage("/images/down.gif")) {
            public void actionPerformed(ActionEvent e) {
                onDownSelectedItem();
            }
        });
        downButton.setToolTipText("Move Selection Down");
        addButton.setAction(new AbstractAction("", getImage("/images/add.gif")) {
            public void actionPerformed(ActionEvent e) {
                onAddItem();
            }
        });
        addButton.setToolTipText("Add New Field");
        removeButton.setAction(new AbstractAction("", getImage("/images/remove.gif")) {
            public void actionPerformed(ActionEvent e) {
                onRemoveSelectedItem();
            }
        });
        removeButton.setToolTipText("Remove Selected Fields");
        jToolbarPanel.add(addButton);
        jToolbarPanel.add(removeButton);
        jToolbarPanel.add(upButton);
        jToolbarPanel.add(downButton);
        jToolbarPanel.setFloatable(false);
    }

    private ImageIcon getImage(String name) {
        // Absolute resource paths resolve from the classpath root; a missing image yields null and
        // the button shows no icon.
        URL curUrl = com.ixnodor.transform.design.ui.conductor.DecisionElementPanel.class.getResource(name);
        if (curUrl != null) {
            ImageIcon icon = new ImageIcon(curUrl);
            return icon;
        }
        return null;
    }

    void stopEditing() {
        if (jPortDataTable.isEditing()) {
            jPortDataTable.getCellEditor().stopCellEditing();
        }
    }

    void onUpSelectedItem() {
        stopEditing();
        int rows[] = jPortDataTable.getSelectedRows();

        if (model.moveRows(rows, true)) {
            for (int i = 0; i < rows.length; i++) {
                jPortDataTable.addRowSelectionInterval(rows[i] - 1, rows[i] - 1);
            }

            if (rows.length > 0) {
                TableHelper.makeVisible(jPortDataTable, rows[rows.length - 1]);
            }
        }
    }

    void onDownSelectedItem() {
        stopEditing();
        int rows[] = jPortDataTable.getSelectedRows();
        // Same as moving up but shifted one index lower; selected rows 1 and 2 become 2 and 3.
        if (model.moveRows(rows, false)) {
            for (int i = 0; i < rows.length; i++) {
                jPortDataTable.addRowSelectionInterval(rows[i] + 1, rows[i] + 1);
            }

            if (rows.length > 0) {
                TableHelper.makeVisible(jPortDataTable, rows[0]);
            }
        }
    }

    void onAddItem() {
        stopEditing();
        int row = model.addNewRow();
        TableHelper.makeVisible(jPortDataTable, row);
        jPortDataTable.getSelectionModel().setSelectionInterval(row, row);
        // Setting the column anchor to the name column makes keyboard navigation continue from the
        // cell about to be edited.
        ListSelectionModel csm = jPortDataTable.getColumnModel().getSelectionModel();
        csm.setAnchorSelectionIndex(NAME_COLUMN); //TODO should be dynamic
        jPortDataTable.requestFocus();
        // Starts editing the new row's name at once. The editor's text is selected so that typing
        // replaces the generated default name.
        jPortDataTable.editCellAt(row, NAME_COLUMN);
        Component cmp = jPortDataTable.getEditorComponent();
        if (cmp instanceof JTextComponent) {
            ((JTextComponent) cmp).selectAll();
            ((JTextComponent) cmp).requestFocus();
        }
    }

    void onRemoveSelectedItem() {
        stopEditing();
        int rows[] = jPortDataTable.getSelectedRows();
        // JTable returns selected rows in ascending order, which deleteRows relies on.
        model.deleteRows(rows);
    }

    class PortDataTableModel extends AbstractTableModel {
        /**
         * The port last given to setFlowElementPort; the no-argument update writes back to it.
         */
        AbstractPort port;
        /**
         * Working copy of the port's entries, one PortDataDef per table row in display order.
         */
        ArrayList portDataList = new ArrayList();
        /**
         * True after any cell edit or structural change. It is reset only when a port is loaded,
         * and while false the write-back does nothing.
         */
        boolean modified = false;

        String columnNames[] = {
                //TODO: localise ?
                BaseTable.NO_COLUMN_NAME, "Name", "Type"
        };

        class PortDataDef {
            String name;
            String type;
            /**
             * The port entry this row was copied from, or null for a row added in the table; the
             * write-back matches rows by name, not by this field.
             */
            AbstractPort.AbstractPortData portData;

            PortDataDef(AbstractPort.AbstractPortData pd) {
                this.name = pd.getName();
                this.type = pd.getType();
                this.portData = pd;
            }

            PortDataDef(String name, String type) {
                this.name = name;
                this.type = type;
                this.portData = null;
            }
        }

        /*
         * background : Set the flow element whose port is being edited. This will internally
        * create a list of PortData objects seperate from the actual ones in the port
        * itself. This allows the user to undo his changes and restore the state.
         *
         */

        void setFlowElementPort(AbstractPort port) {
            // The port must be non-null; its current list is copied, not held.
            this.port = port;
            portDataList.clear();
            List newPortDataList = port.getPortDataList();
            for (int i = 0; i < newPortDataList.size(); i++) {
                AbstractPort.AbstractPortData portData = (AbstractPort.AbstractPortData) newPortDataList.get(i);
                portDataList.add(new PortDataDef(portData));
            }
            modified = false;
        }

        /*
         * background : Copies the members in the portDataList into the actual
        * flowelement port. This method over writes any port data definitions
        * that existed previously.
         *
         */

        void updateFlowElementPort() {
            updateFlowElementPort(port);
        }

        void updateFlowElementPort(AbstractPort port) {
            // An untouched table leaves the port unchanged, including the order of its entries.
            if (!modified) {
                return;
            }
            // Each row is looked up in the port by its current name. A name the port lacks is
            // inserted at the row's index. A name it has gets the row's type and is swapped into
            // the row's index. For example, port [A,B] and table [B,C]: B is swapped to 0, giving
            // [B,A]. C is then inserted at 1, giving [B,C,A], and the trim below removes A.
            for (int i = 0; i < portDataList.size(); i++) {
                PortDataDef def = (PortDataDef) portDataList.get(i);
                AbstractPort.AbstractPortData toUpdate = port.getPortData(def.name);
                if (toUpdate == null) {
                    port.insertPortData(i, def.name, def.type);
                } else {
                    toUpdate.setName(def.name);
                    toUpdate.setType(def.type);
                    int index = port.getPortDataIndex(toUpdate);
                    if (index != i) {
                        port.swapPortData(index, i);
                    }
                }
            }

            //Now remove any extras remaining in the port.
            for (int i = port.getPortDataList().size() - 1; i >= portDataList.size(); i--) {
                port.removePortData(i);
            }
        }

        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (columnIndex != DUMMY_COLUMN) {
                return true;
            }
            return false;
        }

        public int getRowCount() {
            return portDataList.size();
        }

        public Class getColumnClass( int columnIndex) {
            return String.class;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            PortDataDef def = (PortDataDef) portDataList.get(rowIndex);
            if (columnIndex == NAME_COLUMN) {
                // Values from the cell editor are cast to String, matching getColumnClass; edits
                // to the first column are ignored.
                def.name = (String) aValue;
                modified = true;
            }
            if (columnIndex == TYPE_COLUMN) {
                def.type = (String) aValue;
                modified = true;
            }
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            PortDataDef def = (PortDataDef) portDataList.get(rowIndex);
            if (columnIndex == NAME_COLUMN) {
                return def.name;
            }
            if (columnIndex == TYPE_COLUMN) {
                return def.type;
            }
            return "";
        }

        /*
         * background : method overrode and additional support to modify the flag
        * to indicate that the user has modified something.
         *
         */

        public void fireTableDataChanged() {
            // Add, delete and move all end here, so any structural change marks the list modified
            // even if nothing moved.
            modified = true;
            super.fireTableDataChanged();
        }


        int addNewRow() {
            int count = portDataList.size();

            // The default name counts from the current size, skipping names already in use; with 3
            // rows the new one is Data4 unless taken. The type defaults to java.lang.Object.
            int n = count + 1;
            while (isNameUsed("Data" + n)) {
                n++;
            }
            portDataList.add(new PortDataDef("Data" + n, Object.class.getName()));
            fireTableDataChanged();
            // Returns the new row's index so the caller can select and edit it.
            return portDataList.size() - 1;
        }

        boolean deleteRows(int rows[]) {
            // Deletes from the highest index down so earlier removals do not shift the indices
            // still to be removed; rows {1,3} removes 3 and then 1. This requires the indices in
            // ascending order.
            for (int i = rows.length - 1; i >= 0; i--) {
                portDataList.remove(rows[i]);
            }
            fireTableDataChanged();
            if (rows.length > 0) {
                return true;
            } else {
                return false;
            }
        }

        boolean moveRows(int rows[], boolean up) {
            int maxRow = portDataList.size();

            // If any selected row is already at the edge the move is refused as a whole and the
            // list is left as it was.
            for (int i = 0; i < rows.length; i++) {
                if (up && rows[i] == 0) {
                    return false;
                }
                // move the selected rows down
                if (!up && rows[i] == (maxRow - 1)) {
                    return false;
                }
            }

            if (up) {
                // Ascending order lets a block move together: moving rows {2,3} up swaps 2 with 1
                // and then 3 with 2. The old rows 2 and 3 end at 1 and 2, and the old row 1 ends
                // at 3.
                for (int i = 0; i < rows.length; i++) {
                    swap(rows[i], rows[i] - 1);
                }
            } else {
                // Descending order for the same reason when moving down, so the lowest selected
                // row is swapped last.
                for (int i = rows.length - 1; i >= 0; i--) {
                    swap(rows[i], rows[i] + 1);
                }
            }
            fireTableDataChanged();
            if (rows.length > 0) {
                return true;
            } else {
                return false;
            }
        }

        private boolean isNameUsed(String name) {
            for (int i = 0; i < portDataList.size(); i++) {
                // Exact, case-sensitive comparison; rows with a null name never match.
                if (name.equals(((PortDataDef) portDataList.get(i)).name)) {
                    return true;
                }
            }
            return false;
        }

        private boolean swap(int index, int newIndex) {
            Object obj = portDataList.get(newIndex);
            portDataList.set(newIndex, portDataList.get(index));
            portDataList.set(index, obj);
            return true;
        }
    }
}
