/*
 * Edits the list of query finders held by a QueryManager design element. A table shows each
 * finder's name, condition and generated SQL, and a toolbar adds, edits, deletes and reorders the
 * finders. setDesignElement points both this view and the inner FindersTablemodel at the same
 * manager, so the table and the handlers work on one list. Add and edit open a QueryFinderDialog
 * that changes a finder in place, while deletes and moves go through the model, which also reports
 * the design change. A find API scans finders by name or condition, wrapping around the list from
 * the current selection.
 */
package com.ixnodor.transform.design.ui.persistence;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.persistence.QueryManager;
import com.ixnodor.transform.design.persistence.QueryManager.QueryFinder;
import com.ixnodor.transform.design.ui.DesignElementUI;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.ui.FormulaDesignContextTableCellProvider;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView.DataFieldMatcher;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView.DefaultDataFieldMatcher;
import com.ixnodor.transform.design.ui.table.TableFormulaHelper;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.table.BaseTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.InputStream;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

public class QueryManagerUI extends DesignElementUI implements FormulaDesignContextTableCellProvider{

	BaseTable finderTable = new BaseTable();
	ActionToolBar toolbar = new ActionToolBar();
	FindersTablemodel findersModel = new FindersTablemodel();
	ExtendedAction upAction;
	ExtendedAction downAction;
	ExtendedAction addAction;
	ExtendedAction editAction;
	ExtendedAction removeAction;
	JPanel finderPanel = new JPanel();
	/**
	 * Lists the fields of the manager's database table format; a single click on a field name
	 * inserts it into an open condition editor (see hookInputListeners).
	 */
	PersistenceDatabaseFormatTable databaseTableFormatTable = new PersistenceDatabaseFormatTable();
	/**
	 * Set only by setDesignElement and null until then; every toolbar handler and find method
	 * reads it.
	 */
	QueryManager queryManager;

	public QueryManagerUI() {
		// The model is installed first because the column lookups below rely on the four columns
		// it reports.
		finderTable.setModel(findersModel);
		try {
			init();
			SwingUtils.setViewPanelProperties(this);
			hookInputListeners();
			DataTypeConstants.getFieldDataTypes();
			// Column 0 has no header name and is kept narrow.
			finderTable.getColumnModel().getColumn(0).setMaxWidth(20);
			finderTable.enableContextMenuSupport();
			finderTable.enableColumnsSupport();
			TableHelper.initTable(finderTable, true);
			TableHelper.initTable(databaseTableFormatTable, false);
			
			databaseTableFormatTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Column 2 holds the query condition, so it gets the formula editor and renderer,
			// which take their context from getFormulaDesignContext(row, column).
			finderTable.getColumnModel().getColumn(2).setCellEditor(TableFormulaHelper.createFormulaCellEditor(this));
			finderTable.getColumnModel().getColumn(2).setCellRenderer(TableFormulaHelper.createFormulaCellRenderer(this));
			initAddItemSupport(finderTable);
		} catch (Exception ex) {
			log.error(new StringBuilder("Stack Trace : ").append(ex.getMessage()).toString(), ex);
		}
	}

	public void focusComponent() {
		finderTable.requestFocus();
	}

	public Insets getInsets() {
		return DEFAULT_INSETS;
	}	
	public FormulaDesignContext getFormulaDesignContext() {
		// Context whose only source is the database table format, with no finder parameters.
		return new FormulaDesignContext(queryManager, new Object[] { databaseTableFormatTable.getDataFormat() });
	}	
	/**
	 * Per-row context for the condition column: the sources are the table format and that row's
	 * finder parameters, and the table format is also passed as the main source.
	 */
	public FormulaDesignContext getFormulaDesignContext(int row, int column) {
		QueryFinder queryFinder = findersModel.getFinder(row);
		DataFormat parameters = queryFinder.getParameters();
		DataFormat srcFormat = databaseTableFormatTable.getDataFormat();
		return new FormulaDesignContext(queryManager, new Object[] { srcFormat, parameters }, srcFormat);
	}

