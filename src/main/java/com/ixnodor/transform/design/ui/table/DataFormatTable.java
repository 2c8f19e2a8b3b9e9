/*
 * Shows the fields of a data format as an indented, collapsible tree in a Swing table, where each
 * row is a TableViewDataField taken from the IDataFormatTableView that the model exposes. Most
 * operations get that view through the model, change its collapse, filter or expansion state, call
 * fireTableDataChanged and then reselect a field so the selection survives the row rebuild.
 * Selection changes go to registered DataFieldSelectionListeners once the selection stops
 * adjusting. Clicks in the indent gap of the name column, ctrl+arrow keys and context-menu entries
 * all drive expand and collapse through CollapseAction. Dragging exports the selected field both
 * as a local object and as its name text, and the selected field and column sizes are saved to and
 * restored from the view's UIStateManager. setModel accepts only a DataFormatTableModel, which the
 * casts to that type depend on.
 */
package com.ixnodor.transform.design.ui.table;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldFilter;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.ui.DataFieldSelectionListener;
import com.ixnodor.transform.design.ui.DataFormatView;
import com.ixnodor.transform.design.ui.UIStateManager;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TransferableImpl;
import com.ixnodor.transform.swing.datatransfer.CompoundTransferable;
import com.ixnodor.transform.swing.datatransfer.LocalObjectTransferable;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Color;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Table to display the fields of a DataFormat. The table uses
 * DataFormatTableModel as the data model for the table.
 * 
 */
public class DataFormatTable extends BaseTable implements DataFormatView {

	/**
	 * Exports the source table's selected field; because createTransferable is overridden, export
	 * does not go through the bean property named in the constructor.
	 */
	public static class DataFieldTransferHandler extends TransferHandler {
		private final DataFormatTable sourceTable;

		/**
		 * @param sourceTable
		 */
		public DataFieldTransferHandler(DataFormatTable sourceTable) {
			super("selectedField");
			this.sourceTable = sourceTable;
		}

		/**
		 * Returning null when no row is selected means no transfer is started.
		 */
		protected Transferable createTransferable(JComponent c) {
			DataField dragSelection = sourceTable.getSelectedField();
			if (dragSelection != null) {
				LocalObjectTransferable designElementTransferable = new LocalObjectTransferable(
						dragSelection, DataField.class);
				TransferableImpl textTransfer = new TransferableImpl(
						dragSelection.getName(), null);
				// Receivers that accept DataField get the field object itself, and any other
				// receiver can use the plain name text.
				return new CompoundTransferable(new Transferable[] {
						designElementTransferable, textTransfer });
			} else {
				return null;
			}
		}

	}

	/**
	 * Used only to warn when a click lands on the name column while the model has no view.
	 */
	static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.table");

	/**
	 * Model index of the name column; it is converted to a view index on each press, so
	 * hit-testing still works after the user reorders columns. The constructor overwrites the
	 * initial 0.
	 */
	private int NAME_COLUMN = 0;

	IndentCellRenderer defaultRenderer = null;

	/**
	 * When false, addExpandMenu adds only its trailing separator and no Expand or Collapse
	 * submenus.
	 */
	boolean collapseEnabled = true;

	private static final ImageIcon COLLAPSE_TREE_ICON = ImageUtils.getImage(
			"/images/collapsetree.gif", DataFormatTable.class);

	private static final ImageIcon EXPAND_TREE_ICON = ImageUtils.getImage(
			"/images/expandtree.gif", DataFormatTable.class);

	private static final ImageIcon COPY_ICON = ImageUtils.getImage(
			"/images/copy.gif", DataFormatTable.class);

	/**
	 * Action behind the Expand and Collapse menu entries; the All Sections entries pass a null
	 * section.
	 */
	class CollapseAction extends ExtendedAction {
		DataFieldSection sec;

		int level;

		boolean collapse;

		CollapseAction(String name, DataFieldSection sec, int level,
				boolean collapse) {
			super(name, null);
			this.sec = sec;
			this.level = level;
			this.collapse = collapse;
			setHelpId("Expand/Collapse");
		}

