/*
 * Extends JTable with the shared behaviour of the application's tables: row-height management, a
 * chain of highlighters applied to every rendered cell, mouse resizing of rows and columns, a
 * right-click menu, CSV and per-column copy actions, and HTML export of the table contents. The
 * context menu is built on demand from actionManager, which initTable and addTableFormatMenus fill
 * and the public add methods extend. The autoAdjust flags are shared state: the selection listener
 * built in initTable reads one, and editCellAt, editingStopped and editingCanceled read the other,
 * to re-fit row heights. Per-row heights are recorded in tableRowInfo whenever setRowHeight(row,
 * h) runs, and tableChanged replays them after the whole table has been reset.
 * enableContextMenuSupport, enableCommentSupport and initCopyMenu are opt-in; menus and
 * annotations appear only after the matching call.
 */
package com.ixnodor.transform.swing.table;

import com.ixnodor.transform.swing.ActionManager;
import com.ixnodor.transform.swing.CustomToolTip;
import com.ixnodor.transform.swing.DesktopUtil;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.ToolTipSupport;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.swing.icon.ToolTipIcon;
import com.ixnodor.transform.swing.text.TextEditComponent;
import com.ixnodor.transform.util.ExecUtil;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ComboBoxEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Base table class used throughout the application.
 */
public class BaseTable extends JTable  {
	/**
	 * Upper bound on the body rows toHTML writes; for example, a 25000-row model exports only its
	 * first 20000 rows.
	 */
	private static final int MAX_HTML_ROWS = 20000;
    static Log log = LogFactory.getLog("com.ixnodor.transform.swing");
	
	/**
	 * Appended after every tag toHTML writes, so the exported file uses the platform's line
	 * ending.
	 */
	static final String lineSeparator = IOUtil.LINE_SEPARATOR;
	/**
	 * icon used in comments
	 */
	public final static ImageIcon commentIcon = ImageUtils.getImage("/images/comment.png", BaseTable.class);
	
	/**
	 * Stays null until enableCommentSupport runs, which is why stopEditing and addToContextMenu
	 * check it before use.
	 */
	TableAnnotationSupport annotationSupport;
	/**
	 * Hide, show, add and remove requests for model columns are forwarded to this helper by the
	 * column methods below.
	 */
	TableColumnSupport columnSupport = new TableColumnSupport(this);
	/**
	 * Created lazily by getScrollPane, so repeated calls return the same scroll pane.
	 */
	JScrollPane scroller;
	String title="Table";

	/**
	 * When false, isCellEditable rejects every cell, whatever the model says.
	 */
	boolean editable=true;
	/**
	 * Assigned by enableContextMenuSupport; the same object is registered as both a mouse listener
	 * and a key listener, and is added to the enclosing viewport as well.
	 */
	MouseListener mouseListenerForContextMenu;

    
	/**
	 * Overridden methods such as setRowHeight and tableChanged can be called from JTable's
	 * constructor before initTable assigns this field, so both check it for null. tableChanged
	 * also nulls it on purpose while replaying heights, so that the replay is not recorded again.
	 */
	private TableRowInfo tableRowInfo;

	/**
	 * Holds the context-menu actions; addToContextMenu copies them into each freshly built popup.
	 */
	ActionManager actionManager = new ActionManager();

	/**
	 * When true, editCellAt, the document listener and editingStopped/editingCanceled re-fit the
	 * edited row's height.
	 */
	private boolean autoAdjustHeightOnEdit;
	/**
	 * When true, the selection listener from initTable fits the selected row and restores the
	 * previous row's height.
	 */
	private boolean autoAdjustHeightOnSelect;
	/**
	 * Set by enableContextMenuSupport; addContextListenerToViewport attaches the listener to the
	 * viewport only when this is true.
	 */
	private boolean contextMenu;
	/**
	 * Applied by prepareRenderer to every rendered cell; the multi-row highlighter is registered
	 * first in initTable, and the zebra highlighter is inserted at index 0 when enabled.
	 */
	HighlighterList highlighterList = new HighlighterList();
	MultiRowHighlighter multiRowHighlighter = new MultiRowHighlighter(this);
	/**
	 * Non-null exactly while row resizing is enabled; setRowResizable creates it or removes it.
	 */
	protected TableRowResizer rowResizer;
	protected TableColumnResizer columnResizer;	 

	/**
	 * Assigned in the static block below, depending on the look and feel and the JRE.
	 */
	public static String NO_COLUMN_NAME;
	public static  int EMPTY_COLUMN_WIDTH;
	static int MAX_TOOLTIP_WIDTH;
	 
	static {

        // A native look and feel on a JRE other than 1.4 gets a one-space placeholder and width
        // 20; any other setup gets an empty string and width 10.
        if (SwingUtils.isNativeLookAndFeel() && !ExecUtil.isJRE("1.4")) {
	    	NO_COLUMN_NAME =" ";
	    	EMPTY_COLUMN_WIDTH =20;
	    	
	    } else {
	    	NO_COLUMN_NAME ="";
	    	EMPTY_COLUMN_WIDTH =10;	    	
	    }	    	    
	    // Same value in both branches.
	    MAX_TOOLTIP_WIDTH = 500;
	}
	
	/**
	 * Uses JTable's default model; initTable then adds this class's behaviour.
	 */
	public BaseTable() {
		 
		initTable();
	}

	public BaseTable(TableModel model) {
		super(model);
		initTable();
	}
	
    public void removeEditor() {
    	super.removeEditor();
    }
    
	/**
	 * Commits any open edit, and hides a shown comment, before the column changes position.
	 */
	public void columnMoved(TableColumnModelEvent e) {
		stopEditing();
		super.columnMoved(e);
	}
		
	/**
	 * Also commits the open edit before the column margins change, since that happens during
	 * column resizing.
	 */
	public void columnMarginChanged(ChangeEvent e) {
		stopEditing();
		super.columnMarginChanged(e);
	}
	

	/**
	 * The selection model can still hold indices beyond the current row count after rows are
	 * removed. If any index is out of range, this returns an empty array rather than a partial
	 * one; for example, a selection of {1, 5} in a 4-row table gives {}.
	 */
	public int[] getSelectedRows() {
		int[] rows = super.getSelectedRows();
		int rowCount = getRowCount();
		for (int i = 0; i < rows.length; i++) {
			int row = rows[i];
			if (row < 0 || row  >= rowCount) {
				return new int[0];	
			}
		}			
		
		return rows;
	}
	