	/**
	 * Routes the table's add-item gesture, as TableHelper defines it, to the same handler as the
	 * Add toolbar button.
	 */
	void initAddItemSupport(JTable table) {
		TableHelper.enableAddItemSupport(table, new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				onAddItem();
			}
		});
	}

	void hookInputListeners() {
		MouseAdapter nlistMouseListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int selCol = databaseTableFormatTable.columnAtPoint(e.getPoint());
				int selRow = databaseTableFormatTable.rowAtPoint(e.getPoint());
				// Only a single click on column 0 of a real row counts; rowAtPoint gives -1 below
				// the last row.
				if (selCol == 0 && selRow != -1 && e.getClickCount() == 1) {
					DataField fld = databaseTableFormatTable.getDataField(selRow);
					inputFieldClicked(fld.getName());
				}

			}

		};
		databaseTableFormatTable.addMouseListener(nlistMouseListener);
	}

	void init() {
		BorderLayout borderLayout1 = new BorderLayout();
		finderPanel.setLayout(borderLayout1);
		toolbar.setOpaque(false);
		finderPanel.setOpaque(false);
		finderPanel.add(toolbar, BorderLayout.NORTH);
		toolbar.setBorder(new SimpleLineBorder(SimpleLineBorder.BOTTOM, SwingUtils.getBorderLineColor()));
		finderPanel.add(finderTable.getScrollPane(), BorderLayout.CENTER);
		finderTable.getScrollPane().setBorder(SwingUtils.EMPTY_BORDER);
		addToolButtons();
		initHooks();
		// A 1x1 grid lets the finder panel fill the whole view.
		setLayout(new GridLayout(1, 1, 10, 20));
		add(finderPanel);
	}

	/**
	 * Accepts either a QueryFinder or a string that the manager resolves to one, then selects its
	 * row; it returns false in every case.
	 */
	public boolean selectLocation(Object location, String property) {
		if (location instanceof String) {
			location = queryManager.getLocationFromString((String) location);
		}
		if (location instanceof QueryManager.QueryFinder) {
			select((QueryFinder) location);
		}
		return false;
	}

	private void select(QueryManager.QueryFinder finder) {
		int row = findersModel.getRow(finder);
		if (row != -1) {
			finderTable.selectRow(row);
		}
	}

	void initHooks() {
		ListSelectionListener tableSelListener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent le) {
				// Skips intermediate events during a drag, so the toolbar is updated once per
				// selection change.
				if (le.getValueIsAdjusting()) {
					return;
				}
				updateToolbarState();
			}
		};
		finderTable.getSelectionModel().addListSelectionListener(tableSelListener);
	}

	/**
	 * Read-only views keep the actions as setReadOnly left them. With a selection, Up and Down
	 * depend only on the first selected row; for example, rows {0,3} disable Up.
	 */
	private void updateToolbarState() {
		if (isReadOnly()) {
			return;
		}
		int rows[] = finderTable.getSelectedRows();
		if (rows.length == 0) {
			upAction.setEnabled(false);
			downAction.setEnabled(false);
			removeAction.setEnabled(false);
			editAction.setEnabled(false);
		} else {
			editAction.setEnabled(true);
			removeAction.setEnabled(true);
			upAction.setEnabled(canMoveUp(rows[0]));
			downAction.setEnabled(canMoveDown(rows[0]));
		}
	}

	boolean canMoveUp(int row) {
		if (row == 0) {
			return false;
		}
		return true;
	}

	boolean canMoveDown(int row) {
		if (row == finderTable.getRowCount() - 1) {
			return false;
		}
		return true;
	}	
	/**
	 * Every action except Add starts disabled; updateToolbarState enables them once rows are
	 * selected.
	 */
	void addToolButtons() {
		upAction = new ExtendedAction("movefieldup") {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				onUpSelectedItem();
			}
		};
		downAction = new ExtendedAction("movefielddown") {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				onDownSelectedItem();
			}
		};
		addAction = new ExtendedAction("Add New Query", "/images/add.gif") {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				onAddItem();
			}
		};
		editAction = new ExtendedAction("Edit Query", "/images/modifyfield.gif", "/images/modifyfielddisabled.gif", "/images/modifyfield.gif") {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				onEditSelectedItem();
			}
		};
		editAction.setDescription("Edit Query");
		removeAction = new ExtendedAction("Delete Selected Query(s)", "/images/removefaded.gif", "/images/removedisabled.gif", "/images/remove.gif") {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				onRemoveSelectedItem();
			}
		};
		toolbar.addToolBarAction(addAction);
		toolbar.addToolBarAction(editAction);
		toolbar.addToolBarAction(removeAction);
		toolbar.addToolBarAction(upAction);
		toolbar.addToolBarAction(downAction);
		toolbar.initToolbar();
		upAction.setEnabled(false);
		downAction.setEnabled(false);
		removeAction.setEnabled(false);
		editAction.setEnabled(false);
	}

	/**
	 * An open cell edit is committed before the order changes. The full-table refresh in moveRows
	 * drops the selection, so each moved row is reselected at its new index (rows {2,3} become
	 * {1,2}) and the last one is scrolled into view.
	 */
	void onUpSelectedItem() {
		if (finderTable.isEditing()) {
			finderTable.getCellEditor().stopCellEditing();
		}
		int rows[] = finderTable.getSelectedRows();
		if (findersModel.moveRows(rows, true) == true) {
			for (int i = 0; i < rows.length; i++) {
				finderTable.addRowSelectionInterval(rows[i] - 1, rows[i] - 1);
			}
			if (rows.length > 0) {
				TableHelper.makeVisible(finderTable, rows[rows.length - 1]);
			}
		}
		return;
	}

	/**
	 * Mirrors onUpSelectedItem with an offset of +1, scrolling the first moved row into view.
	 */
	void onDownSelectedItem() {
		if (finderTable.isEditing()) {
			finderTable.getCellEditor().stopCellEditing();
		}
		int rows[] = finderTable.getSelectedRows();
		if (findersModel.moveRows(rows, false) == true) {
			for (int i = 0; i < rows.length; i++) {
				finderTable.addRowSelectionInterval(rows[i] + 1, rows[i] + 1);
			}
			if (rows.length > 0) {
				TableHelper.makeVisible(finderTable, rows[0]);
			}
		}
		return;
	}

	/**
	 * The finder is added to the manager before the dialog opens, because the dialog edits it in
	 * place; cancelling removes it again. Its default name uses the count before adding, so three
	 * existing finders give Query3. On OK the last row (count - 1) is selected.
	 */
	void onAddItem() {
		if (isReadOnly()) {
			return;
		}
		if (finderTable.isEditing()) {
			finderTable.getCellEditor().stopCellEditing();
		}
		QueryManager.QueryFinder finder = queryManager.addFinder("Query" + queryManager.getFinderCount(), "");
		QueryFinderDialog dlg = new QueryFinderDialog(getFrame(), "New Query");
		dlg.setHelpId("Defining Queries In Persistence Designer", HelpManager.getHelpManager());
		dlg.setFinder(finder, queryManager.getDatabaseTableFormat(), getContext());
		if (dlg.showDialog() == true) {
			findersModel.fireTableDataChanged();
			fireDesignElementModified();
			finderTable.addRowSelectionInterval(queryManager.getFinderCount() - 1, queryManager.getFinderCount() - 1);
		} else {
			queryManager.removeFinder(finder);
		}
	}

	/**
	 * Runs only when exactly one row is selected; the dialog changes that finder in place, and the
	 * row is reselected after the full refresh.
	 */
	void onEditSelectedItem() {
		int rows[] = finderTable.getSelectedRows();
		if (rows.length == 1) {
			QueryManager.QueryFinder finder = findersModel.getFinder(rows[0]);
			QueryFinderDialog dlg = new QueryFinderDialog(getFrame(), "Edit Query");
			dlg.setHelpId("Defining Queries In Persistence Designer", HelpManager.getHelpManager());
			dlg.setFinder(finder, queryManager.getDatabaseTableFormat(), getContext());
			if (dlg.showDialog() == true) {
				fireDesignElementModified();
				findersModel.fireTableDataChanged();
				finderTable.addRowSelectionInterval(rows[0], rows[0]);
			}
		}
	}

	/**
	 * Asks for confirmation only when rows are selected; with no selection no dialog appears and
	 * deleteRows receives an empty array.
	 */
	void onRemoveSelectedItem() {
		int rows[] = finderTable.getSelectedRows();
		if (rows.length > 0) {
			if (JOptionPane.showConfirmDialog(this, "Do you want to delete the selected query(ies)?", "Delete Selection?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}
		}
		findersModel.deleteRows(rows);
	}

	/**
	 * Inserts the clicked field name at the caret, replacing any selected text, but only while a
	 * condition cell (column 2) is being edited with a text editor; otherwise the click has no
	 * effect.
	 */
	public void inputFieldClicked(String text) {
		if (finderTable.isEditing()) {
			int row = finderTable.getEditingRow();
			int col = finderTable.getEditingColumn();
			if (col == 2) {
				Component cmp = finderTable.getEditorComponent();
				if (cmp instanceof JTextComponent) {
					JTextComponent textCmp = (JTextComponent) cmp;
					String str = textCmp.getText();
					textCmp.replaceSelection(text);
					textCmp.requestFocus();
				}
			}
		}
	}

	protected boolean supportsChangeDetection() {
		return true;
	}
	/**
	 * Casts the element, so an element that is not a QueryManager throws ClassCastException. Row 0
	 * of the field table is preselected when the manager has at least one finder.
	 */
	protected void setDesignElement(IDesignElement designElement) {
		queryManager = (QueryManager) designElement;
		findersModel.setQueryManager(queryManager);
		databaseTableFormatTable.setDataFormat(queryManager.getDatabaseTableFormat());
		if(queryManager.getFinderCount() > 0){
			databaseTableFormatTable.selectRow(0);
		}
		setReadOnly(isReadOnly());
	}

	/**
	 * Only disables; a false argument leaves the actions as they are.
	 */
	private void setReadOnly(boolean readOnly) {
		if (readOnly) {
			upAction.setEnabled(!readOnly);
			downAction.setEnabled(!readOnly);
			addAction.setEnabled(!readOnly);
			removeAction.setEnabled(!readOnly);
			editAction.setEnabled(!readOnly);
		}
	}
	
	/**
	 * Commits any open cell edit so its value reaches the model; it always reports success.
	 */
	public boolean updateDesignElement() {
		if (finderTable.isEditing()) {
			finderTable.getCellEditor().stopCellEditing();
		}
		return true;
	}

	/**
	 * Adapts the manager's finder list to the table: rows are read from queryManager on demand, so
	 * changes made by the dialogs show after a fireTableDataChanged call.
	 */
	class FindersTablemodel extends javax.swing.table.AbstractTableModel {
		private QueryManager queryManager;

		void setQueryManager(QueryManager queryManager) {
			this.queryManager = queryManager;
			fireTableDataChanged();
		}

		QueryManager.QueryFinder getFinder(int row) {
			return queryManager.getFinder(row);
		}

		QueryManager getQueryManager() {
			return queryManager;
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
			if (queryManager != null) {
				return queryManager.getFinderCount();
			}
			return 0;
		}

		/**
		 * No cell is edited through the model, so setValueAt does nothing.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
		
		public void setValueAt(Object aValue ,int rowIndex, int columnIndex){
			
		}
		
		/**
		 * Column 0 has no content and yields an empty string; column 3 asks the manager to build
		 * the SQL select each time the cell is read.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			QueryFinder finder = queryManager.getFinder(rowIndex);
			if (columnIndex == 1) {
				return finder.getMethodSignature();
			} else if (columnIndex == 2) {
				return finder.getCondition();
			} else if (columnIndex == 3) { // SQL
				return queryManager.getSQLSelectString(finder);
			}
			return "";
		}

		/**
		 * Removes from the highest index down so the lower indices stay valid, which relies on the
		 * ascending order that JTable.getSelectedRows returns. Returns true when at least one row
		 * was given.
		 */
		boolean deleteRows(int rows[]) {
			for (int i = rows.length - 1; i >= 0; i--) {
				queryManager.removeFinder(rows[i]);
			}
			fireDesignElementModified();
			fireTableDataChanged();
			if (rows.length > 0) {
				return true;
			}
			return false;
		}

		/**
		 * Moves nothing if any row is at the edge in the chosen direction. Up swaps in ascending
		 * order and Down in descending order, so a block of adjacent rows shifts as one: moving
		 * rows {2,3} up swaps 2 with 1, then 3 with 2, ending at {1,2}.
		 */
		boolean moveRows(int rows[], boolean up) {
			int maxRow = queryManager.getFinderCount();
			for (int i = 0; i < rows.length; i++) {
				if (up == true) {
					if (rows[i] == 0) {
						return false;
					}
				} else {
					if (rows[i] == maxRow - 1) {
						return false;
					}
				}
			}
			if (up == true) {
				for (int i = 0; i < rows.length; i++) {
					int target = rows[i] - 1;
					queryManager.swapFinder(rows[i], target);
				}
			} else {
				for (int i = rows.length - 1; i >= 0; i--) {
					int target = rows[i] + 1;
					queryManager.swapFinder(rows[i], target);
				}
			}
			fireDesignElementModified();
			fireTableDataChanged();
			if (rows.length > 0) {
				return true;
			}
			return false;
		}

		/**
		 * Compares by identity rather than equals; returns -1 when the finder is absent.
		 */
		public int getRow(QueryManager.QueryFinder finder) {
			int maxRow = queryManager.getFinderCount();
			for (int i = 0; i < maxRow; i++) {
				if (queryManager.getFinder(i) == finder) {
					return i;
				}
			}
			return -1;
		}
	}
	/**
	 * Header names; index 0 is the unnamed narrow column.
	 */
	static final String[] columnNames = { BaseTable.NO_COLUMN_NAME, "Query Name", "Query Condition", "SQL" };
	
	/**
	 * Property keys read from the find properties by findInQuery.
	 */
	public static final String SHOULD_SEARCH_CONDITION = "Search.Condition";
	public static final String SHOULD_SEARCH_PARAMETER = "Search.Parameter";
    public static final String QUERY_SEARCH_XML = "QuerySearch.xml";

    
    /**
     * Loads QuerySearch.xml from this class's package; the stream is null if the resource is
     * absent.
     */
    public InputStream getFindXML() {
        return QueryManagerUI.class.getResourceAsStream(QUERY_SEARCH_XML);
    }

    
    public boolean find(FindProperties propertiesMap) {
    	 DataFieldMatcher matcher = new DefaultDataFieldMatcher(propertiesMap);
    	 return findInQueryManager(matcher);
    	}    

    /**
     * Any direction value other than Search.Direction.Up searches downward.
     */
    private boolean findInQueryManager(DataFieldMatcher matcher) {
        int selRow = finderTable.getSelectedRow();
        boolean searchDown = true;
        if (matcher.getProperty("Search.Direction").equals("Search.Direction.Up")) {
            searchDown = false;
        }
        if(searchDown) {
            return findNext(selRow, matcher);
        } else {
            return findPrevious(selRow, matcher);
        }
    }
    
    /**
     * Scans the rows after the selection, then wraps from row 0 to just before it, so the selected
     * row itself is not checked again. With no selection (selRow -1), the first loop covers every
     * row. The first hit becomes the only selection and is scrolled into view.
     */
    private boolean findNext(int selRow, DataFieldMatcher matcher) {
      boolean match = false;  
    	for (int i = selRow+1; i < queryManager.getFinderCount();++i) {
    		QueryFinder queryFinder = queryManager.getFinder(i);
            if (findInQuery(queryFinder, matcher)) {
            	finderTable.getSelectionModel().setSelectionInterval(i,i);
                finderTable.makeVisible(i);
                match = true;
                break;
              }
        }
    	if (!match) {
        	 for (int i = 0 ; i < selRow; ++i) {
          		QueryFinder queryFinder = queryManager.getFinder(i);
                  if (findInQuery(queryFinder, matcher)) {
                  	finderTable.getSelectionModel().setSelectionInterval(i,i);
                      finderTable.makeVisible(i);
                      match =  true;
                      break;
                    }
              }
    	}
        return match;
    }

    /**
     * Scans upward from the row above the selection, then wraps from the last row down to just
     * below it. With no selection, the first loop does not run and the second covers every row;
     * for example, four finders are scanned 3, 2, 1, 0.
     */
    private boolean findPrevious(int selRow, DataFieldMatcher matcher) {
        boolean match = false;
    	for (int i = selRow - 1 ; i >= 0 && i < queryManager.getFinderCount(); --i) {
    		QueryFinder queryFinder = queryManager.getFinder(i);
            if (findInQuery(queryFinder, matcher)) {
            	finderTable.getSelectionModel().setSelectionInterval(i,i);
                finderTable.makeVisible(i);
                match = true;
                break;            	
              }
        }
        if (!match) {
        	 for (int i = queryManager.getFinderCount() - 1 ; i >= selRow + 1; --i) {
          		QueryFinder queryFinder = queryManager.getFinder(i);
                  if (findInQuery(queryFinder, matcher)) {
                  	finderTable.getSelectionModel().setSelectionInterval(i,i);
                      finderTable.makeVisible(i);
                      match =  true;
                      break;
                    }
              }
    	}
         return match;
    }

    
    /**
     * When the properties are absent, name search defaults to on and condition search to off. A
     * hit on the name or, if enabled, on the condition is enough.
     */
    private boolean findInQuery(QueryFinder finder, DataFieldMatcher matcher) {
        boolean searchName = toBooleanValue(matcher.getProperty("Search.Name"), true);
        boolean searchCondition = toBooleanValue(matcher.getProperty(SHOULD_SEARCH_CONDITION), false);
        boolean searchParameters = toBooleanValue(matcher.getProperty(SHOULD_SEARCH_PARAMETER), false);

        boolean matchCase = toBooleanValue(matcher.getProperty("Search.Criteria.MatchCase"), false);
        boolean matchWord = toBooleanValue(matcher.getProperty("Search.Criteria.MatchWord"), false);

        String searchText = (String)matcher.getProperty("Search.Text");
    	String name = finder.getName();
        if (searchName && isMatch(name, searchText, matchCase, matchWord)) {
            return true;
        }
        
        if (searchCondition && isMatch(finder.getCondition(), searchText, matchCase, matchWord)) {
            return true;
        }
             
        return false;
    }
            
    /**
     * Null text never matches. Without matchCase, both sides are lowercased first. Exact mode
     * needs the whole text to equal the search; otherwise a substring hit is enough, and an empty
     * search matches any non-null text.
     */
    private boolean isMatch(String findIn, String search, boolean matchCase, boolean exact) {
        if (findIn == null) {
        	return false;
        }
        if (!matchCase) {
            findIn = findIn.toLowerCase();
            search = search.toLowerCase();
        }
		
        if (exact) {
			if (findIn.equals(search)) {
				return true;
			} else {
				return false;
			}
		}
		if ((findIn.indexOf(search) != -1)||(search.length()==0)) {
			
			return true;
		}
		return false;
	}
	
	/**
	 * A Boolean is used as is; a String counts as true only when it equals "true" exactly, so
	 * "TRUE" is false. Anything else, including null, falls back to the default.
	 */
	private static boolean toBooleanValue(Object componentValue, boolean defaultValue) {
		if (componentValue instanceof Boolean) {
			return ((Boolean)componentValue).booleanValue();
		} else if (componentValue instanceof String) {
			return componentValue.equals("true");
		}
		return defaultValue;
	}	
	
}
