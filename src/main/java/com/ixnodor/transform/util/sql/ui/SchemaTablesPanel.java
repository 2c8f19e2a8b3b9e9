/*
 * A wizard panel that loads a schema XML file, lists its tables in a checkbox table, and turns the
 * user's choice into Table objects. Pressing Tables reads the file named in the text field and
 * fills the model with the sorted names. checkValid reads the same file again to resolve the
 * ticked names, or the highlighted row in single-selection mode, and can add every table that
 * depends on them through foreign keys. save then reports whether anything was chosen, and the
 * getters return what checkValid resolved.
 */
package com.ixnodor.transform.util.sql.ui;

import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.swing.JVDialog;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.util.sql.schema.Column;
import com.ixnodor.transform.util.sql.schema.Schema;
import com.ixnodor.transform.util.sql.schema.SchemaXML;
import com.ixnodor.transform.util.sql.schema.Table;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

////////////////////////////////////////////////////////////////////////////
public class SchemaTablesPanel extends DialogPanel {
    JButton browseButton = new JButton("...");
    JTextField inputFileNameTextField = new JTextField(25);
    JButton tablesButton = new JButton("Tables");
    TablesTableModel model = new TablesTableModel(this);
    JTable tablesTable = new BaseTable(model);
    JCheckBox includeDependentsCheckBox = new JCheckBox("Include dependent tables");
    /**
     * When true, the checkbox column is shown and checkValid uses the ticked rows. When false, the
     * column is hidden and the single highlighted row is used.
     */
    boolean allowMultipleSelection;
    

    public SchemaTablesPanel(boolean allowMultipleSelection) {
        super();
        this.allowMultipleSelection = allowMultipleSelection;
        init();
        setPreferredSize(new Dimension(420, 350));
    }
    
    public void setInputFileName(String fileName) {
        inputFileNameTextField.setText(fileName);
    }

    /**
     * The chooser is filtered to xml files and starts in the working directory with an empty
     * selection. Returns the absolute path of the chosen file, or null when the user doesn't
     * approve.
     */
    String getFilePath() {
        // Create the file selector to select the schema file
        FileSelector  chooser = FileSelector.getFileSelector();
        ExtensionFileFilter filter = new ExtensionFileFilter("xml");
        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);

