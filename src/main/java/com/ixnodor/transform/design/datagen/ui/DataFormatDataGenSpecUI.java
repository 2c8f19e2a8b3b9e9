/*
 * Lists the elements of one data format in a single-selection table and shows an editor below it
 * for the selected element's generation pattern. Plain fields get a DataFieldPatternPanel and
 * sections get a DataSectionPatternPanel, swapped in and out of the SOUTH slot. setDesignElement
 * binds a spec: it passes the spec to both panels, reloads the table model from the spec's format
 * and restores the saved selection. Each settled selection change first saves the element being
 * left, then loads the new one. currentPanel is the shared state that records which editor is
 * showing.
 */
package com.ixnodor.transform.design.datagen.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.datagen.DataFormatDataGenSpec;
import com.ixnodor.transform.design.ui.RulePanel;
import com.ixnodor.transform.design.ui.UIStateManager;
import com.ixnodor.transform.design.ui.table.AbstractDataFormatTableModel;
import com.ixnodor.transform.design.ui.table.DataFormatTable;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.design.ui.table.TableViewDataField;
import com.ixnodor.transform.swing.DetailMessagePane;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DataFormatDataGenSpecUI extends DataGenSpecUI {
	
    JScrollPane jScrollPane = new JScrollPane();
    protected JPanel dataFormatTablePanel = new JPanel();    
    DataFormatTable jDataFormatTable = new DataFormatTable(0);
    DataFormatDataGenSpecTableModel dataFormatModel = new DataFormatDataGenSpecTableModel();
    DataFormatDataGenSpec dataFormatDataGenSpec;
    /**
     * Both editors are built once and reused for every selection; only one is in the layout at a
     * time.
     */
    DataFieldPatternPanel fieldPatternPanel = new DataFieldPatternPanel();
    DataSectionPatternPanel sectionPatternPanel = new DataSectionPatternPanel();
    /**
     * Must always be the component in the SOUTH slot, because setSelectedField removes it by
     * identity before adding the other panel.
     */
    RulePanel currentPanel = fieldPatternPanel;
    /**
     * These indexes follow the order of the model's columnNames array.
     */
    final int NAME_COLUMN = 0;
    final int TYPE_COLUMN = 1;
    final String TYPE_COLUMN_TITLE = "Type";
    /**
     * Passed to each setDataField call and refreshed on every setDesignElement.
     */
    boolean readOnly = false;
    

    public DataFormatDataGenSpecUI() {
        try {
            // The model is set before the widths, because the table's columns come from the
            // model's two column names and getColumn(1) needs them to exist.
            jDataFormatTable.setModel(dataFormatModel);
            TableHelper.initTable(jDataFormatTable, true);
            jDataFormatTable.getColumnModel().getColumn(NAME_COLUMN).setPreferredWidth(150);
            jDataFormatTable.getColumnModel().getColumn(TYPE_COLUMN).setPreferredWidth(70);
            jDataFormatTable.getSelectionModel().setSelectionMode(
                    ListSelectionModel.SINGLE_SELECTION);
            jbInit();
            TableHelper.initAutoResizeSupport(jDataFormatTable);
            hookContextMenuSupport();
        }
        catch (Exception ex) {
            // Failures here are only logged at debug level, so the panel may be left partly built.
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    void hookContextMenuSupport() {
        jDataFormatTable.enableContextMenuSupport();
    }

    private void jbInit() throws Exception {
        ListSelectionListener tableSelListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent le) {
                // Skips the intermediate events of a drag, so the save-and-load runs once per
                // settled selection.
                if (le.getValueIsAdjusting()) {
                    return;
                }
                selectionChanged();
                
            }
        };
        jDataFormatTable.getSelectionModel().addListSelectionListener(tableSelListener);
        populateComponents();
    }
    protected void populateComponents() {
        jScrollPane.getViewport().add(jDataFormatTable, null);
        dataFormatTablePanel.setLayout(new BorderLayout(3, 3));
        dataFormatTablePanel.add(jScrollPane, BorderLayout.CENTER);
        
        setLayout(new BorderLayout(3, 3));
        add(dataFormatTablePanel, BorderLayout.CENTER);
        add(currentPanel, BorderLayout.SOUTH);
        
        // Refits the columns whenever the table panel changes size.
        ComponentListener dataFormatTablePanelComponentListener = new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                TableHelper.resizeColumnsToFit(jDataFormatTable);
            }
        };
        dataFormatTablePanel.addComponentListener(dataFormatTablePanelComponentListener);
    }
    
    
    
    /**
     * Saving comes first, so edits made to the element being left reach the spec before an editor
     * is reloaded. A null field, meaning no row is selected, takes the else branch and shows the
     * field panel with no field bound, so later saves from it write nothing.
     */
    void setSelectedField(DataField fld) {
        saveElementPattern();
        if(fld instanceof DataFieldSection) {
            // The target panel is cleared with null before it is swapped in and loaded with the
            // new element.
            sectionPatternPanel.setDataField(null, readOnly);
            if(currentPanel == fieldPatternPanel){
                remove(fieldPatternPanel);
                add(sectionPatternPanel, BorderLayout.SOUTH);
                currentPanel = sectionPatternPanel;
            }
            sectionPatternPanel.setDataField(fld, readOnly);
        }
        else {
            fieldPatternPanel.setDataField(null, readOnly);
            if(currentPanel == sectionPatternPanel){
                remove(sectionPatternPanel);
                add(fieldPatternPanel, BorderLayout.SOUTH);
                currentPanel = fieldPatternPanel;
            }
            fieldPatternPanel.setDataField(fld, readOnly);
        }
        // Needed after removing and adding a child, so the layout and display reflect the swapped
        // editor.
        validate();
        repaint();
    }
    
    /**
     * Only the visible editor is saved. The hidden one was saved when setSelectedField swapped it
     * out.
     */
    public void saveElementPattern() {
        currentPanel.updateDataField();
    }

    public void saveElementPatternAndReset() {
        saveElementPattern();
        // The visible editor is also cleared with a null element once its edits are stored.
        currentPanel.setDataField(null, readOnly);
    }
    


    /**
     * Returns false after the error dialog has been shown. If called before setDesignElement, the
     * null spec raises an exception, and this same handler reports it.
     */
    public boolean validateDataPatterns() {
        try {
            dataFormatDataGenSpec.validateDataPatterns();
            return true;
        }
        catch(Exception ex) {
            DetailMessagePane.showDetailErrorMessage(getFrame(),
                "Error during validation of data generation specification.",
                    "Data Generation Specification Error", ex);
                    
        }
        return false;
    }

    public Insets getInsets() {
        return DEFAULT_INSETS;
    }

    public boolean updateDesignElement() {
        // Records the table's selection, so restoreSelection in setDesignElement can reselect it
        // later. Always reports success.
        jDataFormatTable.saveSelection();
        saveElementPattern();
        return true;
    }

    protected void selectionChanged() {
        DataField selectedField = getSelectedField();
        setSelectedField(selectedField);
    }
    
    /**
     * Keeps its own reference to the spec, separate from the outer field, set only by
     * setDataFormat. tableView is null until setDataFormat is called.
     */
    class DataFormatDataGenSpecTableModel extends AbstractDataFormatTableModel {
        String[]      columnNames = {"Element Name", TYPE_COLUMN_TITLE};
        IDataFormatTableView tableView;
        private DataFormatDataGenSpec dataFormatDataGenSpec;

        public DataFormatDataGenSpecTableModel() {
        }
        
        void setDataFormat(DataFormat dataFormat, DataFormatDataGenSpec dataFormatDataGenSpec) {
            // The condition compares two equal literals, so the state key is always just "UIState"
            // and the spec's hash code is never computed.
            tableView = new IDataFormatTableView(dataFormat, false, false,
                    "UIState" + 
                    (("UIState".equals("UIState")) ? "" : Integer.toString(dataFormatDataGenSpec.hashCode())),
                    UIStateManager.getUIStateManager());
            this.dataFormatDataGenSpec = dataFormatDataGenSpec;
            // Tells the table to re-read every row and column from the new view.
            fireTableDataChanged();
        }
        
        public IDataFormatTableView getDataFormatTableView() {
            return tableView;
        }
        
        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

        /**
         * Column 0 reports TableViewDataField, so the table can choose its renderer by that class;
         * every other column reports String.
         */
        public Class getColumnClass(int columnIndex) {
            if (columnIndex == 0){
                return TableViewDataField.class;
            }
            return String.class;
        }

        /**
         * No cell can be edited, which is why setValueAt is empty.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        }

        /**
         * Column 0 returns the row wrapper itself, column 1 returns the field's display type, and
         * any other index returns an empty string.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            TableViewDataField tableField = tableView.getField(rowIndex);
            DataField dataField = tableField.getDataField();
            if (columnIndex == 0) {
                return tableField;
            } 
            else if (columnIndex == 1) {
               return dataField.getDisplayType();
            }
            return "";
        }
    }

    /**
     * Returns null until a spec has been bound.
     */
    public DataFormat getDataFormat() {
        if(dataFormatDataGenSpec != null){
            return dataFormatDataGenSpec.getDataFormat();                
        }
        return null;
    }
    
    
    public DataField getSelectedField() {
        int index = jDataFormatTable.getSelectedRow();
        // getSelectedRow gives -1 when no row is selected, which maps to null here.
        return index == -1 ? null : dataFormatModel.getDataField(index);        
    }

    public void setDesignElement(IDesignElement designElement) {
        // The cast requires a DataFormatDataGenSpec; any other element type throws
        // ClassCastException. Both panels get the spec before the table is reloaded, because a
        // selection restored through the listener loads a row into a panel that needs the spec.
        dataFormatDataGenSpec = (DataFormatDataGenSpec) designElement;
        fieldPatternPanel.setDataFormatDataGenSpec( dataFormatDataGenSpec);
        sectionPatternPanel.setDataFormatDataGenSpec(dataFormatDataGenSpec);   
        DataFormat dataFormat = getDataFormat();
        // The read-only flag is taken first, so the row selected by the restore gets this spec's.
        readOnly = isReadOnly();
        dataFormatModel.setDataFormat(dataFormat, dataFormatDataGenSpec);
        jDataFormatTable.restoreSelection();
    }

}