	/**
	 * Same guard for the single selection: for example, selected row 7 in a 5-row table gives -1.
	 */
	public int getSelectedRow() {
		int row = super.getSelectedRow();
		if (row >= 0 && row  < getRowCount()) {
			return row;
		} 
		return -1;
	}

	
	/**
	 * Sets up highlighting, key bindings, resizers, menus, client properties and listeners. It
	 * runs after the JTable constructor and the field initializers, so every field used here is
	 * already set.
	 */
	private void initTable() {
		highlighterList.addHighlighter(multiRowHighlighter);
		// Removing code from default key binding
		getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
		// Only the exact value "false" of the resize-table system property turns off both row and
		// column resizing; an absent property or any other value leaves both on.
		boolean resize = true;
		if ("false".equals(System.getProperty("resize-table"))) {
			resize = false;
		} 
		setResizable(resize, resize);
		
		// Installs the table's find support on this table.
		new TableFindAction().install(this);
		addTableFormatMenus();
		
				
		actionManager.add(null);
		// Adds "View As HTML" to the context actions, in the AFTER1 layer; it runs showAsHTML.
		actionManager.add(new ExtendedAction("View As HTML", "/images/html.gif") {
			{
				setDescription("Save table contents in a HTML file and view it using default browser");
				setHelpId("Viewing Table as HTML Page");
			}
			public void actionPerformed(ActionEvent e) {
				showAsHTML();
			}
		}, ActionManager.AFTER1);
		
		// Asks JTable to stop editing when focus leaves the table, and to start editing when a key
		// is typed on a cell.
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);		
		putClientProperty("JTable.autoStartsEdit", Boolean.TRUE);		
		
