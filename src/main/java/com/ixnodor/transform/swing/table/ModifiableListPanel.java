package com.ixnodor.transform.swing.table;

import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.JVDialog;
import com.ixnodor.transform.swing.SwingUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A simple class which allows easy editing of lists of objects.
 * 
 * A ModifiableListPanel contains a JTable whose rows are made up of the list items, editable according to the columns
 * specified, and a toolbar with actions to add, remove and move items.
 *  
 * @see ListTableModel
 * @see ListTableColumn
 */
public class ModifiableListPanel extends DialogPanel {
	protected ExtendedAction removeAction;
	protected ExtendedAction addAction;
	protected ExtendedAction upAction;
	protected ExtendedAction downAction;
	protected ActionToolBar toolbar = new ActionToolBar();
	ListTableModel model;
	/**
    * The table.
    */
	protected BaseTable table;
	private boolean readOnly = false;
	
	/**
	 * Creates a ModifiableListPanel for the given model.
	 * @param model the ListModel which contains the list data for this panel.
	 */
	public ModifiableListPanel(ListTableModel model) {
		this.model = model;
		// Every cell edit goes through this override, so onModified reports cell edits as well as
		// add, remove and move.
		table = new BaseTable(model) {
				public void setValueAt(Object aValue, int row, int column) {
					super.setValueAt(aValue, row, column);
					onModified();
				}
			};
		toolbar.setOpaque(false);
		initUI();
	}

	/**
	 * Returns true if this panel is in read-only mode.
	 * @return true if this panel is in read-only mode.
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Set this panel to be read-only (disables all editing)
	 * @param readOnly true/false.
	 */
	public void setReadOnly(boolean readOnly) {
		// The readOnly field gates the Delete key, canDelete and the toolbar enabling, so keep it
		// in step with the superclass state.
		super.setReadOnly(readOnly);
		this.readOnly = readOnly;
		SwingUtils.setReadOnly(this, readOnly);
	}

	/**
	 * Returns the List of values from this panel.
	 * 
	 * @return the List of values from this panel.
	 */
	public List getList() {
		return model.getList();
	}

	
	public ListTableModel getListModel() {
		return model;
	}

	
	public ExtendedAction getRemoveAction() {
		return removeAction;
	}

	public ExtendedAction getAddAction() {
		return addAction;
	}

	public ExtendedAction getUpAction() {
		return upAction;
	}

	public ExtendedAction getDownAction() {
		return downAction;
	}

