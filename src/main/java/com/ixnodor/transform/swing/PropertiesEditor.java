/*
 * Shows an editable list of name/value pairs in a three-column table, with a toolbar to add,
 * remove and move rows, and wraps it in a dialog that edits a Map in place. The outer entries list
 * is handed to the inner table model, so toolbar actions, cell edits and getProperties(Map) all
 * work on the same Pair rows. Each toolbar action first stops any cell edit so a typed value is
 * committed before rows change. showPropertiesDialog loads the caller's map into a
 * PropertiesDialogPanel, whose save clears that same map and refills it from the rows.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.TableSupport;
import com.ixnodor.transform.util.Pair;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;

/**
 * Used to edit properties.
 */
public class
    PropertiesEditor
    extends JPanel {
    /**
     * Shared by all instances and used only for debug output when building the panel fails.
     */
    protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");
    BaseTable propertiesTable = new BaseTable();
    JToolBar jToolbarPanel = new JToolBar();
    PropertiesTableModel propertiesModel;
    JButton upButton = new JButton();
    JButton downButton = new JButton();
    JButton addButton = new JButton();
    JButton removeButton = new JButton();
    JScrollPane jTableScrollPane = new JScrollPane();
    BorderLayout borderLayout1 = new BorderLayout();
    
    /**
     * Column 0 is a narrow, read-only marker column, so names and values sit at indexes 1 and 2,
     * both in the model and in columnNames.
     */
    final int NAME_COLUMN = 1;
    final int VALUE_COLUMN = 2;
    
    
    /**
     * Holds Pair rows; after setProperties it is the very list the model edits, so getPropertyList
     * and getProperties(Map) see live edits.
     */
    List entries = new ArrayList();
    /**
     * Read by the model for headers; the two header setters change an entry here together with the
     * visible column header.
     */
    String []columnNames = {"  ", "Property Name", "Value"};
    public PropertiesEditor() {
        
        propertiesModel = new PropertiesTableModel();
        propertiesTable.setModel(propertiesModel);
        
        
        // A failure while building the toolbar or sizing columns is only logged at debug level and
        // leaves a partly built panel instead of throwing.
        try {
            init();
            addButtons();
            
            // Tweak Table Column's width.
            propertiesTable.getColumnModel().getColumn (0).setMaxWidth (20);
            propertiesTable.getColumnModel().getColumn (1).setPreferredWidth (150);
            propertiesTable.getColumnModel().getColumn (2).setPreferredWidth (120);
            
            
            TableSupport.initTable(propertiesTable, true);
            initAddItemSupport (propertiesTable);
        }
        catch (Exception ex) {
            log.debug("Stack Trace : "+ex.getMessage(),ex);
        }
        
    }
    
    /**
     * Replaces the value column's editor with a combo box over the given values, in their
     * iteration order, so values are picked from a fixed set; the name column keeps its text
     * editor.
     */
    public void setPropertyValueSet (java.util.Collection values) {
        JComboBox combo = new JComboBox(new Vector(values));
        DefaultCellEditor valueCellEditor = new DefaultCellEditor(combo);
        
        propertiesTable.getColumnModel().getColumn (VALUE_COLUMN).setCellEditor(valueCellEditor);
        
    }
    
    /**
     * Both the array and the live header are updated, because the column's header value was taken
     * from the model when the columns were built and does not follow later changes to the array.
     */
    public void setNameColumnName (String name) {
        columnNames[NAME_COLUMN] = name;
        propertiesTable.getColumnModel().getColumn (NAME_COLUMN).setHeaderValue(name);
    }
    
    public void setValueColumnName (String name) {
        
        columnNames[VALUE_COLUMN] = name;
        propertiesTable.getColumnModel().getColumn (VALUE_COLUMN).setHeaderValue(name);
    }
    
    /**
     * Routes the table's add-item trigger to the same onAddItem used by the add button.
     */
    void initAddItemSupport (JTable table) {
        
        // Allow overriding Insert key for adding items.
        TableSupport.enableAddItemSupport (table,
        new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                onAddItem();
            }
        }
        );
        
    }
    
    /**
     * A fixed 10-pixel margin on every side, whatever border is set.
     */
    public Insets getInsets() {
        return new Insets(10, 10, 10, 10);
    }
    
    /**
     * Toolbar along the top, table inside the scroll pane filling the rest.
     */
    private void init() throws Exception {
        this.setLayout(borderLayout1);
        
        
        this.add(jToolbarPanel, BorderLayout.NORTH);
        
        this.add(jTableScrollPane, BorderLayout.CENTER);
        jTableScrollPane.getViewport().add(propertiesTable, null);
        
    }
    
    void addButtons() {
        // The toolbar takes the panel's background, and is made non-floatable below so it cannot
        // be dragged out.
        jToolbarPanel.setBackground(this.getBackground());
        // Each button gets an icon-only action with empty text; the tooltip carries the
        // description.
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
    
    ImageIcon getImage(String nm) {
        
        return ImageUtils.getImage(nm, PropertiesEditor.class);
    }
    
    /**
     * Moves every selected row up by one and reselects the rows at their new indexes; nothing
     * moves if any selected row is already first. Example: rows {2,3} become {1,2}, then the view
     * scrolls to index 3.
     */
    void onUpSelectedItem() {
        if (propertiesTable.isEditing()) {
            propertiesTable.getCellEditor().stopCellEditing();
        }
        
        int[] rows = propertiesTable.getSelectedRows();
        if (propertiesModel.moveRows(rows, true)) {
            for (int i = 0; i < rows.length; i++) {
                // The full data-change event fired by the model clears the table's selection, so
                // each moved row is selected again one index higher.
                propertiesTable.addRowSelectionInterval(rows[i] - 1, rows[i] - 1);
            }
            if (rows.length > 0) {
                TableSupport.makeVisible(propertiesTable, rows[rows.length - 1]);
            }
        }
    }
    
    /**
     * Mirror of the up move: nothing moves if any selected row is last, rows {2,3} become {3,4},
     * and the view scrolls to index 2.
     */
    void onDownSelectedItem() {
        if (propertiesTable.isEditing()) {
            propertiesTable.getCellEditor().stopCellEditing();
        }
        
        int[] rows = propertiesTable.getSelectedRows();
        if (propertiesModel.moveRows(rows, false)) {
            for (int i = 0; i < rows.length; i++) {
                propertiesTable.addRowSelectionInterval(rows[i] + 1, rows[i] + 1);
            }
            if (rows.length > 0) {
                TableSupport.makeVisible(propertiesTable, rows[0]);
            }
        }
    }
    
    void onAddItem() {
        if (propertiesTable.isEditing()) {
            propertiesTable.getCellEditor().stopCellEditing();
        }
        
        
        // The new row is always appended at the end, so it is scrolled into view and made the only
        // selected row.
        int row = propertiesModel.addNewRow();
        TableSupport.makeVisible(propertiesTable, row);
        propertiesTable.getSelectionModel().setSelectionInterval(row, row);
        
        ListSelectionModel csm = propertiesTable.getColumnModel().getSelectionModel();
        // Setting the column anchor to 1 and editing cell (row, 1) puts keyboard focus and editing
        // in the name column.
        csm.setAnchorSelectionIndex(1);
        propertiesTable.requestFocus();
        propertiesTable.editCellAt(row, 1);
        Component cmp = propertiesTable.getEditorComponent();
        // Selecting all text lets typing replace the generated name, such as "Property3", at once.
        if (cmp instanceof JTextComponent) {
            ((JTextComponent)cmp).selectAll();
            ((JTextComponent)cmp).requestFocus();
        }
    }
    
    void onRemoveSelectedItem() {
        if (propertiesTable.isEditing()) {
            propertiesTable.getCellEditor().stopCellEditing();
        }
        
        // Row indexes come in ascending order from the table, which deleteRows needs when removing
        // from the end.
        int[] rows = propertiesTable.getSelectedRows();
        propertiesModel.deleteRows(rows);
    }
    
    /**
     * Copies the list, so adding or removing rows does not change the caller's list, though the
     * Pair objects themselves are shared and cell edits reach them. The first row is selected when
     * there is one.
     */
    public void setProperties (java.util.List props) {
        entries = new ArrayList(props);
        propertiesModel.setProperties (entries);
        if (props.size() > 0) {
            propertiesTable.getSelectionModel().setSelectionInterval(0, 0);
        }
    }
    
    /**
     * Appends one Pair per map entry to the current entries instead of replacing them, in the
     * map's iteration order, so a second call adds its rows after the existing ones.
     */
    public void setProperties (Map props) {
        
        Iterator it = props.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)(it.next());
            Pair pair = new Pair(entry.getKey(), entry.getValue());
            entries.add(pair);
        }
        propertiesModel.setProperties (entries);
        
        if (props.size() > 0) {
            propertiesTable.getSelectionModel().setSelectionInterval(0, 0);
        }
    }
    
    /**
     * Only commits a pending cell edit and returns true in every case; call it before reading the
     * rows so a value still being typed is included.
     */
    public boolean updateProperties() {
        
        if (propertiesTable.isEditing()) {
            propertiesTable.getCellEditor().stopCellEditing();
        }
        return true;
        
    }
    
    
    public PropertiesTableModel getModel() {
        return propertiesModel;
    }
    
    
    /**
     * Table model over a list of Pair rows: column 1 is each pair's first element, column 2 its
     * second, and column 0 is blank. It reads its headers from the outer columnNames and fires a
     * full data change after each structural edit.
     */
    class PropertiesTableModel extends javax.swing.table.AbstractTableModel {
        private java.util.List entries;
        
        /**
         * Keeps the given list itself, not a copy.
         */
        void setProperties (java.util.List entries) {
            this.entries = entries;
            fireTableDataChanged();
        }
        
        java.util.List getProperties() {
            return this.entries;
        }
        
        
        
        public int getColumnCount() {
            return columnNames.length;
        }
        
        public String getColumnName (int column) {
            return columnNames[column];
        }
        
        
        /**
         * Every column reports String, so cells render and edit as plain text.
         */
        public Class getColumnClass (int columnIndex) {
            return String.class;
            
        }
        
        /**
         * Zero rows until setProperties has been called.
         */
        public int getRowCount() {
            if (entries != null) {
                
                return entries.size();
            }
            
            return 0;
        }
        
        
        
        public boolean isCellEditable (int rowIndex, int columnIndex) {
            if (columnIndex != 0) {
                return true;
            }
            
            return false;
        }
        
        /**
         * Casts the value to String; a non-String value or an out-of-range row throws inside the
         * try, and the exception is dropped, leaving the row unchanged.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            
            try {
                Pair pair = (Pair)entries. get (rowIndex);
                if (columnIndex == 1) {
                    pair. setFirst ( (String)aValue);
                }
                if (columnIndex == 2) {
                    pair. setSecond ( (String)aValue);
                }
                
            }
            catch (Exception e) {}
        }
        
        /**
         * Column 0, or any index other than 1 and 2, gives an empty string.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            Pair pair = (Pair)entries. get (rowIndex);
            if (columnIndex == 1) {
                return pair.getFirst();
            }
            if (columnIndex == 2) {
                return pair.getSecond();
            }
            
            return "";
            
        }
        
        /**
         * Names the row from the count before adding: with 2 rows, the new row is "Property3" with
         * an empty value, at index 2, which is returned. Names are not checked against existing
         * rows, so after removals a generated name can repeat.
         */
        int addNewRow() {
            int count = entries.size();
            entries.add(new Pair("Property"+(count+1), ""));
            fireTableDataChanged();
            
            return entries.size()-1;
        }
        
        /**
         * Removes from the highest index down so each removal leaves the lower indexes in place;
         * for example {1,3} removes 3 and then 1. Returns false for an empty selection.
         */
        boolean deleteRows(int[] rows) {
            for (int i=rows.length-1; i>=0; i--) {
                entries.remove(rows[i]);
            }
            fireTableDataChanged();
            
            return (rows.length > 0);
        }
        
        /**
         * Returns false without changes when newIndex falls outside the list; index itself is not
         * range-checked.
         */
        public boolean swapProperty(int index, int newIndex) {
            // Make sure that newIndex is in range.
            if (newIndex < 0) return false;
            if (newIndex >= entries.size()) return false;
            
            // Swap data at index with the newIndex.
            Object obj = entries.get(newIndex);
            entries.set(newIndex, entries.get(index));
            entries.set(index, obj);
            return true;
        }
        
        /**
         * Refuses the whole move if any row sits at the edge it would cross. Up swaps in ascending
         * order and down in descending order so adjacent selected rows move as a block: moving
         * rows {2,3} down swaps 3 with 4 and then 2 with 3, giving {3,4}, whereas ascending order
         * would carry the first row past the second.
         */
        boolean moveRows(int[] rows, boolean up) {
            
            int with;
            int maxRow = entries.size();
            for (int i=0; i<rows.length; i++) {
                if (up && rows[i] == 0) {
                    return false;
                }
                else if (!up && rows[i] == maxRow-1) {
                    return false;
                }
            }
            
            if (up) {
                for(int i=0; i<rows.length; i++) {
                    with = rows[i]-1;
                    swapProperty(rows[i], with);
                }
                
            }
            else {
                for(int i=rows.length-1; i >= 0; i--) {
                    with = rows[i]+1;
                    swapProperty(rows[i], with);
                }
                
            }
            // Fired even when no rows were given, which also clears the table's selection.
            fireTableDataChanged();
            
            return (rows.length > 0);
        }
        
        
    }
    
    /**
     * The live row list, not a copy.
     */
    public java.util.List getPropertyList() {
        return this.entries;
    }
    
    /**
     * Clears the target map and then copies each row as name to value, so the map ends up holding
     * exactly the row names; a later row with the same name overwrites an earlier one.
     */
    public void getProperties (Map oldProps) {
        Iterator it;
        oldProps.clear();
        
        it = entries.iterator();
        while (it.hasNext()) {
            Pair pair = (Pair)it.next();
            oldProps.put(pair.getFirst(), pair.getSecond());
        }
    }
    
    public static Map showPropertiesDialog (Component parentComponent, Map props) {
        return showPropertiesDialog( parentComponent, props, null );
    }

    /**
     * Builds the dialog on the component's window; a window that is not a Frame is cast to Dialog.
     * When values are given, they become the value column's choices. The returned map is the props
     * passed in, which the panel's save fills when it runs.
     */
    public static Map showPropertiesDialog (Component parentComponent, Map props, java.util.Collection values) {
        
        PropertiesDialog dlg;
        Window window = SwingUtils.getWindowForComponent( parentComponent );
        
        if ( window instanceof Frame ) {
            dlg = new PropertiesDialog( (Frame)window, props );
        } else {
            dlg = new PropertiesDialog( (Dialog)window, props );
        }
        
        dlg.setTitle ("Properties");
        
        if ( values != null ) {
            dlg. getPropertiesEditor().setPropertyValueSet( values );
        }
        
        dlg.setVisible (true);
        
        
        return dlg.getProperties();
    }
    
    /**
     * Dialog whose root panel is a PropertiesDialogPanel; both accessors cast getRootPanel back to
     * that type.
     */
    public static class PropertiesDialog extends JVDialog {
        
        public PropertiesDialog( Frame parent, Map properties ) {
            super( parent, new PropertiesDialogPanel( properties ) );
        }
        
        public PropertiesDialog( Dialog parent, Map properties ) {
            super( parent, new PropertiesDialogPanel( properties ) );
        }
        
        public PropertiesEditor getPropertiesEditor()
        {
            return ( (PropertiesDialogPanel) super.getRootPanel() ).getPropertiesEditor();
        }
        
        public Map getProperties() {
            return ( (PropertiesDialogPanel) super.getRootPanel() ).getProperties();
        }
    }
    
    
    /**
     * Holds one editor and the caller's map; save commits any pending edit and writes the rows
     * back into that map.
     */
    public static class PropertiesDialogPanel extends DialogPanel {
        
        PropertiesEditor propsUI = new PropertiesEditor();
        Map result;
        
        public PropertiesDialogPanel( Map props ) {
            setDisplayName( "Properties" );
            init( props );
        }
        
        void init( Map props ) {
            // Initialize the Main Page.
            this.result = props;
            propsUI. setProperties ( props );
            this.setLayout (new BorderLayout());
            this.add(propsUI, BorderLayout.CENTER);
            // Preferred size of 425 by 320 pixels.
            setPreferredSize( new Dimension( 425, 320 ) );
        }
        
        public PropertiesEditor getPropertiesEditor() {
            return this.propsUI;
        }
        
        @Override
        public boolean save()
        {
            propsUI. updateProperties();
            // Because getProperties clears result first, rows the user removed also disappear from
            // the caller's map.
            propsUI. getProperties ( result );
            
            return true;
        }
        
        @Override
        public boolean checkValid() throws IllegalStateException
        {
            // No validation rules: every state is accepted.
            return true;
        }
        
        Map getProperties() {
            return this.result;
        }
        
    }
    
    
    
    public static void main(String[] arg) {
        // Demo entry point, opened on an empty Properties, which is a Map.
        showPropertiesDialog( null, new Properties() );
        
    }
    
    
}
