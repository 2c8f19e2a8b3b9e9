/*
 * Edits a caller-supplied list of CustomAttribute objects in a table with a blank column, a name
 * column and a value column. The inner table model reads and writes the list given to
 * setCustomAttributes directly, so typed edits, added rows, removals and swaps all change that
 * list in place. getRowCount treats a missing list as empty, but the other model methods use it
 * directly, so the list must be set before rows are added or read. Toolbar buttons and the table's
 * add-item hook all route to the panel's on… handlers. The add and move handlers first commit any
 * open cell edit, and button enablement is refreshed each time the model hands a cell value to the
 * table.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.design.webforms.CustomAttribute;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;

public class CustomAttributesPanel extends DialogPanel {
    protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");
    JPanel basePanel = new JPanel();
    JToolBar jToolbarPanel = new JToolBar(JToolBar.HORIZONTAL);
    JButton addButton = new JButton();
    JButton removeButton = new JButton();
    JButton upButton = new JButton();
    JButton downButton = new JButton();
    BaseTable customAttributesTable = new BaseTable();
    CustomAttributesTableModel customAttributesTableModel;
    /**
     * Column indexes into columnNames: 1 is the name and 2 is the value. Column 0 is the blank
     * column, which the model never lets the user edit.
     */
    final int PROPERTY_VALUE_COLUMN = 2;
    final int PROPERTY_NAME_COLUMN = 1;
    String[] columnNames =
        new String[] {
            "  ",
            "Name",
            "Value"
        };
    
    String[] commonEvents = new String[] {"onclick", "ondblclick", "onmousedown", "onmouseup", "onmouseover", "onmousemove", "onmouseout", "onkeypress", "onkeydown", "onkeyup", "onselect", "onchange"};
    String[] coreAttrs = new String[] {"id", "class", "style", "title"};
    String[] focusEvents = new String[] {"accesskey", "tabindex", "onfocus", "onblur"};
        
    /**
     * Backing list shared with the table model; row i of the table is element i. While it is null,
     * the table reports zero rows.
     */
    private List customAttributes;

    /**
     * The model is attached before the UI is built so that the scroll pane and column setup see
     * the three columns. Any setup exception is only logged at debug level, which can leave a
     * partly built panel.
     */
    public CustomAttributesPanel() {
        customAttributesTableModel = new CustomAttributesTableModel();
        customAttributesTable.setModel(customAttributesTableModel);        
        try {
            initUI();
            addButtons();
            
            // Narrows the blank first column to BaseTable.EMPTY_COLUMN_WIDTH.
            customAttributesTable.getColumnModel().getColumn(0).setMaxWidth(BaseTable.EMPTY_COLUMN_WIDTH);
            TableHelper.initTable(customAttributesTable, true);
        	customAttributesTable.enableContextMenuSupport(); 
            initAddItemSupport(customAttributesTable);
        }
        catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }
    
    /**
     * Gives the table the same add-row behaviour as the add button, through TableHelper.
     */
    void initAddItemSupport(JTable table) {
    	TableHelper.enableAddItemSupport(table, new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	onAddItem();
            }
        });
    }
    
    void initUI() {
        this.setLayout(new GridLayout(1,1));
        this.add(basePanel); 
        basePanel.setBorder(new EmptyBorder(5,5,5,5));
        basePanel.setLayout(new BorderLayout());
        JScrollPane jTableScrollPane = new JScrollPane(customAttributesTable);
        basePanel.add(jTableScrollPane, BorderLayout.CENTER);
        basePanel.add(jToolbarPanel, BorderLayout.NORTH);
    }
    
    public void setCustomAttributes(List customAttributes) {
    	this.customAttributes = customAttributes;
    }
    
    void addButtons() {
    	jToolbarPanel.setBackground(this.getBackground());
        // Each toolbar action has empty text, so the buttons show only their icons and tooltips.
        addButton.setAction(new AbstractAction("",ImageUtils.getImage("/images/additem.gif",this)) {
            public void actionPerformed(ActionEvent e) {
                onAddItem();
            }            
        });
        addButton.setToolTipText("Add New Choice");
        
        removeButton.setAction(new AbstractAction("",ImageUtils.getImage("/images/removeitem.gif",this)) {
            public void actionPerformed(ActionEvent e) {
                onRemoveSelectedItem();
            }            
        });
        removeButton.setToolTipText("Remove Selected Choice(s)");
        
        upButton.setAction(new AbstractAction("",ImageUtils.getImage("/images/upitem.gif",this)) {
            public void actionPerformed(ActionEvent e) {
                onMoveUp();
            }            
        });
        upButton.setToolTipText("Move Selection Up");
        
        downButton.setAction(new AbstractAction("",ImageUtils.getImage("/images/downitem.gif",this)) {
            public void actionPerformed(ActionEvent e) {
                onMoveDown();
            }            
        });
        downButton.setToolTipText("Move Selection Down");
        
        jToolbarPanel.add(addButton);
        jToolbarPanel.add(removeButton);
        jToolbarPanel.add(upButton);
        jToolbarPanel.add(downButton);
        jToolbarPanel.setFloatable(false);
    }
    
    /**
     * Adds a blank attribute at the end, scrolls to it, selects it and opens its name cell for
     * typing.
     */
    void onAddItem() {
    	 // Stop any existing cell editing before adding row
         if (customAttributesTable.isEditing() ) {
             // Commits any text still being typed into the current cell before the list grows, so
             // that text is stored in its own row.
             customAttributesTable.getCellEditor().stopCellEditing();
         }
         
    	// The new row is always the last one; with 3 attributes it gets index 3.
    	int row = customAttributesTableModel.addNewRow();    	
        TableHelper.makeVisible(customAttributesTable, row);
        customAttributesTable.getSelectionModel().setSelectionInterval(row,row);
        ListSelectionModel csm = customAttributesTable.getColumnModel().getSelectionModel();
        csm.setAnchorSelectionIndex(PROPERTY_VALUE_COLUMN);
        // Start editing the name of newly added property
        customAttributesTable.requestFocus();
        // Editing starts in the name column, because a fresh attribute has an empty name and
        // value.
        customAttributesTable.editCellAt(row,PROPERTY_NAME_COLUMN);
        csm.setAnchorSelectionIndex(PROPERTY_VALUE_COLUMN);
        // When the editor is a text field, its contents are selected and it takes focus, so typing
        // replaces the text at once.
        Component cmp = customAttributesTable.getEditorComponent();
        if (cmp instanceof JTextComponent) {            
            ((JTextComponent)cmp).selectAll();
            ((JTextComponent)cmp).requestFocus();
        }
    }
    
    /**
     * Moves only the first selected row. For example, with row 2 selected, rows 1 and 2 swap and
     * the selection follows to row 1. The up button is disabled while row 0 is the first selected
     * row.
     */
    void onMoveUp() {
    	if (customAttributesTable.isEditing() ) {
            customAttributesTable.getCellEditor().stopCellEditing();
        }
    	int[] rows = customAttributesTable.getSelectedRows();
    	if (rows.length>=1) {
    		customAttributesTableModel.moveUp(rows[0]);
    		customAttributesTable.setRowSelectionInterval(rows[0]-1, rows[0]-1);
    	}    	
    }
    
    /**
     * Mirror of onMoveUp: row r swaps with r+1 and the selection moves to r+1. The down button is
     * disabled while the last row is selected.
     */
    void onMoveDown() {
    	if (customAttributesTable.isEditing() ) {
            customAttributesTable.getCellEditor().stopCellEditing();
        }
    	int[] rows = customAttributesTable.getSelectedRows();
    	if (rows.length>=1) {
    		customAttributesTableModel.moveDown(rows[0]);
    		customAttributesTable.setRowSelectionInterval(rows[0]+1, rows[0]+1);
    	}    	
    }    
    
    void onRemoveSelectedItem() {
        // getSelectedRows returns indexes in ascending order, which deleteRows relies on when it
        // removes from the end.
        int[] rows = customAttributesTable.getSelectedRows();
        customAttributesTableModel.deleteRows(rows);
    }
   
    public CustomAttributesTableModel getModel() {
        return customAttributesTableModel;
    }    
    
    /**
     * Adapts the backing list to the table: every column is reported as String, and column 0
     * always shows an empty string.
     */
    class CustomAttributesTableModel extends AbstractTableModel {
    	
    	/**
    	 * Swaps the entry at row with the one above it. row must be between 1 and size-1.
    	 */
    	void moveUp(int row) {
    		CustomAttribute customAttribute1 = (CustomAttribute)customAttributes.get(row);
    		CustomAttribute customAttribute2 = (CustomAttribute)customAttributes.get(row-1);    		
    		customAttributes.set(row-1, customAttribute1);
    		customAttributes.set(row, customAttribute2);    		
    	}
    	
    	/**
    	 * Swaps the entry at row with the one below it. row must be between 0 and size-2.
    	 */
    	void moveDown(int row) {
    		CustomAttribute customAttribute1 = (CustomAttribute)customAttributes.get(row);
    		CustomAttribute customAttribute2 = (CustomAttribute)customAttributes.get(row+1);
    		customAttributes.set(row+1, customAttribute1);
    		customAttributes.set(row, customAttribute2);    		
    	}
    	
        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName(int columnIndex) { 
            return columnNames[columnIndex];
        }

        public Class getColumnClass(int columnIndex) {
            return String.class;
        }

        public int getRowCount() {
            if (customAttributes != null)
            	return customAttributes.size();
            return 0;
        }
        
        public boolean isCellEditable(int rowIndex, int columnIndex) {
        	if (columnIndex == 0)
        		return false;
            return true;
        }

        /**
         * Column 1 sets the name and column 2 sets the value. Any exception, such as a non-String
         * value or a bad row, is swallowed, so the edit is silently dropped.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        	try {
	        	CustomAttribute customAttribute = (CustomAttribute)customAttributes.get(rowIndex);
	        	if(columnIndex == 1) 
	        		customAttribute.setAttributeName((String)aValue);
	        	if(columnIndex == 2)
	        		customAttribute.setAttributeValue((String)aValue);
        	} catch (Exception e) {}
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
        	// Refreshes the up/down buttons on every cell read, so their state follows each
        	// repaint after selection or data changes.
        	CustomAttributesPanel.this.enableDisableButtons();
        	CustomAttribute customAttribute = (CustomAttribute)customAttributes.get(rowIndex);
	        if (columnIndex == 1 ) {
	            return customAttribute.getAttributeName();
	        }
	        
	        if (columnIndex == 2 ) {
	            return customAttribute.getAttributeValue();
	        }
	        return "";
        }        
                
        int addNewRow() {
            // Appends an attribute with an empty name and value. It returns its index, size-1, so
            // the caller can select and edit it.
            customAttributes.add(new CustomAttribute("",""));
            fireTableDataChanged();
            return customAttributes.size()-1;
        }
        
        boolean deleteRows(int[] rows) {
            // Removes from the highest index down so that earlier removals don't shift later ones.
            // For selection {1, 3}, index 3 goes first, then 1; going forward would remove 1 and
            // then the item that was at 4. It returns true only if any indexes were given.
            for (int i=rows.length -1; i>= 0; i-- ) {
            	customAttributes.remove(rows[i]);
            }
            fireTableDataChanged();
            if (rows.length > 0)
            	return true;
            return false;
        }        
    }
    
    /**
     * Uses the first selected row. The last row disables down and row 0 disables up. For example,
     * with 4 rows and row 3 selected, down is off and up is on. With no selection (-1), both stay
     * on unless the table is empty, where -1 equals rowCount-1 and down is turned off.
     */
    void enableDisableButtons() {
    	int row = customAttributesTable.getSelectedRow();
    	if (row == customAttributesTable.getRowCount()-1) {
    		downButton.setEnabled(false);
    	}else {
    		downButton.setEnabled(true);
    	}
    	
    	if (row == 0) {
    		upButton.setEnabled(false);    		
    	}else {
    		upButton.setEnabled(true);
    	}
    	
    }
        
    /**
     * Shows the panel in a dialog with no owner. No list is set, so the table has no rows.
     */
    public static void cmtmain(String[] args) {
    	CustomAttributesPanel attributesPanel = new CustomAttributesPanel();
    	attributesPanel.showDialog(null, "adsfs");
    }

    /**
     * No checks are made, and there is nothing to save: edits have already gone into the shared
     * list.
     */
    public boolean checkValid() {
    	return true;
    }
    
    public boolean save() {
    	return true;
    }
}
