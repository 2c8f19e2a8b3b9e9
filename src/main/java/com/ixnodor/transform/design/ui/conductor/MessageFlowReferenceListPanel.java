/*
 * Edits a list of message flow references in a three-column table: a blank leading column, a
 * reference type chosen from every ServiceElementType value, and a reference name chosen from an
 * editable combo. setMessageFlowReferences loads the references into the display list. The toolbar
 * actions and the Delete key change that list and reload it, and updateReferences writes the list
 * back into the same MessageFlowReferences object. The name combo is shared by all rows and is
 * refilled with names from the project scope each time a name cell's editor is requested, so
 * setProjectScope must be called before any name cell is edited.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.ServiceElementType;
import com.ixnodor.transform.design.conductor.MessageFlowReferences;
import com.ixnodor.transform.design.conductor.MessageFlowReferences.MessageFlowReference;
import com.ixnodor.transform.swing.table.AbstractDisplayListModel;
import com.ixnodor.transform.swing.table.AbstractDisplayListPanel;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.DisplayListTable;
import com.ixnodor.transform.util.ListUtil;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;

class MessageFlowReferenceListPanel extends AbstractDisplayListPanel {
	/**
	 * These indices must match the order of columnNames in ReferencesListModel and the literal
	 * column numbers used in initTable.
	 */
	private static final int EMPTY_COLUMN = 0;
	private static final int REFERENCE_TYPE_COLUMN = 1;
	private static final int REFERENCE_COLUMN = 2;
	
	/**
	 * A single combo serves as the type editor for every row; initTable fills its model once.
	 */
	JComboBox referenceTypeCombo = new JComboBox();
	/**
	 * A single combo instance is shared by all rows, and setReferenceNames replaces its model for
	 * each row before it is edited.
	 */
	JComboBox referenceNameCombo = new JComboBox();
	private MessageFlowReferences messageFlowReferences;
	/**
	 * When true, isCellEditable refuses every cell and the Delete key does nothing.
	 */
	private boolean readOnly;
	ProjectScope projectScope;
	
	public MessageFlowReferenceListPanel(boolean readOnly) {
		super();
		this.readOnly = readOnly;
		// Both methods use displayListTable, so they run only after the superclass constructor has
		// finished.
		initTable();
		initHooks();
	}
	
	@Override
	protected DisplayListTable createTable() {
		return new DisplayListTable() {
			// Before the name editor is returned, the shared combo is refilled with the names of
			// the scope's elements of this row's type, and the row's current name is selected. For
			// example, a row of type X named "Orders" gets a list of every X element with "Orders"
			// selected. Because this lookup runs on every edit, a changed type offers new choices
			// the next time the name cell is edited.
			public TableCellEditor getCellEditor(int row, int column) {
				if (column == REFERENCE_COLUMN) {
					// The table row index is used directly as the display list index.
					MessageFlowReference ref = (MessageFlowReference) MessageFlowReferenceListPanel.this.getDisplayList().get( row );
					setReferenceNames(ref.getType(), ref.getName());
				}
				return super.getCellEditor( row, column );
			}
		};
	}
	
	public void setProjectScope(ProjectScope projectScope) {
		this.projectScope = projectScope;
	}
	protected AbstractDisplayListModel createModel() {
		return new ReferencesListModel();
	}

	void setMessageFlowReferences(MessageFlowReferences messageFlowReferences) {
		// The object is kept so that updateReferences can write the edited list back into it.
		this.messageFlowReferences = messageFlowReferences;
		super.setDisplayList(messageFlowReferences.getReferences(), null);
	}
	
	public boolean updateReferences() {
		// The current display list, with any rows added, removed, reordered or edited, replaces
		// the references, and the method always returns true.
		messageFlowReferences.setReferences(super.getDisplayList());
		return true;
	}
	
	protected void initTable() {
		// Columns 0, 1 and 2 are EMPTY_COLUMN, REFERENCE_TYPE_COLUMN and REFERENCE_COLUMN; the
		// leading column is held to the narrow empty-column width.
		displayListTable.getColumnModel().getColumn( 0 ).setMaxWidth( BaseTable.EMPTY_COLUMN_WIDTH );
		displayListTable.getColumnModel().getColumn( 1 ).setPreferredWidth( 175 );
		displayListTable.getColumnModel().getColumn( 2 ).setPreferredWidth( 135 );
		referenceTypeCombo.setModel(new DefaultComboBoxModel(ServiceElementType.values()));
		DefaultCellEditor referenceTypeEditor = new DefaultCellEditor(referenceTypeCombo);
		displayListTable.getColumnModel().getColumn(REFERENCE_TYPE_COLUMN).setCellEditor(referenceTypeEditor);
		DefaultCellEditor referenceNameEditor = new DefaultCellEditor(referenceNameCombo);
		displayListTable.getColumnModel().getColumn(REFERENCE_COLUMN).setCellEditor(referenceNameEditor);
		// The name combo is editable, so a name not found among the scope's elements can still be
		// typed in.
		referenceNameCombo.setEditable(true);
	}

	
	// ==========================
	// hooks
	// ==========================
	private void initHooks() {
		displayListTable.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// The toolbar actions are disabled separately by MessageFlowReferencesPanel; this
				// key check keeps Delete from bypassing read-only mode.
				if (e.getKeyCode() == KeyEvent.VK_DELETE && !readOnly)
					onRemoveSelectedItem();
			}
		});
	}
	
	// ================
	// toolbar actions
	// ================

	void onAddItem() { 
		// Any open cell edit is ended before the list is changed and reloaded.
		stopEditing();
		MessageFlowReference ref = new MessageFlowReference();
		// Only the name is set here; the type keeps whatever default MessageFlowReference gives
		// it.
		ref.setName("New Reference");
		List displayList = getDisplayList();
		displayList.add(ref);
		// The index is taken after the add. With 3 existing references, the new one sits at index
		// 3, and that row is selected after the reload.
		int lastRow = displayList.size() - 1;
		setDisplayList(displayList, null);
		displayListTable.setRowSelectionInterval(lastRow, lastRow);
	}
	
	void onRemoveSelectedItem() {
		stopEditing();
		int[] selectedRows = displayListTable.getSelectedRows();
		// With nothing selected, no dialog is shown.
		if (selectedRows.length == 0)
			return;
		// Rows are removed only on Yes; No or closing the dialog leaves the list unchanged.
		if (JOptionPane.showConfirmDialog(this,
			                                "Do you want to delete the selected reference(s)?",
			                                "Delete Selection?",
			                                JOptionPane.YES_NO_OPTION)
			  != JOptionPane.YES_OPTION)
			return;
		List displayList = getDisplayList();
		ListUtil.remove(displayList, selectedRows);
		setDisplayList(displayList, null);
	}

	private void stopEditing() {
		displayListTable.stopEditing();
	}

	void onMoveUp() {
		stopEditing();
		List displayList = getDisplayList();
		ListUtil.moveRowsUp(displayList, displayListTable.getSelectedRows());
		setDisplayList(displayList, null);
	}
	
	
	void onMoveDown() {
		stopEditing();
		List displayList = getDisplayList();
		ListUtil.moveRowsDown(displayList, displayListTable.getSelectedRows());
		setDisplayList(displayList, null);
	}
	
	/**
	 * Names are listed in the order the scope returns its elements. If the selected name is not
	 * among them, the editable combo still shows it as typed text.
	 */
	public void setReferenceNames(ServiceElementType referenceType, String selectedReferenceName) {
		List serviceElementsForType = projectScope.getServiceElements(referenceType);
		String[] referenceNames = new String[serviceElementsForType.size()];
		for (int j = 0; j < serviceElementsForType.size(); j++ ){
			String elementName = ((IDesignElement)serviceElementsForType.get(j)).getName();
			referenceNames[j] = elementName;
		}
		referenceNameCombo.setModel(new DefaultComboBoxModel(referenceNames));
		referenceNameCombo.setSelectedItem(selectedReferenceName);
	}
	public class ReferencesListModel extends AbstractDisplayListModel {
		/**
		 * This order matches the EMPTY_COLUMN, REFERENCE_TYPE_COLUMN and REFERENCE_COLUMN indices.
		 */
		String[] columnNames = {BaseTable.NO_COLUMN_NAME, "Reference Type", "Reference Name"};
	
		protected int getDefaultColumn() {
			// This is the same index as REFERENCE_COLUMN.
			return 2;
		}

		/**
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		public int getColumnCount() {
			return columnNames.length;
		}
	
		/**
		 * @see javax.swing.table.TableModel#isCellEditable(int, int)
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Only the leading empty column is read-only, unless the whole panel is read-only.
			if (columnIndex != EMPTY_COLUMN && !readOnly) {
				return true;
			}
			return false;
		}
	
		/**
		 * @see javax.swing.table.TableModel#getColumnName(int)
		 */
		public String getColumnName(int columnIndex) {
			return columnNames[columnIndex];
		}
	
		/**
		 * @see javax.swing.table.TableModel#getColumnClass(int)
		 */
		public Class getColumnClass(int columnIndex) {
			return String.class;
		}
	
		public Object getValueAt(Object toDisplay, int columnIndex) {
			// A row that is not a MessageFlowReference shows an empty string in every column.
			if (toDisplay instanceof MessageFlowReference) {
				MessageFlowReference messageFlowReference = (MessageFlowReference) toDisplay;
				switch (columnIndex) {
					case EMPTY_COLUMN:
						return null;
					case REFERENCE_TYPE_COLUMN:
						return messageFlowReference.getType();
					case REFERENCE_COLUMN:
						return messageFlowReference.getName();
				}
			}
			return "";
		}
	
		/**
		 * Edits to the leading column are ignored. The casts rely on the editors: the type combo
		 * yields ServiceElementType constants, and the name combo yields Strings.
		 */
		public void setValueAt(Object toDisplay, Object value, int columnIndex) {
	        if ( toDisplay instanceof MessageFlowReference ) {
	        	MessageFlowReference messageFlowReference = (MessageFlowReference) toDisplay;
	            switch( columnIndex ) {                
                    case REFERENCE_TYPE_COLUMN:
                    	messageFlowReference.setType((ServiceElementType) value);
                        break;
                    case REFERENCE_COLUMN:
                    	messageFlowReference.setName((String) value);
                        break;
                }
            }
		}

	}
}