		/**
		 * The view has to rebuild its row list and the model has to fire a change before
		 * reselecting, because collapsing shifts the rows below the section.
		 */
		public void actionPerformed(ActionEvent e) {
			DataFieldSection toCollapseSection = sec;
			IDataFormatTableView dataFormatTableView = getDataFormatTableView();
			if (dataFormatTableView != null) {
				dataFormatTableView
						.collapse(toCollapseSection, level, collapse);
				dataFormatTableView.populateFields();
				fireTableDataChanged();
				if (toCollapseSection != null) {
					selectField(toCollapseSection);
				}
			}
		}
	}

	/**
	 * The renderer has to be registered before any click handling, because getNameColumnRenderer
	 * casts whatever renderer is registered for TableViewDataField.
	 */
	public DataFormatTable(int NAME_COLUMN) {
		defaultRenderer = new IndentCellRenderer();
		// Set the renderer for the data fields.
		setDefaultRenderer(TableViewDataField.class, defaultRenderer);

		setDefaultEditor(TableViewDataField.class,new IndentCellEditor());
		this.NAME_COLUMN = NAME_COLUMN;
		initCollapseSupport();
		enableColumnsSupport();
		bindExpandCollapse();
		// Set the selection mode to single row selection by default.
		this.getSelectionModel()
				.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		enableDrag();
		hookSelectionListener();
	}

	public void enableDrag() {
		DataFormatTable table = this;
		TransferHandler newHandler = new DataFieldTransferHandler(table);
		table.setTransferHandler(newHandler);
		table.setDragEnabled(true);
	}

	public void clearBorder() {
		getScrollPane().setBorder(SwingUtils.EMPTY_BORDER);
	}

	/**
	 * Return the renderer for displaying the name of the datafield with
	 * indentation.
	 */
	public IndentCellRenderer getNameColumnRenderer() {
		TableCellRenderer renderer = getDefaultRenderer(TableViewDataField.class);
		return (IndentCellRenderer) renderer;
	}

	/**
	 * Return the default data model for this view.
	 */
	protected TableModel createDefaultDataModel() {
		return new DefaultDataFormatTableModel();
	}