        // Set the dialog type
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        
        // Set other options
        chooser.setMultiSelectionEnabled(false);
        chooser.setSelectedFile(new File(""));
        chooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        //return the path of the selected File
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            String pathName = chooser.getSelectedFile().getAbsolutePath();
            return pathName;
        }
        return null;
    }

    void browseFile(ActionEvent e) {
        String fileName = getFilePath();
        // Cancelling the chooser leaves the current file name untouched.
        if (fileName != null) {
            inputFileNameTextField.setText(fileName);    
        }
    }

    public void init() {
        double [][] tableLayoutInfo = new double [][] {
                {12, TableLayout.FILL, 12}, // columns
                {12, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 1,  TableLayout.FILL, 10, TableLayout.PREFERRED,  12} // rows
        };
        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        setLayout(tableLayout);
        
        JPanel inputFilePanel = new JPanel();
        inputFilePanel.add(new JLabel("Schema File"));
        inputFilePanel.add(inputFileNameTextField);        
        inputFilePanel.add(browseButton);
        add(inputFilePanel, "1, ," + 1);
        add(tablesButton, "1, 3");
        JScrollPane jsp = new JScrollPane(tablesTable);
        add(jsp, "1, 5");         
        add(includeDependentsCheckBox, "1, 7");
        
        tablesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showTables();
            }
        });

        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browseFile(e);
            }
        });

        // In single-selection mode the checkbox column is hidden by forcing its minimum,
        // preferred, maximum and current widths all to zero, so no setting can widen it again.
        if (allowMultipleSelection) {
            tablesTable.getColumnModel().getColumn(0).setMaxWidth(35);
        } else {
            tablesTable.getColumnModel().getColumn(0).setMinWidth(0);
            tablesTable.getColumnModel().getColumn(0).setPreferredWidth(0);
            tablesTable.getColumnModel().getColumn(0).setMaxWidth(0);
            tablesTable.getColumnModel().getColumn(0).setWidth(0);
        }
        tablesTable.setShowVerticalLines(false);
        tablesTable.setTableHeader(null);
        tablesTable.setRowHeight(tablesTable.getRowHeight() + 2);
        tablesTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        tablesTable.setRowSelectionAllowed(true);
        tablesTable.setColumnSelectionAllowed(false);

        // Only one row can be selected, which is what checkValid relies on in single-selection
        // mode.
        tablesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tablesTable.setGridColor(new Color(182,182, 224));
    }
    
    /**
     * Reads the schema file and displays the list of its tables.
     */
    public void showTables() {
        try {
            // The file is read again on every press, so a changed file name takes effect at once.
            // A read failure keeps the previous list and shows an error.
            Schema schema = getSchema();
            List   tables = schema.getTableNames();
            // Sorts the list from the schema in place and ignores case; for example Orders,
            // customer and Address become Address, customer, Orders.
            Collections.sort(tables, String.CASE_INSENSITIVE_ORDER);
            // setTables clears every checkbox, so earlier ticks are lost after a reload.
            model.setTables(tables);
            tablesTable.setModel(model);
        } catch (Exception e) {
            DetailMessagePane.showDetailErrorMessage( this, "Error reading schema file", e);
        }        
    }
    /**
     * Has two columns: a Boolean checkbox at index 0 and the table name at index 1. The selected
     * array runs parallel to the tables list, with one flag per row.
     */
    static class TablesTableModel extends AbstractTableModel {
        List tables;
        Boolean[] selected;
        String[] columnNames;
        final SchemaTablesPanel panel;

        TablesTableModel(SchemaTablesPanel panel) {
            this.panel = panel;
            columnNames = new String[] { BaseTable.NO_COLUMN_NAME, "Table"};
        }
        String getTableName(int index) {
            return (String)tables.get(index);
        }
        /**
         * Collects the names whose flag is true, in display order; for example, tables [A, B, C]
         * with flags [false, true, true] give [B, C].
         */
        String[] getSelectedTables() {
            List selTables = new ArrayList();
            for (int i = 0; i < selected.length; ++i) {
                if (selected[i].booleanValue()) {
                    selTables.add(tables.get(i));
                }
            }
            return (String[])selTables.toArray(new String[selTables.size()]);
        }
        void setTables(List tables) {
            this.tables = tables;
            // A fresh array of FALSE flags, sized to the new list, keeps the flags and the rows in
            // step.
            selected = new Boolean[tables.size()];
            for (int i = 0; i < selected.length; ++i) {
                selected[i] = Boolean.FALSE;
            }
            fireTableDataChanged();
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

    	/**
    	 * Cached Class objects for the two column types, filled lazily the first time
    	 * getColumnClass asks for them.
    	 */
    	static Class booleanClass;
    	static Class stringClass;
        
    	/**
    	 * Reporting Boolean for column 0 makes JTable render and edit that column as a checkbox.
    	 * Every other column reports String.
    	 */
    	public Class getColumnClass(int columnIndex) {
    		if (columnIndex == 0) {
    			Class c = booleanClass;
    			if (c == null) {
    				try {
    					c = Class.forName("java.lang.Boolean");
    				} catch (ClassNotFoundException e) {
    		            throw new NoClassDefFoundError(e.getMessage());
    				}
    				booleanClass = c;
    			}
    			return c;
    		}
    		Class c = stringClass;
    		if (c == null) {
    			try {
    				c = Class.forName("java.lang.String");
    			} catch (ClassNotFoundException e) {
    		        throw new NoClassDefFoundError(e.getMessage());
    			}
    			stringClass = c;
    		}
    		return c;
    	}        
        public int getRowCount() {
            // Until setTables is first called, the table has no rows.
            if (tables != null)
                return tables.size();
            return 0;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // only the checkbox column is editable
            if (columnIndex == 0) {
                return true;
            }
            return false;
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // The only case we handle is setting the value of the checkbox
            try {
                // Only checkbox edits are stored. Any exception while storing, such as a value
                // that isn't a Boolean, is dropped and the flag keeps its old value.
                if (columnIndex == 0) {
                    selected[rowIndex] = (Boolean)aValue;
                }
            } catch (Exception e) {}         
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                return selected[rowIndex];
            } else if (columnIndex == 1) {            
                return tables.get(rowIndex);
            }
            // Column indexes other than 0 and 1 yield an empty string.
            return "";         
        }
    }   


    /**
     * Results of the last checkValid call: selTable is set in single-selection mode and selTables
     * in multiple-selection mode. Both are reset at the start of each call.
     */
    Table selTable = null;
    Table[] selTables = null;
    
    /**
     * 
     * @return false when no table is selected; true otherwise.
     */
    public boolean save(){
        // Returns false only when both results are empty: no single table, and a null or
        // zero-length array.
        if(selTable == null){
            if( (selTables == null) || (selTables.length <= 0) ) {
                return false;
            }
        }
        return true;
    }
    
    Schema getSchema() throws Exception {
        SchemaXML schemaXML = new SchemaXML();
        String fileName = inputFileNameTextField.getText();
        return schemaXML.read(fileName);
    }
    
    
    /**
     * Reads the schema file again rather than reusing the one shown by showTables, so the file
     * currently named is used. In multiple mode, no ticks leaves selTables null and still returns
     * true, so save reports the empty choice. In single mode, no highlighted row throws
     * IllegalStateException. Read errors show a message and return false.
     */
    public boolean checkValid() {
        Connection con = null;
        selTable=null;
        selTables=null;
        boolean noTableSelected = false;
        try {
            if(allowMultipleSelection) {
                String[] selTableNames = model.getSelectedTables();
                if(selTableNames.length != 0) {// User may not select any tables in SQL File
                    selTables = new Table[selTableNames.length];
                    Schema schema = getSchema();
                    for(int i=0; i < selTableNames.length; i++) {
                        selTables[i] = schema.getTable(selTableNames[i]);
                    }
                    if(includeDependentsCheckBox.isSelected()) {
                        // Dependent tables are added only when the box is ticked. The result then
                        // comes from a set, so its order is not the display order.
                        selTables = prepareTableMap(schema, selTables);
                    }
                }
            } else {
                int row = tablesTable.getSelectedRow();
                if (row != -1) {
                    String selTableName = model.getTableName(row);
                    Schema schema = getSchema();
                    selTable = schema.getTable(selTableName);
                } else {
                    noTableSelected = true;
                }
            }
        } catch (Exception e) {
            DetailMessagePane.showDetailErrorMessage( this, "Error reading XML file", e);
            return false;
        } finally {
            if (con != null) {
                try {con.close();} catch (SQLException e) {}
            }
        }
        // thrown outside the try block so that it reaches the caller
        if (noTableSelected) {
            throw new IllegalStateException("No tables selected!");
        }
        return true;
    }

    /**
     * Extends the selection with every table that references a selected table, directly or through
     * a chain of foreign keys. It indexes all tables by name, builds a map from each referenced
     * table to the tables that reference it, and walks that map from each selected table. For
     * example, if ORDERS has a foreign key to CUSTOMER and LINE has one to ORDERS, selecting
     * CUSTOMER returns CUSTOMER, ORDERS and LINE.
     */
    Table[] prepareTableMap(Schema schema, Table[] selTables) throws SQLException {
        
        List tableNames = schema.getTableNames();
        Map allTables = new HashMap();        
        for(int i=0; i < tableNames.size(); i++) {
            String name = (String)tableNames.get(i);
            Table table = schema.getTable(name);
            allTables.put(name, table);
        }

        Map foreignTablesMap = prepareForeignTableMap(allTables);
        
        // The set starts with the selection itself, so those tables are not added twice and a
        // chain leading back to them stops there.
        Set tableSet = new HashSet();
        tableSet.addAll(Arrays.asList(selTables));
        for(int i=0; i < selTables.length; i++) {
            Table table = selTables[i];
            addForeignTable(table, foreignTablesMap, tableSet);                
        }
        
        return (Table[])tableSet.toArray(new Table[tableSet.size()]);
    }

    /**
     * A depth-first walk: a table is visited further only when Set.add reports it as new, which
     * ends the recursion on cycles such as two tables that reference each other. The lookup uses
     * table.getName(), so it matches only names spelled exactly like the foreign key targets.
     */
    void addForeignTable(Table table, Map foreignTablesMap, Set addedTables) {
        Set dependentTables = (Set)foreignTablesMap.get(table.getName());
        if(dependentTables == null) return;
        for (Iterator it = dependentTables.iterator(); it.hasNext();) {
            Table dependentTable = (Table) it.next();
            if(addedTables.add(dependentTable)) {
                addForeignTable(dependentTable, foreignTablesMap, addedTables);
            }
        }        
    }

    /**
     * Keys are the names returned by getForeignKeyTable, and values are the sets of tables holding
     * such a key. A table with two foreign keys to the same table appears once in that set.
     */
    Map prepareForeignTableMap(Map allTables) {
        Map fTableMap = new HashMap();//referenced table name mapping to the tables referencing it
        
        for (Iterator it = allTables.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            Table table = (Table)allTables.get(key);
            Column[] columns = table.getForeignKeyColumns();
            for(int i=0; i < columns.length; i++) {
                Column col = columns[i];
                String fTableName = col.getForeignKeyTable();
                Set fTables = (Set)fTableMap.get(fTableName);
                if(fTables == null) {
                    fTables = new HashSet();
                    fTableMap.put(fTableName, fTables);
                }
                fTables.add(table);
            }
        }
        return fTableMap;
    }
    
    
    public Table getSelectedTable(){
        return selTable;
    }
    
    public Table[] getSelectedTables() {
        return selTables;
    }
    
    public  String getDisplayName(){
        return "Selected Table(s) Stored In XML";
    }

    public static void main(String[] args){
        JVDialog dlg = new JVDialog((java.awt.Frame) null,new JDBCTablesPanel(true));
        dlg.setVisible(true);
    }

}