	private void initUI() {
		// updateToolBarState dereferences the actions, so it must run after createActions; the
		// selection listener from initHooks depends on the same.
		setLayout(new BorderLayout(0, 0));
		initHooks();
		setPreferredWidths();
		setColumnsEditors();
		TableSupport.initTable(table, true);
		table.enableContextMenuSupport();
		createActions();
		addActions();
		updateToolBarState();
		add(toolbar, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

   
	/**
	 * The position in getAllColumns is used as the model column index, so that list must be in
	 * model column order.
	 */
	private void setPreferredWidths() {
		List allColumns = model.getAllColumns();
		for (int i = 0; i < allColumns.size(); i++) {
			ListTableColumn column = (ListTableColumn) allColumns.get(i);
			setPreferredWidth(column, i);
		}
	}

	/**
	 * Controls the display of this panel's toolbar.
	 * @param visible true/false to show/hide the toolbar.
	 */
	public void showToolbar(boolean visible) {
		toolbar.setVisible(visible);
	}

	/**
	 * Stops editing the cell that is currently being edited, keeping whatever has been entered/changed so far.
	 */
	public void stopEditing() {
		table.stopEditing();
	}

	/**
	 * A column with no renderer or editor keeps the table's default for its class.
	 */
	private void setColumnsEditors() {
		List allColumns = model.getAllColumns();
		for (int i = 0; i < allColumns.size(); i++) {
			ListTableColumn column = (ListTableColumn) allColumns.get(i);
			TableCellRenderer renderer = column.getCellRenderer();
			if (renderer != null) {
				table.getModelColumn(i).setCellRenderer(renderer);
			}
			TableCellEditor editor = column.getCellEditor();
			if (editor != null) {
				table.getModelColumn(i).setCellEditor(editor);
			}
		}
	}
	
	/** Returns the JTable used by this ModifiableListPanel. */
	public JTable getTable() {
		return table;
	}
	
	public ActionToolBar getToolbar() {
		return toolbar;
	}
	private void setPreferredWidth(ListTableColumn col, int modelIndex) {
		table.setColumnPreferredWidth(modelIndex, col.getPreferredWidth());
		int max = col.getMaximumWidth();
      // A maximum width of 0 means no maximum is set.
      if (max != 0) {
           table.getModelColumn(modelIndex).setMaxWidth(max);
      }
   }

	private void initHooks() {
		ListSelectionListener tableSelListener = new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent le) {
					// Intermediate events during a drag are skipped; only the settled selection
					// updates the toolbar.
					if (le.getValueIsAdjusting()) {
						return;
					}
					updateToolBarState();
					tableSelectionChanged();
				}
			};
		table.getSelectionModel().addListSelectionListener(tableSelListener);
		table.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
				// Delete goes through the same path as the remove action, including the
				// confirmation prompt.
				if (e.getKeyCode() == KeyEvent.VK_DELETE && !readOnly) {
					onRemoveSelectedItem();
				}
			}
		});
	}
	
	/**
	 * Returns the selected item.
	 * 
	 * @return the selected item, or null if none is selected.
	 */
	 public Object getSelectedItem() {
		 // The view row is used directly as the list index. With several rows selected, this is
		 // the first one.
		 int row = table.getSelectedRow();
		 if (row != -1) {
			 return model.getList().get(row);
		 }
		 return null;
	 }

	private void tableSelectionChanged() {
		
	}

	private void updateToolBarState() {
		int row = table.getSelectedRow();
		boolean isSelected = (row != -1);
		// Up needs the lowest selected row above 0; Down needs the last row unselected. With 5
		// rows and rows 1 and 4 selected, Up is enabled and Down is disabled.
		upAction.setEnabled(isSelected && row >= 1 && !readOnly);
		downAction.setEnabled(isSelected && !table.isRowSelected(table.getRowCount() - 1) && !readOnly);
		removeAction.setEnabled(isSelected && !readOnly);
	}

	/**
	 * Sets the list of values to be used in this panel and selects the first row, if any.
	 * 
	 * @param modelList the List of values to be used by this panel - cannot be null.
	 */
	public void setList(List modelList) {
		// modelList must not be null, since its size is read. An empty list selects nothing.
		model.setList(modelList);
		if (modelList.size() > 0) {
			table.getSelectionModel().setSelectionInterval(0, 0);
		}
		// Refreshed here as well because an empty list triggers no selection change of its own.
		updateToolBarState();
	}
	
	private void createActions() {
		addAction = new ExtendedAction("additem") {
				public void actionPerformed(ActionEvent e) {
					onAdd();
				}
		};
		removeAction = new ExtendedAction("removeitem") {
				public void actionPerformed(ActionEvent e) {
					onRemoveSelectedItem();
				}
		};
		upAction = new ExtendedAction("moveup") {
				public void actionPerformed(ActionEvent e) {
					onUpSelectedItem();
				}
		};

		downAction = new ExtendedAction("movedown") {
				public void actionPerformed(ActionEvent e) {
					onDownSelectedItem();
				}
		};
	}
	
	protected void onDownSelectedItem() {
		// A pending cell edit is committed before the rows are rearranged.
		table.stopEditing();
      // moveDown returns the new indices; reselecting them keeps the selection on the moved items.
      int[] rows = model.moveDown(table.getSelectedRows());
      table.selectRows(rows);
      onModified();
   }

	protected void onUpSelectedItem() {
		table.stopEditing();
		int[] rows = model.moveUp(table.getSelectedRows());
		table.selectRows(rows);
		onModified();
	}

	protected void onRemoveSelectedItem() {
		table.stopEditing();
		int[] rows = table.getSelectedRows();
		// This is checked before the prompt, so a read-only panel never shows the dialog.
		if (!canDelete(rows)) {
			return;
		}
		// With nothing selected, no dialog is shown and deleteRows receives an empty array.
		if (rows.length > 0 && JOptionPane.showConfirmDialog(this, "Do you want to delete the selected element(s)?", "Delete Selection?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		model.deleteRows(rows);
		if (rows.length > 0) {
			// After deletion, the last removed index holds the item that followed it. Deleting
			// rows 2 and 3 of 6 leaves 4 rows and selects row 3, formerly row 5.
			int lastRow = rows[rows.length - 1];
			if (table.getRowCount() > lastRow) {
				table.addRowSelectionInterval(lastRow, lastRow);
			}
		}
		onModified();
	}

	private boolean canDelete(int[] rows) {
		if (readOnly) {
			return false;
		}
		for (int i = 0; i < rows.length; i++) {
			int row = rows[i];
			if (!canDelete(row)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Per-row hook; here only read-only mode blocks deletion.
	 */
	private boolean canDelete(int row) {
		if (readOnly) {
			return false;
		}
		return true;
	}

	protected void onAdd() {
		table.stopEditing();
		int row = model.addNewItem(-1);
		// -1 means no row was added; nothing is selected or edited, but onModified still runs.
		if (row != -1) {
			table.setRowSelectionInterval(row, row);
			// Editing starts at column index 1, the second column.
			table.startEditing(row, 1);
		}
		onModified();
	}  
	
   /**
    *	Called when the contents of this panel are modified.<br>
    *  The implementation here does nothing;
    *	you might override this method to receive notifications when the contents are modified.
    */
	protected void onModified() {
		
	}

	private void addActions() {
		toolbar.addToolBarAction(addAction);
		toolbar.addToolBarAction(removeAction);
		toolbar.addToolBarAction(upAction);
		toolbar.addToolBarAction(downAction);
		toolbar.setBackground(getBackground());
		toolbar.initToolbar();
		toolbar.initTableToolBarBorder();
	}
	
	/**
	 * Stops any editing and returns true.
	 * 
	 * @return true.
	 */
	public boolean save() {
		table.stopEditing();
		return true;
	}

	
	public boolean checkValid() throws IllegalStateException {
		return true;
	}
	
	/**
	 * Demo with two String columns over Employee rows; the VM exits once the dialog returns.
	 */
	public static void cmtmain(String[] args) {
		ListTableModel listModel = new ListTableModel() {
				protected Object createNewItem() {
					return new Employee();
				}
			};
			listModel.addColumn(new AbstractListTableColumn("Name") {
				public Object getValue(Object fld) {
					return ((Employee) fld).name;
				}

				public void setValue(Object fld, Object value) {
					((Employee) fld).name = (String) value;
				}
			});

			listModel.addColumn(new AbstractListTableColumn("Value") {
				public Object getValue(Object fld) {
					return ((Employee) fld).value;
				}

				public void setValue(Object fld, Object value) {
					((Employee) fld).value = (String) value;
				}
			});

			ModifiableListPanel modifiableListPanel = new ModifiableListPanel(listModel);
			JVDialog dlg = new JVDialog((JFrame) null, modifiableListPanel);
			dlg.setSize(500, 400);
			dlg.showDialog();
			System.exit(0);	
	}
}