	/**
	 * Set the DataFieldFilter for this table. The table will be refreshed when
	 * the filter is changed.
	 * 
	 * @param filter
	 *            DataFieldFilter for this table.
	 */
	public void setFilter(DataFieldFilter filter) {
		// Commits any pending edit before the rows are rebuilt, so the edit is not applied to a
		// row that has moved.
		stopEditing();

		// The field and its on-screen position are captured before the filter changes, because the
		// rebuild changes row indexes.
		final DataField fld = getSelectedField();
		final int location = getSelectedFieldLocation();

		IDataFormatTableView dataFormatTableView = getDataFormatTableView();
		if (dataFormatTableView != null) {
			// Clearing a filter that is already clear returns without refreshing the table or
			// touching the selection.
			if (filter == null) {
				if (dataFormatTableView.getFilter() == null) {
					// No need to change anything. Just return.
					return;
				}
			}
			dataFormatTableView.setFilter(filter);
			fireTableDataChanged();
			if (fld != null) {
				selectField(fld, location);
				// The selection is repeated through invokeLater so that it runs after events
				// already queued by the data change, scrolling the row back to the position it
				// had.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						selectField(fld, location);
					}
				});
			}
		}
	}

	/**
	 * Adjusting events are skipped, so listeners get one call per finished change; when no row is
	 * selected they receive null, because getDataField(-1) returns null.
	 */
	void hookSelectionListener() {
		ListSelectionListener tableSelListener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent le) {
				if (le.getValueIsAdjusting()) {
					return;
				}
				DataField selectedField = getSelectedField();
				onSelectionChanged(selectedField);
			}
		};
		getSelectionModel().addListSelectionListener(tableSelListener);
	}

	private void onSelectionChanged(DataField selectedField) {
		for (int i = 0; i < listeners.size(); i++) {
			DataFieldSelectionListener dataFieldSelectionListener = (DataFieldSelectionListener) listeners
					.get(i);
			dataFieldSelectionListener.selectionChanged(selectedField);
		}
	}

	/**
	 * Raw list of DataFieldSelectionListener. Adding the same listener twice makes it notified
	 * twice, and each remove drops only one of the entries.
	 */
	List listeners = new ArrayList();

	public void addDataFieldSelectionListener(
			DataFieldSelectionListener dataFieldSelectionListener) {
		listeners.add(dataFieldSelectionListener);
	}

	public void removeDataFieldSelectionListener(
			DataFieldSelectionListener dataFieldSelectionListener) {
		listeners.remove(dataFieldSelectionListener);
	}

	public void focusComponent() {
		this.requestFocus();
	}

	/**
	 * Set the data model for this table. The table uses DataFormatTableModel as
	 * the data model.
	 * 
	 * @param dataModel
	 *            DataFormatTableModel for this table.
	 */
	public void setModel(TableModel dataModel) {
		// Rejecting other models here keeps the DataFormatTableModel casts elsewhere in this class
		// from failing.
		if (!(dataModel instanceof DataFormatTableModel)) {
			throw new IllegalArgumentException(
					"TableModel should be an instance of DataFormatTableModel");
		}
		super.setModel(dataModel);
	}

	public IDataFormatTableView getDataFormatTableView() {
		DataFormatTableModel model = (DataFormatTableModel) getModel();
		// May return null when the model has no view yet, which is why most callers check it.
		return model.getDataFormatTableView();
	}

	public DataFormat getDataFormat() {
		IDataFormatTableView dataFormatTableView = getDataFormatTableView();
		return dataFormatTableView != null ? dataFormatTableView.getDataFormat()
				: null;
	}

	/**
	 * Return the DataField being currently edited by the table renderer. Return
	 * null if no data field was being edited.
	 */
	public DataField getEditingField() {
		// getEditingRow returns -1 when no cell is being edited, and that case returns null.
		int editingRow = getEditingRow();
		if (editingRow != -1) {
			return getDataField(editingRow);
		} else {
			return null;
		}
	}

	/**
	 * Return the DataField at the given view row.
	 */
	public DataField getDataField(int row) {
		DataField fld = null;
		IDataFormatTableView dataFormatTableView = getDataFormatTableView();
		// A row of -1 or a row at or past the view's field count gives null rather than an index
		// error.
		if (row != -1 && row < dataFormatTableView.getFieldCount()) {
			fld = dataFormatTableView.getField(row).getDataField();
		}
		return fld;
	}

	/**
	 * Return an array of selected DataFields in the table.
	 */
	public DataField[] getSelectedFields() {
		// Fields come back in the same order as the selected rows. With nothing selected the array
		// is empty.
		int[] rows = getSelectedRows();
		DataField[] fields = new DataField[rows.length];
		for (int i = rows.length - 1; i >= 0; i--) {
			fields[i] = getDataField(rows[i]);
		}
		return fields;
	}

	/**
	 * Return the current selected DataField.
	 */
	public DataField getSelectedField() {
		return getDataField(getSelectedRow());
	}

	/**
	 * Return the location of the selected field in the view.
	 */
	public int getSelectedFieldLocation() {
		// setFilter uses this to put the selected row back at the same place after refiltering.
		return getRowLocationInView(getSelectedRow());
	}

	/**
	 * Return the TableViewDataField at the view row.
	 */
	public TableViewDataField getTableViewField(int row) {
		IDataFormatTableView dataFormatTableView = getDataFormatTableView();
		if (dataFormatTableView != null) {
			// Passes the row straight to the view without a range check.
			return dataFormatTableView.getField(row);
		}
		return null;
	}

	public void enableCollapseMenus(boolean enabled) {
		this.collapseEnabled = enabled;
	}

	public void populateFields() {
		IDataFormatTableView dftv = getDataFormatTableView();
		if (dftv != null) {
			dftv.populateFields();
			fireTableDataChanged();
		}
	}

	public void initCollapseSupport() {
		// A press on the toggle area sets consumeClick, so the click event that follows is
		// consumed and other click handlers do not act on it as well.
		MouseAdapter collapseWatcher = new MouseAdapter() {
			boolean consumeClick = false;

			public void mouseClicked(MouseEvent e) {
				if (consumeClick) {
					e.consume();
				}
				consumeClick = false;

			}

			public void mousePressed(MouseEvent e) {
				consumeClick = false;
				// Popup-trigger presses are left alone, so right-clicking opens the context menu
				// without toggling a section.
				if (SwingUtils.isPopupTrigger(e)) {
					return;
				}

				// Resolve the row under the cursor.
				int row = rowAtPoint(e.getPoint());
				int col = columnAtPoint(e.getPoint());
				if (col == -1 || row == -1) {
					return;
				}

				int nameCol = convertColumnIndexToView(NAME_COLUMN);

				IDataFormatTableView tableView = getDataFormatTableView();
				if (col == nameCol) {
					if (tableView == null) {
						log.warn("TableView not set");
						return;
					}

					TableViewDataField fld = tableView.getField(row);

					// Adds up the widths of the columns left of the name column to turn the event
					// x into an offset inside the name cell.
					int preWidth = 0;
					for (int i = 0; i < nameCol; i++) {
						TableColumn tableCol = getColumnModel().getColumn(i);
						preWidth += tableCol.getWidth();
					}

					// Resolve the amount the name is indented into the cell,
					// and resolve our position based on that.
					int x = e.getX() - preWidth;

					int indent = fld.getIndent();
					int indentPts = getNameColumnRenderer().getIndentSettings()
							.getIndentInPoints(indent);

					if (x > indentPts && x < indentPts + 16) {
						// User clicked on the expand/collapse button.
						stopEditing();
						// toggleCollapse returns true only when the view changed. The table is
						// then refreshed and the row reselected. Otherwise the press falls through
						// to normal row selection.
						if (tableView.toggleCollapse(row)) {
							fireTableDataChanged();
							stopEditing();
							addRowSelectionInterval(row, row);
							e.consume();
							consumeClick = true;
							return;
						}
						// If view value did not change then the selection
						// model handles the event.
					}
				}
			}
		};
		addMouseListener(collapseWatcher);
	}

	/**
	 * Starts the search from the currently selected field.
	 */
	public boolean find(IDataFormatTableView.DataFieldMatcher matcher) {
		stopEditing();
		return find(getSelectedField(), matcher);
	}

	public void stopEditing() {
		if (isEditing()) {
			getCellEditor().stopCellEditing();
		}
	}

	/**
	 * The view performs the search, and the match is selected through selectField, which expands
	 * collapsed sections when needed. Returns false when there is no view, no match, or the match
	 * cannot be selected.
	 */
	public boolean find(DataField selectedField, IDataFormatTableView.DataFieldMatcher matcher) {
		stopEditing();
		IDataFormatTableView dataFormatTableView = getDataFormatTableView();
		if (dataFormatTableView != null) {
			DataField selField = dataFormatTableView.find(selectedField,
					matcher);
			if (selField != null) {
				return selectField(selField);
			}
		}
		return false;
	}

	/**
	 * Column sizes are restored before the selection is looked up.
	 */
	public void restoreSelection() {
		IDataFormatTableView dataFormatTableView = getDataFormatTableView();
		if (dataFormatTableView != null) {
			UIStateManager uiStateManager = dataFormatTableView
					.getUIStateManager();
			TableHelper.restoreColumnAndSizes(this, dataFormatTableView
					.getDataFormat(), uiStateManager);
			if (getRowCount() > 0) {
				// The stored value under the key view name plus "Selection" is the qualified name
				// written by saveSelection. When it is missing or no longer resolves, the first
				// row is selected instead.
				String selectionName = dataFormatTableView.getViewName()
						+ "Selection";
				String fieldName = (String) uiStateManager.getUIState(
						getDataFormat(), selectionName);
				DataField selectedField = fieldName != null ? dataFormatTableView
						.getDataFormat().getQualifiedField(fieldName)
						: null;
				if (selectedField != null) {
					selectField(selectedField);
				} else {
					selectRow(0);
				}
			}
			// Runs even when the table has no rows, so the first-view marker is still recorded.
			expandFirstTime(dataFormatTableView, uiStateManager);
		}
		// Any row highlights from before are cleared after the selection is restored.
		clearHighlights();
	}

	/**
	 * On the first view of the data format, expand the collapsed top-level
	 * sections if the format has at most three top-level fields.
	 * 
	 * @param dataFormatTableView
	 * @param uiStateManager
	 */
	private void expandFirstTime(IDataFormatTableView dataFormatTableView,
			UIStateManager uiStateManager) {
		String firstView = (String) uiStateManager.getUIState(
				dataFormatTableView.getDataFormat(), "first-view");
		// A null "first-view" entry means this format has not been shown before. The entry is set
		// to "false" afterwards, so the expansion happens once for each format in a state manager.
		if (firstView == null) {
			DataFormat dataFormat = dataFormatTableView.getDataFormat();
			// Example: a format with two top-level fields, one of them a collapsed section, gets
			// that section expanded and the view repopulated. A format with four top-level fields
			// gets nothing expanded, but the marker is still set.
			if (dataFormat.getFieldCount() <= 3) {
				boolean expanded = false;
				for (int i = 0; i < dataFormat.getFieldCount(); i++) {
					DataField field = dataFormat.getField(i);
					if (field instanceof DataFieldSection) {
						DataFieldSection section = (DataFieldSection) field;
						if (dataFormatTableView.isCollapsedState(section)) {
							dataFormatTableView.setCollapsedState(section,
									false);
							expanded = true;
						}
					}
				}
				if (expanded)
					dataFormatTableView.populateFields();
			}
			uiStateManager.setUIState(dataFormatTableView.getDataFormat(),
					"first-view", "false");
		}
	}

	/**
	 * Stores null when nothing is selected, which makes restoreSelection fall back to row 0.
	 */
	public void saveSelection() {
		IDataFormatTableView dataFormatTableView = getDataFormatTableView();
		if (dataFormatTableView != null) {
			TableHelper.saveColumnSizes(this, dataFormatTableView
					.getDataFormat(), dataFormatTableView.getUIStateManager());
			String selectionName = dataFormatTableView.getViewName()
					+ "Selection";
			DataField fld = getSelectedField();
			String fldName = fld == null ? null : fld.getQualifiedName();
			dataFormatTableView.getUIStateManager().setUIState(
					dataFormatTableView.getDataFormat(), selectionName, fldName);
		}
	}

	public boolean selectField(DataField fld) {
		return selectField(fld, -1);
	}

	/**
	 * A null colour selects the row instead of highlighting it. The lookup may expand collapsed
	 * sections to reach the field.
	 */
	public boolean highlightField(DataField fld, Color clr) {

		int row = getRowForField(fld);
		if (row != -1) {
			if (clr != null)
				super.addHighlight(row, clr);
			else
				setRowSelectionInterval(row, row);
			makeVisible(row);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Return the row of the field without expanding collapsed sections.
	 * @param fld
	 * @return the row of the field, or -1 if it is not shown
	 */
	public int getRowForFieldNoExpand(DataField fld) {
		IDataFormatTableView dataFormatTableView = getDataFormatTableView();
		if (dataFormatTableView != null && fld != null) {
			// Returns whatever index the view reports, so a field hidden inside a collapsed
			// section is not found here.
			int selectedFieldRow = dataFormatTableView.getDataFieldIndex(fld);
			return selectedFieldRow;
		} else {
			return -1;
		}
	}
	public int getRowForField(DataField fld) {
		IDataFormatTableView dataFormatTableView = getDataFormatTableView();
		if (dataFormatTableView != null && fld != null) {
			int selectedFieldRow = dataFormatTableView.getDataFieldIndex(fld);
			// A -1 index means the field is hidden or absent. expandFieldPath returns true when it
			// opened sections, and only then is the table refreshed and the index looked up again.
			// The result can still be -1.
			if (selectedFieldRow == -1) {
				// Field not found. Try expanding the tree to find the
				// field.
				if (dataFormatTableView.expandFieldPath(fld)) {
					fireTableDataChanged();
					selectedFieldRow = dataFormatTableView
							.getDataFieldIndex(fld);
				}
			}
			return selectedFieldRow;
		} else {
			return -1;
		}
	}
	
	/**
	 * Select the given field, scrolling its row to the given location if one
	 * is given.
	 */
	public boolean selectField(DataField fld, int location) {
		stopEditing();
		if (fld == null) {

			return false;
		} else {
			// Fields that do not belong to the current data format are rejected before any row
			// lookup or expansion.
			if (!fld.isAncestor(getDataFormat())) {
				return false;
			}
		}

		int selectedFieldRow = getRowForField(fld);
		if (selectedFieldRow != -1) {
			setRowSelectionInterval(selectedFieldRow, selectedFieldRow);
			// A location of -1 means no target position, so makeVisible only scrolls the row into
			// view.
			if (location != -1) {
				makeVisible(selectedFieldRow, location);
			} else {
				makeVisible(selectedFieldRow);
			}
			return true;
		} else {
			return false;
		}
	}

	public void fireTableDataChanged() {
		((DataFormatTableModel) getModel()).fireTableDataChanged();
	}

	public void fireFieldUpdated(DataField fld) {
		((DataFormatTableModel) getModel()).fireFieldUpdated(fld);
	}

	protected void addToContextMenu(JPopupMenu menu, JTable table, Point pt,
			int row, int col) {
		// A press outside any row gives row -1 and therefore a null field. The menu then gets only
		// the expand and collapse entries, followed by the base table's items.
		DataField fld = getDataField(row);
		addToContextMenu(menu, fld, pt);
		super.addToContextMenu(menu, table, pt, row, col);
	}

	/**
	 * Allows other tables to fill the context menu for datafield.
	 */
	public void addToContextMenu(JPopupMenu menu, final DataField fld, Point pt) {
		addExpandMenu(menu, fld);
		boolean copyEnabled = true;
		// The Copy submenu needs a field, because each of its actions reads from fld when it runs.
		if (copyEnabled && fld != null) {
			JMenu copySpecialMenu = new JMenu("Copy");
			copySpecialMenu.setIcon(COPY_ICON);

			ExtendedAction copyNameAction = new ExtendedAction("Name",null) {
				public void actionPerformed(ActionEvent e) {
					SwingUtils.copyToClipboard(menu, fld.getName());
				}
			};
			copyNameAction.setHelpId("Copy Name/Qualified Name");

			ExtendedAction copyQualifiedNameAction = new ExtendedAction(
					"Qualified Name",null) {
				public void actionPerformed(ActionEvent e) {
					SwingUtils.copyToClipboard(menu, fld.getQualifiedName());
				}
			};
			copyQualifiedNameAction.setHelpId("Copy Name/Qualified Name");

			ExtendedAction copyMangledQualifiedNameAction = new ExtendedAction(
					"Qualified Name (Mangled)",null) {
				public void actionPerformed(ActionEvent e) {
					SwingUtils.copyToClipboard(menu, fld
							.getQualifiedName(true));
				}
			};
			copyMangledQualifiedNameAction.setHelpId("Copy Name/Qualified Name");

			ExtendedAction copyMangledQualifiedNameWitIndexAction = new ExtendedAction(
			"Qualified Name (with index)",null) {
				public void actionPerformed(ActionEvent e) {
					String qualifiedName = fld.getQualifiedName(true);
					// Every dot gets an index before it, so "A.B.C" becomes "A[0].B[0].C", and the
					// last segment has no index.
					qualifiedName = qualifiedName.replace(".","[0].");
					SwingUtils.copyToClipboard(menu,qualifiedName);
				}
			};
			copyMangledQualifiedNameWitIndexAction.setHelpId("Copy Name/Qualified Name");
			
			ExtendedAction copyDetailedNameAction = new ExtendedAction(
			"Detailed Name",null) {
				public void actionPerformed(ActionEvent e) {
					SwingUtils.copyToClipboard(menu,fld.getDetailedName());
				}
			};
			copyDetailedNameAction.setHelpId("Copy Name/Qualified Name");

			ExtendedAction copyDescriptionAction = new ExtendedAction(
			"Description",null) {
				public void actionPerformed(ActionEvent e) {
					SwingUtils.copyToClipboard(menu,fld.getDescription());
				}
			};
			copyDescriptionAction.setHelpId("Copy Name/Qualified Name");
		
			// Callers with no mouse point pass null, and the submenu then has no copy-cell entry.
			if(pt != null) {
				copySpecialMenu.add(getCopyCellAction(pt).createMenuItem());
				copySpecialMenu.addSeparator();
			}
			copySpecialMenu.add(copyNameAction.createMenuItem());
			copySpecialMenu.addSeparator();
			copySpecialMenu.add(copyQualifiedNameAction.createMenuItem());
			copySpecialMenu.add(copyMangledQualifiedNameAction.createMenuItem());
			copySpecialMenu.add(copyMangledQualifiedNameWitIndexAction.createMenuItem());
			copySpecialMenu.addSeparator();
			copySpecialMenu.add(copyDetailedNameAction.createMenuItem());
			copySpecialMenu.addSeparator();
			copySpecialMenu.add(copyDescriptionAction.createMenuItem());
			menu.addSeparator();
			menu.add(copySpecialMenu);
		}
	}

	public void addExpandMenu(JPopupMenu menu, DataField fld) {
		if (collapseEnabled) {
			JMenu collapseMenu = new JMenu("Collapse");
			collapseMenu.setIcon(COLLAPSE_TREE_ICON);
			JMenu expandMenu = new JMenu("Expand");
			expandMenu.setIcon(EXPAND_TREE_ICON);
			collapseMenu
					.add(new CollapseAction("All Sections", null, 0, true)
							.createMenuItem());
			expandMenu
					.add(new CollapseAction("All Sections", null, 0, false)
							.createMenuItem());
			// The This Section entries appear only for section fields. Their accelerators match
			// the ctrl+arrow keys bound in bindExpandCollapse, so the menu shows the same
			// shortcuts.
			if (fld instanceof DataFieldSection) {
				DataFieldSection sec = (DataFieldSection) fld;
				collapseMenu.addSeparator();
				CollapseAction collapseAction = new CollapseAction(
						"This Section", sec, 0, true);
				collapseAction.setAccelerator("ctrl LEFT");
				collapseMenu.add(collapseAction.createMenuItem());
				expandMenu.addSeparator();
				CollapseAction expandAction = new CollapseAction(
						"This Section", sec, 0, false);
				// Add the keystrokes to the Collapse/Expand values.
				expandAction.setAccelerator("ctrl RIGHT");
				expandMenu.add(expandAction.createMenuItem());
			}
			menu.add(expandMenu);
			menu.add(collapseMenu);
		}
		menu.addSeparator();
	}

	/**
	 * Binds ctrl+LEFT and ctrl+RIGHT in the table's WHEN_FOCUSED input map, so the keys act only
	 * while the table has focus.
	 */
	private void bindExpandCollapse() {
		CollapseAction collapseActionGlobal = new CollapseAction(
				"This Section", null, 0, true) {

			public void actionPerformed(ActionEvent e) {
				DataField selectedField = getSelectedField();
				if (selectedField == null)
					return;
				IDataFormatTableView dataFormatTableView = getDataFormatTableView();
				// ctrl+LEFT collapses the selected section when it is expanded. Otherwise it moves
				// the selection to the parent section, or at top level to the row above.
				if (selectedField instanceof DataFieldSection
						&& !dataFormatTableView
								.isCollapsedState(selectedField)) {
					// Use super actionPerformed
					sec = (DataFieldSection) selectedField;
					super.actionPerformed(e);
				} else {
					DataFieldSection parentSection = selectedField
							.getParentSection();
					if (parentSection != null) {
						selectField(parentSection);
					} else {
						// Then check previous field
						int rowForField = getRowForField(selectedField);
						// On the first row this asks for row -1, which gives null, and selectField
						// then does nothing.
						DataField dataField = getDataField(rowForField - 1);
						selectField(dataField);
					}

				}

			}

		};
		CollapseAction expandActionGlobal = new CollapseAction("This Section", null, 0, false) {

			public void actionPerformed(ActionEvent e) {
				DataField selectedField = getSelectedField();
				if (selectedField == null)
					return;
				IDataFormatTableView dataFormatTableView = getDataFormatTableView();
				// ctrl+RIGHT expands the selected section when it is collapsed. Otherwise it moves
				// the selection down one row.
				if (selectedField instanceof DataFieldSection
						&& dataFormatTableView.isCollapsedState(selectedField)) {
					// Use super actionPerformed
					sec = (DataFieldSection) selectedField;
					super.actionPerformed(e);
				} else {
					int rowForField = getRowForField(selectedField);
					// On the last row the next index is past the field count, which gives null, so
					// the selection stays where it is.
					DataField dataField = getDataField(rowForField + 1);
					selectField(dataField);
				}

			}

		};
		// Add the keystrokes to the Collapse/Expand values.
		expandActionGlobal.setAccelerator("ctrl RIGHT");
		collapseActionGlobal.setAccelerator("ctrl LEFT");

		getInputMap().put(
				KeyStroke.getKeyStroke(expandActionGlobal.getAccelerator()),
				"expand");
		getInputMap().put(
				KeyStroke.getKeyStroke(collapseActionGlobal.getAccelerator()),
				"collapse");
		getActionMap().put("expand", expandActionGlobal);
		getActionMap().put("collapse", collapseActionGlobal);

	}

}