		// Repaints the whole table whenever it gains or loses focus.
		addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				repaint();
			}

			public void focusLost(FocusEvent e) {
				repaint();
			}
			
		});			
		// The UIManager key is optional; an absent value means no zebra highlight.
		Boolean zebraHiglightVal = (Boolean) UIManager.get("use.zebra-highlight");
		setZebraHighlight(zebraHiglightVal == null ? false : zebraHiglightVal.booleanValue());
		
		// The grid style from showLines is applied only when the key is present and true.
		Boolean useLines = (Boolean) UIManager.get("table.use.lines");
		if (useLines != null && useLines) {
			showLines();
		}
		// Created only now, so heights set by the JTable constructor before this point are not
		// recorded.
		tableRowInfo = new TableRowInfo();
		// Listener that undoes the previous auto-fit and fits the newly selected row; its three
		// fields remember the row, height and row object from before the last fit.
		getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			int previousHeight=0;
			int previousRow=-1;
			Object previousRowObject;
			
			public void valueChanged(ListSelectionEvent e) {
				// Only the final event of a drag or other multi-step selection change is handled.
				if (e.getValueIsAdjusting()) {
					return;
				}
				
				if (autoAdjustHeightOnSelect) {
					// Restores the old row before reading the new row's height, so previousHeight
					// always holds the height from before the fit.
					resizeOldRow();
					
					int selectedRow = getSelectedRow();
					if (selectedRow != -1) {					
						previousHeight=getRowHeight(selectedRow);
						previousRow=selectedRow;
						// A row object is recorded only for a RowTableModel; for other models
						// previousRowObject stays null.
						if (getModel() instanceof RowTableModel) {
							previousRowObject = ((RowTableModel)getModel()).getRowObject(selectedRow);
						} 
						adjustRowSize(selectedRow);
					}
				}
			}

			// Restores the saved height only when the same object (compared by ==) is still at
			// that index. For example, after a row is deleted above it, the index holds a
			// different object and nothing is restored. With a non-RowTableModel both sides are
			// null, so the height is always restored.
			void resizeOldRow() {
				if (previousRow != -1) {
					Object rowObject=null;
					
					if (getModel() instanceof RowTableModel && 
							getModel().getRowCount() > previousRow ) {
						rowObject = ((RowTableModel)getModel()).getRowObject(previousRow);
					}					
					
					if (previousRowObject == rowObject) {
						TableSupport.setRowHeight(BaseTable.this, previousRow, previousHeight);
					}			
				}
			}
		});
		// getScrollPane is called here, so the scroll pane exists from construction on.
		enableMouseResize();
	}
	
	/**
	 * Adds the auto-format action and a "Row Height" submenu; it is protected, so subclasses can
	 * change these menus.
	 */
	protected void addTableFormatMenus() {

		actionManager.add(null);
		ExtendedAction autoFormat = new ExtendedAction("Table Auto Format", "/images/tableautoformat.gif") {
			{
				setDescription("Resizes the row and the columns of table for best fit.");				
				setHelpId("Table Auto Formatting");
			}
			public void actionPerformed(ActionEvent e) {				
				TableSupport.resizeToFit(BaseTable.this);
			}
		};
		actionManager.add(autoFormat, ActionManager.AFTER1);

		List rowActions = new ArrayList();

		rowActions.add(new ExtendedAction("Single Line", null) {
			{
				setDescription("Set the height of selected rows to one line of text");
				setHelpId("Controlling Row Height in Tables");
				putValue("Layer", ActionManager.AFTER1);
			}

			public void actionPerformed(ActionEvent e) {
				// Applies to each valid selected row; the range check in getSelectedRows means
				// stale indices produce no work.
				int[] selRows = getSelectedRows();
				for (int i = 0; i < selRows.length; i++) {
					int selRow = selRows[i];

					TableSupport.setRowHeightToDefault(BaseTable.this, selRow);
				}
			}
		});
		rowActions.add(new ExtendedAction("Auto Fit Row(s)", null) {
			{
				setDescription("Auto fit height of selected rows (best fit)");
				setHelpId("Controlling Row Height in Tables");
			}

			public void actionPerformed(ActionEvent e) {
				int[] selRows = getSelectedRows();
				for (int i = 0; i < selRows.length; i++) {
					int selRow = selRows[i];

					TableSupport.resizeRowContentToFit(BaseTable.this, selRow);
				}
			}
		});
		rowActions.add(null);
		rowActions.add(new ExtendedAction("Auto Fit Row on selection", null) {
			{
				setDescription("Auto fits height of a row when selected. Restores old height when selection moves out.");
				setHelpId("Controlling Row Height in Tables");
			}

			// The "checked" value is read from and written to the table's own flag, so the menu
			// check mark always mirrors isAutoAdjustHeightOnSelect.
			public Object getValue(String key) {
				if (key.equals("checked")) {
					return isAutoAdjustHeightOnSelect() ? Boolean.TRUE : Boolean.FALSE;
				}
				return super.getValue(key);
			}

			public void putValue(String key, Object value) {
				if (key.equals("checked")) {
					setAutoAdjustHeightOnSelect(((Boolean) value).booleanValue());
				} else {
					super.putValue(key, value);
				}
			}

			public void actionPerformed(ActionEvent e) {
				// Clicking the entry toggles the flag, which fires the property change.
				boolean toSet = !isAutoAdjustHeightOnSelect();
				setAutoAdjustHeightOnSelect(toSet);
			}
		});

		rowActions.add(new ExtendedAction("Auto Fit Row on edit", null) {
			{
				setDescription("Auto fit height of the row whne you edit a cell.");
				setHelpId("Controlling Row Height in Tables");
			}

			// Same write-through of "checked" as the selection toggle above, here bound to
			// autoAdjustHeightOnEdit.
			public Object getValue(String key) {
				if (key.equals("checked")) {
					return isAutoAdjustHeightOnEdit() ? Boolean.TRUE : Boolean.FALSE;
				}
				return super.getValue(key);
			}

			public void putValue(String key, Object value) {
				if (key.equals("checked")) {
					setAutoAdjustHeightOnEdit(((Boolean) value).booleanValue());
				} else {
					super.putValue(key, value);
				}
			}

			public void actionPerformed(ActionEvent e) {
				boolean toSet = !isAutoAdjustHeightOnEdit();
				setAutoAdjustHeightOnEdit(toSet);
			}
		});
		// The list of actions appears as one "Row Height" submenu with its icon.
		addContextPopupMenuActions("Row Height", ImageUtils.getImage("/images/rowheight.gif", this), rowActions);

	}	
	/**
	 * Ctrl plus the mouse wheel over the scroll pane grows or shrinks the table font, then
	 * recomputes the default row height for the new font size.
	 */
	void enableMouseResize() {

		getScrollPane().addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				if (e.isControlDown()) {
					Font font = BaseTable.this.getFont();
					float currentSize = font.getSize();
					// A positive rotation, toward the user, adds WHEEL_DOWN_FONT_INCREMENT; zero
					// or negative rotation adds WHEEL_UP_FONT_INCREMENT.
					if (e.getWheelRotation() > 0) {
						BaseTable.this.setFont(font.deriveFont(currentSize + SwingUtils.WHEEL_DOWN_FONT_INCREMENT));
					} else {
						BaseTable.this.setFont(font.deriveFont(currentSize + SwingUtils.WHEEL_UP_FONT_INCREMENT));
					}
					TableSupport.setDefaultRowHeight(BaseTable.this);
				}
			}
		});
	}
	
	public void setResizable(boolean row, boolean column) {
		setRowResizable(row);
		setColumnResizable(column);
	}

	/**
	 * Idempotent: enabling reuses an existing resizer, and disabling calls remove() and drops the
	 * reference so a later enable creates a fresh one.
	 */
	public void setRowResizable(boolean row) {
		if (row) {
			if (rowResizer == null) {
				rowResizer = new TableRowResizer(this);
			}
		} else {
			if (rowResizer != null) {
				rowResizer.remove();
				rowResizer = null;
			}				
		} 		
	}

	public void setColumnResizable(boolean column) {
		if (column) {
			if (columnResizer == null) {
				columnResizer = new TableColumnResizer(this);
			}
		} else {
			if (columnResizer != null) {
				columnResizer.remove();
				columnResizer = null;
			}						
		}
	}	
	
	/**
	 * A press that starts a resize must not also move the selection.
	 */
	public void changeSelection(int row, int column, boolean toggle, boolean extend) {
		// ignore selection changes while a row or column is being resized
		if (isResizing()) {
			return;
		}
		super.changeSelection(row, column, toggle, extend);        	
	}
	
	/**
	 * The resize state is read from the cursor, compared by identity with the shared cursors of
	 * the two resizers.
	 */
	private boolean isResizing() {
		return (getCursor() == TableColumnResizer.resizeCursor
				|| getCursor() == TableRowResizer.resizeCursor);
	}

	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		boolean toRet = super.processKeyBinding(ks, e, condition, pressed);
		if (toRet) {
			if (e.getKeyCode() != KeyEvent.VK_TAB && e.getKeyChar() != '\t') {
				if (condition ==JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT) {
					if (hasFocus()) {
						getEditorComponent();
					}
				}
			}
		}
		return toRet;
	}

	/**
	 * Returns false without editing during a resize. After a successful start it focuses the
	 * editor, links its focus order back to the table and, if auto-fit on edit is on, fits the row
	 * and tracks later text changes.
	 */
	public boolean editCellAt(int row, int column, EventObject e) {
		// no editing while a row or column is being resized
		if (isResizing()) {
			return false;
		}
		if (super.editCellAt(row, column, e)) {
			if (editorComp != null) {
				editorComp.requestFocus();
                fixEditorComponentNextFocus();
				if (autoAdjustHeightOnEdit) {
					adjustRowSize(row, column);
					hookSizeAdjuster(editorComp);
				}
			}
			return true;
		}
		return false;
	}

	private void fixEditorComponentNextFocus() {
        // make the table the next focusable component of the editor (and of a combo box's editor)
        if (editorComp instanceof JComponent) {
            JComponent jcmp = (JComponent) editorComp;
            // An explicit next-focusable component set by the editor is kept; a combo box's inner
            // editor component is always pointed back at the table.
            if (jcmp.getNextFocusableComponent() == null) {
                jcmp.setNextFocusableComponent(this);
            }
            if (jcmp instanceof JComboBox) {
                JComboBox cmb = (JComboBox) jcmp;
                ComboBoxEditor comboEditor = cmb.getEditor();
                if (comboEditor != null) {
                    Component comboCmp = comboEditor.getEditorComponent();
                    if (comboCmp instanceof JComponent) {
                        ((JComponent)comboCmp).setNextFocusableComponent(this);
                    }
                }
            }
        }
    }
    
	/**
	 * Re-fits the editing row on each insert or removal in the editor's document. Both listeners
	 * are detached once the editor component is hidden, so a listener does not outlive its edit
	 * session.
	 */
	void hookSizeAdjuster(Component editorComp) {
		class DocumentChangeListener implements DocumentListener {
			public void insertUpdate(DocumentEvent e) {
				adjustRowSize(getEditingRow(), getEditingColumn());
			}

			public void removeUpdate(DocumentEvent e) {
				adjustRowSize(getEditingRow(), getEditingColumn());
			}

			/**
			 * Attribute-only changes do not alter text length, so no resize.
			 */
			public void changedUpdate(DocumentEvent e) {

			}
		}

		Document doc = getTextDocument(editorComp);
		if (doc != null) {
			DocumentChangeListener documentChangeListener = new DocumentChangeListener();
			doc.addDocumentListener(documentChangeListener);
			editorComp.addComponentListener(new ComponentListener() {
				public void componentResized(ComponentEvent e) {
				}

				public void componentMoved(ComponentEvent e) {
				}

				public void componentShown(ComponentEvent e) {
				}

				public void componentHidden(ComponentEvent e) {
					editorComp.removeComponentListener(this);
					doc.removeDocumentListener(documentChangeListener);
				}
			});
		}
	}

	/**
	 * Only TextEditComponent editors expose a document; for any other editor this returns null and
	 * hookSizeAdjuster adds nothing.
	 */
	private Document getTextDocument(Component editorComp) {
		if (editorComp instanceof TextEditComponent) {
			TextEditComponent textEditComponent = (TextEditComponent) editorComp;
			return textEditComponent.getDocument();
		} 
		return null;
	}

	/**
	 * Uses the editor's preferred height as the minimum for the fitted row; a row of -1, meaning
	 * no edit in progress, is ignored.
	 */
	private void adjustRowSize(int editedRow, int editedCol) {
		if (editedRow != -1 && autoAdjustHeightOnEdit) {
			Component editorComponent = getEditorComponent();
			Dimension dimension = editorComponent.getPreferredSize();
			TableSupport.resizeRowContentToFit(this, editedRow, editedCol, (int) dimension.getHeight());
		}
	}
	
	private void adjustRowSize(int editedRow) {		
		TableSupport.resizeRowContentToFit(this, editedRow);
	}
	
	
	public void editingStopped(ChangeEvent e) {
        // Captured before super runs, because removing the editor resets editingRow to -1.
        int editedRow=editingRow;
        int editedCol=editingColumn;		
		super.editingStopped(e);
		if (autoAdjustHeightOnEdit) {
			TableSupport.resizeRowContentToFit(this, editedRow);
		}
	}

	public void editingCanceled(ChangeEvent e) {
        // Same capture as editingStopped, so the row can be re-fitted after the edit is cancelled.
        int editedRow=editingRow;
        int editedCol=editingColumn;		
		super.editingCanceled(e);
		if (autoAdjustHeightOnEdit) {			
			TableSupport.resizeRowContentToFit(this, editedRow);
		}
	}

	/**
	 * Every per-row height set on the table, including those from TableSupport, is also recorded
	 * for replay.
	 */
	public void setRowHeight(int row, int rowHeight) {
		super.setRowHeight(row, rowHeight);
		if (tableRowInfo != null) {
			tableRowInfo.setRowHeight(this, row, rowHeight);
		}
	}

	public void setModel(TableModel dataModel) {
		super.setModel(dataModel);
	}
	
	
	public void tableChanged(TableModelEvent e) {		
		if (e.getType() == TableModelEvent.INSERT) {

		} else if (e.getType() == TableModelEvent.DELETE) {

		}
		super.tableChanged(e);
		// A non-positive uniform height skips the reset and replay entirely.
		int rowHeight = getRowHeight();
		boolean tableChanged = false;
		// A null event, first row HEADER_ROW or last row Integer.MAX_VALUE means all rows changed.
		// All rows are then reset to the uniform height and the recorded per-row heights are
		// replayed.
		if (rowHeight > 0) {
			if (e == null || e.getFirstRow() == TableModelEvent.HEADER_ROW) {			
				setRowHeight(rowHeight);
				tableChanged = true;
			} else {
				// Updates that end at Integer.MAX_VALUE mean all rows changed. For example, an
				// update of rows 3 to 5 keeps all per-row heights and triggers no replay.
				int end = e.getLastRow();
				if (end == Integer.MAX_VALUE) {
					setRowHeight(rowHeight);
					tableChanged = true;					
				}
			}
		}

		if (tableChanged) {
			if (tableRowInfo != null) {
				// While the field is null, setRowHeight calls made by restoreRowSizes are not
				// recorded again; the field is put back afterwards.
				TableRowInfo tempRowInfo = tableRowInfo;
				tableRowInfo = null;
				if (tempRowInfo != null) {
					tempRowInfo.restoreRowSizes(this);
				}
				tableRowInfo = tempRowInfo;
			}
		}
	}
	
	public void addHighlight(int row, Color color) {
		multiRowHighlighter.addHighlight(row, color);
	}
	
	public void clearHighlights() {
		multiRowHighlighter.clear();
	}
	
	/**
	 * Each highlighter in highlighterList may restyle the component after the normal preparation
	 * and before it is painted.
	 */
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component cmp = super.prepareRenderer(renderer, row, column);
		highlighterList.highlight(cmp, this, row, column);		
		return cmp;
	}

	/**
	 * Called from the JTable constructor, before this class's fields are initialized; it replaces
	 * the Object, Icon, ImageIcon and Boolean renderers.
	 */
	protected void createDefaultRenderers() {
		super.createDefaultRenderers();
		setDefaultRenderer(Object.class, new BaseTableCellRenderer());
		setDefaultRenderer(Icon.class, new IconRenderer());
		setDefaultRenderer(ImageIcon.class, new IconRenderer());
		setDefaultRenderer(Boolean.class, new BooleanRenderer());
	}

	/**
	 * Centers icons horizontally and aligns them to the top of tall rows.
	 */
	class IconRenderer extends BaseTableCellRenderer {
		public IconRenderer() {
			setHorizontalAlignment(JLabel.CENTER);
			setVerticalAlignment(JLabel.TOP);
		}

		public void setValue(Object value) {
			// Values that are not Icons render as blank; only ToolTipIcon values carry a tooltip,
			// and other values clear any previous one.
			setIcon(value instanceof Icon ? (Icon) value : null);
			if (value instanceof ToolTipIcon) {
				String tooltip =ToolTipSupport.prepareToolTip(BaseTable.this, ((ToolTipIcon)value).getDescription());
				setToolTipText(tooltip);
			} else {
				setToolTipText(null);
			}
		}
	}

	/**
	 * Turns off zebra striping and draws both horizontal and vertical grid lines with a two-pixel
	 * column margin.
	 */
	public void showLines() {
		setZebraHighlight(false);
		setGridColor(new Color(236, 233, 216));
		setShowHorizontalLines(true);
		setShowVerticalLines(true);
		getColumnModel().setColumnMargin(2);
	}

	
	/**
	 * True when any ZebraHighlighter is registered, found by class.
	 */
	public boolean isZebraHighlight() {
		return highlighterList.hasHighlighter(ZebraHighlighter.class);
	}
	
	public void addHighlighter(Highlighter highlighter) {
		highlighterList.addHighlighter(highlighter);
	}
	
	/**
	 * Changes highlighterList only when the requested state differs, so repeated calls do not add
	 * duplicate zebra highlighters.
	 */
	public void setZebraHighlight(boolean zebraHighlight) {		
		boolean existing = isZebraHighlight();
		if (zebraHighlight != existing) {
			if (zebraHighlight) {
				highlighterList.addHighlighter(0, ZebraHighlighter.class);
			} else {
				highlighterList.removeHighlighter(ZebraHighlighter.class);
			}
		} 
	}

	public boolean isAutoAdjustHeightOnEdit() {
		return autoAdjustHeightOnEdit;
	}

	public void setAutoAdjustHeightOnEdit(boolean autoAdjustHeightOnEdit) {
		if (this.autoAdjustHeightOnEdit!=autoAdjustHeightOnEdit) {
			// The event fires before the field is assigned, so a listener that calls the getter
			// during the event still sees the old value.
			firePropertyChange("autoAdjustHeightOnEdit", this.autoAdjustHeightOnEdit , autoAdjustHeightOnEdit);
			this.autoAdjustHeightOnEdit = autoAdjustHeightOnEdit;
		}
	}

	public boolean isAutoAdjustHeightOnSelect() {
		return autoAdjustHeightOnSelect;
	}

	public void setAutoAdjustHeightOnSelect(boolean autoAdjustHeightOnSelect) {
		if (this.autoAdjustHeightOnSelect!=autoAdjustHeightOnSelect) {
			firePropertyChange("autoAdjustHeightOnSelect", this.autoAdjustHeightOnSelect , autoAdjustHeightOnSelect);
			this.autoAdjustHeightOnSelect = autoAdjustHeightOnSelect;
		}
	}

	public void setEditable(boolean editable) {
		this.editable=editable;
	}

	public boolean isEditable() {
		return editable;
	}
	
	/**
	 * The table-wide flag overrides the model and column rules.
	 */
	public boolean isCellEditable(int row, int column) {
		if (!editable) {
			return false;
		}
		return super.isCellEditable(row, column);
	}
	
	public TableCellEditor getCellEditor(int row,int column) {
		TableCellEditor cellEditor = super.getCellEditor(row,column);
		return cellEditor;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void enableColumnsSupport() {
		columnSupport.enableColumnsSupport();
	}	
	
	public boolean isColumnHidden(int modelColumn) {
		return columnSupport.isColumnHidden(modelColumn);
	}
		
	/**
	 * The argument is a model column index, not a view position.
	 */
	public void hideColumn(int modelColumn) {
		columnSupport.hideColumn(modelColumn);
	}
	
	public void showColumn(int modelColumn) {
		columnSupport.showColumn(modelColumn);
	}
	
	public void addColumn(int modelColumn) {
		columnSupport.addColumn(modelColumn);
	}
	
	public void removeColumn(int modelColumn) {
		columnSupport.removeColumn(modelColumn);
	}
	
	public boolean isColumnRemoved(int modelColumn) {
		return columnSupport.isColumnRemoved(modelColumn);
	}
			
	/**
	 * Does nothing when the model column is not currently in the column model.
	 */
	public void setColumnPreferredWidth(int modelColumn,int width) {		
		TableColumn col = getModelColumn(modelColumn);
		if (col != null) {
			col.setPreferredWidth(width);
		}
	}
	
	/**
	 * Returns null for a model column that has no view column, such as one hidden or removed.
	 */
	public TableColumn getModelColumn(int modelColumn) {
		int viewColumn = convertColumnIndexToView(modelColumn);
		if (viewColumn != -1) {
			return getColumnModel().getColumn(viewColumn);
		}
		return null;
	}
		
	
	/**
	 * A mouse press on the viewport outside the table's rows commits the open edit and hides a
	 * shown comment.
	 */
	public JScrollPane getScrollPane() {
		if (scroller==null) {
			scroller = new JScrollPane(this);
            SwingUtils.setViewPanelProperties(this);
            SwingUtils.setViewPanelProperties(scroller.getViewport());
			scroller.getViewport().addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					super.mousePressed(e);
					stopEditing();
				}				
			});
		}
		return scroller;
	}	
	
	/**
	 * Commits the current edit; the comment is hidden even when no cell is being edited.
	 */
	public void stopEditing() {
		if (isEditing()) {
			getCellEditor().stopCellEditing();
		}			
		if (annotationSupport != null) {
			annotationSupport.forceHideComment(true);
		}
	}
	
	public ExtendedAction getCopyCellAction(Point pt) {
		// The point is stored when the menu is built; the row and column are looked up only when
		// the action runs.
		final Point clickPoint =pt;
		ExtendedAction copyCellAction = new ExtendedAction("Cell Value",null) {
			public void actionPerformed(ActionEvent e) {				
				int selectedRow = rowAtPoint(clickPoint);
				int selectedColumn = columnAtPoint(clickPoint);
				if (selectedColumn != -1 && selectedRow != -1) {
					// Only the column is converted to a model index; the view row is used as the
					// model row.
					selectedColumn = convertColumnIndexToModel(selectedColumn);
					Object valueAt = getModel().getValueAt(selectedRow, selectedColumn);
					if (valueAt != null) {
						SwingUtils.copyToClipboard(BaseTable.this,valueAt.toString());
					}					
				}
			}
		};	

		return copyCellAction;
	}	
	
	/**
	 * Adds a "Copy" submenu holding a CSV action for the selected rows and one action per named
	 * model column. Columns are read once, at call time, and columns whose name is empty are
	 * skipped.
	 */
	public void initCopyMenu() {
		List copyActions = new ArrayList();
		getColumnModel();			
		copyActions.add(new ExtendedAction("Selected Row(s) as CSV",null) {
			{
				setDescription("Copy row as CSV");
				setHelpId("Copy row as CSV");
			}
			public void actionPerformed(ActionEvent e) {				
				getSelectedRow();
				int[] selectedRows = getSelectedRows();
				StringBuffer toRet = new StringBuffer();
				for (int i = 0; i < selectedRows.length; i++) {
					int row = selectedRows[i];
					String csv = toCSV(row);
					// Rows are joined with "\n"; no newline follows the last row.
					if (i > 0) {
						toRet.append("\n");						
					}
					toRet.append(csv);
				}				
				SwingUtils.copyToClipboard(BaseTable.this,toRet.toString());
			}
		});			

		copyActions.add(null);

		final TableModel model = getModel();
		for (int i = 0; i < model.getColumnCount(); i++) {
			final int modelColumn = i;
			final String columnName = model.getColumnName(i);
			if (StringUtils.isEmpty(columnName)) {
				continue;
			}			
			copyActions.add(new ExtendedAction(columnName, EmptyIcon.DEFAULT, '\0') {
				{
					setDescription("Copy selected cell.");
					setHelpId("Copy selected cell");						
				}
				public void actionPerformed(ActionEvent e) {
										
					int selectedRow = getSelectedRow();
					if (selectedRow != -1) {
						// Reads the fixed model column from the selected row, even when that
						// column is hidden in the view.
						Object valueAt = model.getValueAt(selectedRow, modelColumn);
						if (valueAt != null) {
							String s = valueAt.toString();
							SwingUtils.copyToClipboard(BaseTable.this,s);
						}		
					}
				}
			});
		}					
		addContextPopupMenuActions("Copy",ImageUtils.getImage("/images/copy.gif", this), copyActions);
	}
	
	/**
	 * Builds one CSV line in on-screen column order, leaving out columns whose header text is
	 * empty; null cell values are passed to the CSV helper as null.
	 */
	private String toCSV(int selectedRow) {
		List rowValues = new ArrayList();
		TableColumnModel columnModel = getColumnModel();			
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			TableColumn tableColumn = columnModel.getColumn(i);
			Object headerValue = tableColumn.getHeaderValue();
			String name = headerValue.toString();
			if (StringUtils.isEmpty(name)) {
				continue;
			}		
			int column = i;
			Object valueAt = getValueAt(selectedRow, column);
			rowValues.add(valueAt == null ? null : valueAt.toString());
			
		}
		return ListUtil.toCSV(rowValues);
	}

	/**
	 * Writes the table to a UTF-8 temp file, copies the stylesheet and renderer resources next to
	 * it, and opens it with the desktop's default handler. Any exception is only printed.
	 * File.createTempFile needs a prefix of at least three characters, so a title shorter than
	 * that makes this fail.
	 */
	public void showAsHTML() {		
		try {
			File file = File.createTempFile(getTitle(), ".html");				
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file),"UTF-8"));
			// The exported file is deleted when the JVM exits.
			file.deleteOnExit();
			Set resources = new HashSet();
			
			StringBuffer toWrite = new StringBuffer();
			toHTML(toWrite,resources);
			
			pw.print(toWrite);				
			pw.flush();
			pw.close();

            File cssDir = new File(HomeUtils.getConfig("designer"), "report/css");
            cssDir = cssDir.getCanonicalFile();
			// Copies the stylesheet into a css folder next to the HTML file, matching the relative
			// link written by toHTML.
			IOUtil.copyFileToDir(new File(cssDir, "designer.css").getPath(), new File(file.getParent(), "css").getPath(), true);
			for (Iterator it = resources.iterator(); it.hasNext();) {
				HTMLCellRenderer.Resource res = (HTMLCellRenderer.Resource) it.next();
				res.copyResource(file.getParent());
			}
			
					
			DesktopUtil.openDocument(file.getAbsolutePath());
			
		} catch(Exception e) {
			e.printStackTrace();	
		}			
	}
	
	/**
	 * Renders the whole table, capped at MAX_HTML_ROWS, exactly as showAsHTML does; the collected
	 * resources are dropped.
	 */
	public String getSelectionAsHTML() {		
		
		Set resources = new HashSet();

		StringBuffer toWrite = new StringBuffer();
		
		toHTML(toWrite,resources);
		
		return toWrite.toString();
		
	}	
	
	void toHTML(StringBuffer toRet, Set resources) {

		toHTML(toRet, resources, 0, getRowCount());		
		
	}

	void toHTML(StringBuffer toRet, Set resources, int startRow, int endRow) {
		
		toRet.append("<html>")
			 .append(lineSeparator);

		toRet.append("<head>")
			 .append(lineSeparator);		

		toRet.append("<title>")
			 .append(getTitle()).append("</title>")
			 .append(lineSeparator);

		toRet.append("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">")
			 .append(lineSeparator);
		
		toRet.append("<LINK HREF=\"css/designer.css\" TYPE='text/css' REL='STYLESHEET'>")
			 .append(lineSeparator);		
		
		toRet.append("</head>")
			 .append(lineSeparator);

		toRet.append("<table CELLPADDING='2' CELLSPACING='1' border='0' class='summaryTable'> ")
			 .append(lineSeparator);

		// get header columns
		TableColumnModel colModel = getColumnModel();
		
		
	
		toRet.append("<tr class='tableRowHeader'>")
			 .append(lineSeparator);
		
		// Maps each view position to its model index as the header row is written, so the body
		// follows on-screen order and leaves out hidden columns.
		int[] modelColumns = new int[colModel.getColumnCount()];
		for (int i = 0; i < modelColumns.length; i++) {			
			TableColumn column = colModel.getColumn(i);
			Object value = column.getHeaderValue();			

			StringBuffer headerText= new StringBuffer();
			// StringBuffer.append(Object) writes "null" for a missing header value.
			headerText.append("&nbsp;");
			headerText.append(value);
			toRet.append("<th class='tableCellHeader'>")			
				 .append(headerText.toString())
				 .append("</th>")
				 .append(lineSeparator);					 			
			modelColumns[i] = column.getModelIndex();			
		}
		toRet.append("</tr>").append(lineSeparator);

		TableModel model = getModel();
		int rows = model.getRowCount();
		model.getColumnCount();	

		rows = Math.min(rows, MAX_HTML_ROWS);
        for (int i = 0; i < rows; i++) {
        	// Counting starts from 1 for styling: i = 0 gets tableRowOdd and i = 1 gets
        	// tableRowEven.
        	String rowStype = (i % 2 ==0) ? "tableRowOdd" : "tableRowEven"; 
			toRet.append("<tr class='").append(rowStype).append("'>").append(lineSeparator);

			for (int columnViewIndex=0;columnViewIndex < modelColumns.length;columnViewIndex++) {
				
				int columnModelIndex = modelColumns[columnViewIndex];
				
				toRet.append("<td valign='top' class='tableCell'").append(" align='left'>").append(lineSeparator);
				
				Object value = model.getValueAt(i,columnModelIndex);
				
				// The renderer is chosen by view column. HTML-aware renderers write their own
				// markup and may add files to resources; other values go through the shared
				// default helper.
				TableCellRenderer renderer = getCellRenderer(i,columnViewIndex);
				if (renderer instanceof HTMLCellRenderer) {
					HTMLCellRenderer htmlRenderer = (HTMLCellRenderer) renderer;
					String text = htmlRenderer.renderAsHTML(this,value,i,columnViewIndex,resources);
					toRet.append(text);
				} else {
					toRet.append(HTMLCellRenderer.HTMLRendererHelper.defaultRenderValue(value,resources));
				}
				
				toRet.append("</td>").append(lineSeparator);
				
			}
			toRet.append("</tr>").append(lineSeparator);			
		}			
		
		toRet.append("</table>").append(lineSeparator);
		toRet.append("</html>").append(lineSeparator);
	}
	
	/**
	 * Starts editing of a cell.
	 */
	public void startEditing(int row, int modelColumn) {
		// Scrolls and selects the row even when the column is not visible or not editable.
		makeVisible(row);
						
		getSelectionModel().setSelectionInterval(row, row);
		ListSelectionModel csm = getColumnModel().getSelectionModel();
		int viewColumn = convertColumnIndexToView(modelColumn);
		// A model column with no view column leaves only the row selected.
		if (viewColumn != -1) {
			TableSupport.makeVisible(this, row);
			csm.setAnchorSelectionIndex(viewColumn);
			if (isCellEditable(row, viewColumn)) {
				requestFocus();
				editCellAt(row, viewColumn);
				Component cmp = getEditorComponent();
				// Text editors get all their text selected so typing replaces it.
				if (cmp instanceof JTextComponent) {
					((JTextComponent) cmp).selectAll();
					cmp.requestFocus();
				}

				if (cmp instanceof TextEditComponent) {
					((TextEditComponent) cmp).selectAll();
					cmp.requestFocus();
				} else if (cmp instanceof JComboBox) {
					JComboBox combo = (JComboBox) cmp;
					if (combo.isEditable()) {
						ComboBoxEditor editor = combo.getEditor();
						if (editor != null) {
							Component editorCmp = editor.getEditorComponent();
							editorCmp.requestFocus();
						}
					}
				}
			}			
		}
		
		
	}
	
	/**
	 * Turns on the right-click and keyboard context menu. The viewport is joined here only if the
	 * table is already inside one; otherwise configureEnclosingScrollPane attaches the listener
	 * later.
	 */
	public void enableContextMenuSupport() {	
		contextMenu=true;
		mouseListenerForContextMenu = new ContextMenuMouseListener();		
		addMouseListener(mouseListenerForContextMenu);
		addKeyListener((ContextMenuMouseListener)mouseListenerForContextMenu);
		addContextListenerToViewport();
	}

	class ContextMenuMouseListener extends MouseAdapter implements KeyListener {
		public void mouseReleased(MouseEvent e) {
			// The popup opens on mouse release, through the shared popup-trigger check.
			if (SwingUtils.isPopupTrigger(e)) {
				onContextMenu(e,true);
			}
		}
		public void keyPressed(KeyEvent e) {
		 
		}
		public void keyReleased(KeyEvent e) {
			// The context-menu key builds a synthetic mouse event 10 pixels inside the first cell
			// of the selected row, or inside the visible area when no row is selected. It passes
			// selectRow as false, so the selection stays as it is.
			if (e.getKeyCode() == KeyEvent.VK_CONTEXT_MENU) {
				int selectedRow = getSelectedRow();
				MouseEvent mouseEvent;
				if (selectedRow != -1) {
					Rectangle bounds = getCellRect(selectedRow, 0, true);
					mouseEvent = new MouseEvent(BaseTable.this,1,0,0,bounds.x+10,bounds.y+10,1,true);						
				} else {
					Rectangle bounds = getVisibleRect();
					mouseEvent = new MouseEvent(BaseTable.this,1,0,0,bounds.x+10,bounds.y+10,1,true);
				}
				onContextMenu(mouseEvent,false);
			}
		}
		
		public void keyTyped(KeyEvent e) {
			 
		}		
	}
	
	/**
	 * Converts viewport clicks into table coordinates. A right-click on an unselected row selects
	 * only that row, while a click inside a multi-row selection keeps it. The popup is positioned
	 * with the event's own coordinates on its source component.
	 */
	private void onContextMenu(MouseEvent e,boolean selectRow) {
		Point pt = e.getPoint();
		if (e.getSource() != this) {
			pt = SwingUtilities.convertPoint((Component) e.getSource(), pt, this);
		}
		
		int row = rowAtPoint(pt);
		int col = columnAtPoint(pt);
		
		if (row != -1) {
			boolean alreadySelected=false;
			int[] rows = getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				int selectedRow = rows[i];
				if (row == selectedRow) {
					alreadySelected=true;
					break;
				}
			}
			if (selectRow) {
				if (!alreadySelected) {
					setRowSelectionInterval(row, row);					
				}				
			}
		}						
		
		JPopupMenu popup = getContextMenu(pt,row, col);
		popup.show((Component) e.getSource(), e.getX(), e.getY());
	}
					
	/**
	 * Removing before adding keeps repeated calls from registering the listener twice on the
	 * viewport.
	 */
	private void addContextListenerToViewport() {		
		if (mouseListenerForContextMenu != null) {
			Component parent = getParent();
			if (parent instanceof JViewport) {
				if (contextMenu) {
					parent.removeMouseListener(mouseListenerForContextMenu);
					parent.addMouseListener(mouseListenerForContextMenu);
				}				
			}
		}		
	}
	
	/**
	 * A plain press on the viewport area outside the rows moves focus to the table; popup triggers
	 * are left to the context-menu listener.
	 */
	private void fixViewportFocusProblem() {
		Component parent = getParent();
		if (parent instanceof JViewport) {
			MouseAdapter tableFocusSetListener = new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					if (!SwingUtils.isPopupTrigger(e)) {
						requestFocus();	
					}
				}				
			};        	
			parent.addMouseListener(tableFocusSetListener);
		}
	}

	/**
	 * JTable calls this when the table is placed in a scroll pane; the extra listeners are
	 * attached then because the viewport exists only at that point.
	 */
	protected void configureEnclosingScrollPane() {
		super.configureEnclosingScrollPane();
		addContextListenerToViewport();
		fixViewportFocusProblem();
		addAutoLayout();
	}

	
	void addAutoLayout() {
		// fit the columns once, on the first resize of the enclosing scroll pane
		if (getParent() instanceof JViewport) {
			// The viewport's parent is the component whose resize triggers the one-time column
			// fit.
			final Component scroll = getParent().getParent();
			scroll.addComponentListener(new ComponentAdapter() {				
				
				public void componentResized(ComponentEvent e) {
					TableSupport.resizeColumnContentToFit(BaseTable.this, true);
					scroll.removeComponentListener(this);
				}
				
				
			});
		}
		
	}

	public void addContextMenuActions(List toAdd) {
		actionManager.addAll(toAdd);		
	}

	public void addContextMenuAction(Action action) {
		actionManager.add(action);		
	}		

	public void removeContextMenuAction(Action action) {
		actionManager.remove(action);
	}	
	
	public void addContextPopupMenuActions(String popupName, List toAdd) {
		addContextPopupMenuActions(popupName, (Icon) null, toAdd);
	}
	
	public void addContextPopupMenuActions(String popupName, Icon icon, List toAdd) {
		actionManager.addPopupActions(popupName,icon,toAdd,null);
	}		
	
	public void addContextPopupMenuActions(String popupName, Icon icon, List toAdd, String helpId) {
		actionManager.addPopupActions(popupName,icon,toAdd,helpId);
	}			
	
	/**
	 * The array is wrapped as a list and handled by the list overload.
	 */
	public void addContextPopupMenuActions(String popupName, Icon icon, Action[] toAdd) {
		addContextPopupMenuActions(popupName, icon, Arrays.asList(toAdd));
		
	}

	/**
	 * A new popup is built for every request, so actions added at any time appear on the next
	 * open.
	 */
	protected JPopupMenu getContextMenu(Point pt,int row, int col) {
		JPopupMenu menu = new JPopupMenu();		
		addToContextMenu(menu, this, pt, row, col);		
		SwingUtils.cleanupMenu(menu);
		return menu;
	}

	protected void addToContextMenu(JPopupMenu menu, JTable table, Point pt, int row, int col) {
		actionManager.addToMenu(menu);
		// Annotation entries are added only when the click hit a row, with a separator only if
		// there are already entries above them.
		if (annotationSupport != null && row >= 0) {
			if (menu.getComponentCount() > 0) {
				menu.addSeparator();		
			} 
			annotationSupport.addAnnotationMenus(menu, pt, row, col);
		}		
	}
					

	/**
	 * Defers the selection to a later turn of the Swing event queue.
	 */
	public void selectRowLater(final int row) {
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				selectRow(row);
			}
		});		
	}

	/**
	 * Replaces the selection with the given rows, skipping -1 entries, and scrolls to the last
	 * valid entry. A null array just clears the selection; focus always moves to the table.
	 */
	public void selectRows(int[] rows) {
		clearSelection();
		int firstRow =-1;
		if (rows != null) {
			for (int i = 0; i < rows.length; i++) {
				if (rows[i] != -1) {
					addRowSelectionInterval(rows[i], rows[i]);				
					firstRow = rows[i];
				}
			}	
			if (firstRow >= 0) {
				makeVisible(firstRow);
			}
		}
		requestFocus();
	}	
	
	public void selectRow(int row) {
		setRowSelectionInterval(row, row);
		makeVisible(row);		
	}

	/**
	 * Scrolls so the row's cell rectangle, measured from row 0's top, is inside the visible area.
	 */
	public void makeVisible(int row) {
		Rectangle rect = getCellRect(row, 0, true);
		Rectangle rect0 = getCellRect(0, 0, true);
		rect.setLocation((int)rect.getX(), (int)(rect.getY()-rect0.getY()));
		scrollRectToVisible(rect);
	}

	/**
	 * Scrolls so the row sits preferredRowLocation pixels below the top of the view. For example,
	 * a row at y = 200 with a value of 50 asks for a visible rectangle starting at y = 150.
	 */
	public void makeVisible(int row,int preferredRowLocation) {
		Rectangle rect = getCellRect(row, 0, true);
		Rectangle rect0 = getCellRect(0, 0, true);
		rect.setLocation((int)rect.getX(), (int)(rect.getY()-rect0.getY()));
		Rectangle visibleRect = getVisibleRect();		
		visibleRect.x = rect.x;
		visibleRect.y = rect.y - preferredRowLocation;
		scrollRectToVisible(visibleRect);
	}
	
	/**
	 * Inverse of makeVisible(row, offset): a row at y = 200 with the view top at 150 gives 50,
	 * which can be passed back later to keep the row at the same screen offset.
	 */
	public int getRowLocationInView(int row) {
		Rectangle rect = getCellRect(row, 0, true);
		Rectangle visibleRect = getVisibleRect();
		return rect.y-visibleRect.y;
	}	
	
	
	/**
	 * The current model must implement TableAnnotationModel; otherwise the cast throws
	 * ClassCastException.
	 */
	public void enableCommentSupport(int column) {
		TableAnnotationModel model = (TableAnnotationModel) getModel();
		annotationSupport = new TableAnnotationSupport(this, column, model);
	}
	
    /**
     * Rebuilds the columns from the model, using TableColumnExt, one per model column in model
     * order; earlier view order, widths and hidden state are discarded.
     */
    public void createDefaultColumnsFromModel() {
	TableModel m = getModel();
	if (m != null) {
	    // Remove any current columns
	    TableColumnModel cm = getColumnModel();
	    while (cm.getColumnCount() > 0) {
		cm.removeColumn(cm.getColumn(0));
	    }

	    // Create new columns from the data model info
	    for (int i = 0; i < m.getColumnCount(); i++) {
	    	TableColumn newColumn = new TableColumnExt(i);
	    	addColumn(newColumn);
	    }
	}
    }	
	
	/**
	 * Uses the renderer's tooltip first, then getToolTipAt for a valid cell. Icons and empty
	 * strings are rejected, and any other value's toString is returned; for example, an Integer 42
	 * gives "42".
	 */
	public String getToolTipText(MouseEvent e) {
		Object value = super.getToolTipText(e);
		int row = rowAtPoint(e.getPoint());
		int col = columnAtPoint(e.getPoint());
		
		if (col >= 0) {

			if (value == null && row >= 0 && col >= 0 && row < getRowCount()) {
				// local override for context sensitive tool-tips
				value = getToolTipAt(row,col);				
			}			
		}
		if (value != null && !(value instanceof Icon)) {
			String toolTip = value.toString();
			if (toolTip != null && toolTip.length() > 0) {							
				return toolTip;
			}
		}	
				
		return super.getToolTipText(e);
	}

	/**
	 * The default tooltip is the cell value at the view row and column; subclasses can override
	 * this.
	 */
	public Object getToolTipAt(int row, int col) {
		Object value = getValueAt(row, col);
		return value;
	}

	public JToolTip createToolTip() {
		JToolTip tip = new CustomToolTip();
		tip.setComponent(this);
		// The delays go to the shared ToolTipManager, so they apply to every component in the
		// application, not just this table.
		ToolTipManager manager = ToolTipManager.sharedInstance();
		manager.setDismissDelay(30000);
		manager.setInitialDelay(300);
		return tip;
	}		
	
	/**
	 * Adds Tab and Shift+Tab to the table's focus traversal keys. The existing sets are copied
	 * first, because Component.getFocusTraversalKeys returns unmodifiable sets.
	 */
	public static void enableComponentFocusTraversal(JTable table) {
		Set forward = new HashSet(table.getFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
        forward.add(KeyStroke.getKeyStroke("TAB"));
        table.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forward);
        
        Set backward = new HashSet(table.getFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
        backward.add(KeyStroke.getKeyStroke("shift TAB"));
        table.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backward);
	}
}
