/*
 * Static helpers that set up JTables and size their columns and rows to fit the rendered content.
 * A column's width comes from running its renderer on every cell, or in crude mode only on the
 * longest string. The header width is the lower bound and the column's max width (500 if unset)
 * the upper bound. adjustTableColumnsToFit then fills leftover viewport width: first it raises
 * columns toward their preferred width, then it spreads the rest evenly up to three times, and
 * finally it gives what remains to the last column. Row heights use the tallest rendered cell,
 * snapped to the default height when close to it.
 */
package com.ixnodor.transform.swing.table;

import com.ixnodor.transform.swing.SwingUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * 
 * General notes on TableColumn
 * 
 * minWidth, maxWidth   apply both to the resizingWidth and the preferredWidth.
 * width = the current drawing size
 * When you remove a column, its size is lost !
 * 
 */
public class TableSupport {

	/**
	 * Stands in for a max width of Integer.MAX_VALUE (the TableColumn default) when fitting, so an
	 * uncapped column is never sized wider than this.
	 */
	static public int MAX_COLUMN_WIDTH = 500;
	/**
	 * Turns auto-resize off, which the column-fitting methods below require. A BaseTable without
	 * zebra highlighting keeps its own grid-line settings. The String editor is installed only
	 * when edit is true, while the String renderer is always installed.
	 */
	static public void initTable(JTable table, boolean edit)
	{
		setDefaultRowHeight(table);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);

		Color gridColor = SwingUtils.darker(table.getBackground(), .85);
		table.setGridColor(gridColor);

        if (table instanceof BaseTable){
            BaseTable baseTable = (BaseTable)table;
            if (baseTable.isZebraHighlight())
            {
                table.setShowVerticalLines(true);		
                table.setShowHorizontalLines(false);
            }
        }else  {
            table.setShowVerticalLines(true);		
            table.setShowHorizontalLines(false);
		}

		if (edit){
			table.setDefaultEditor(String.class, new TextCellEditor());
		}
		table.setDefaultRenderer(String.class, new TextCellRenderer());
	}

	static public void setDefaultRowHeight(JTable table)
	{
		// Example: a font of size 12 gives rows 22 pixels high.
		table.setRowHeight(table.getFont().getSize() + 10);
	}

    static public MultiLineTextCellEditor createMultiLineEditor(){
		return new MultiLineTextCellEditor();
	}

    static public MultiLineTextCellRenderer createMultiLineRenderer(){
		return new MultiLineTextCellRenderer();
	}

    
	/**
	 * Column 1 serves only to get the row's vertical bounds. The y is made relative to row 0
	 * before the rectangle is scrolled into view.
	 */
	static public void makeVisible(JTable table, int row) {
		Rectangle rect = table.getCellRect(row,1, true);

		Rectangle rect0 = table.getCellRect(0,1, true);
		rect.setLocation((int)rect.getX(), (int)(rect.getY() - rect0.getY()));
		table.scrollRectToVisible(rect);
	}

	//case where you press ENTER on the last row to add a new item
	static public void enableAddItemSupport(JTable table, final ActionListener listener) {
		// Replaces the table's "selectNextColumnCell" action with a wrapper that keeps the
		// original for delegation; if no such action is mapped, nothing changes.
		ActionMap actionMap = table.getActionMap();
		final Action nextCellAction = actionMap.get("selectNextColumnCell");

		if (nextCellAction != null)
		{
			actionMap.put("selectNextColumnCell", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					JTable table = (JTable)e.getSource();
					 ListSelectionModel rsm = table.getSelectionModel();
					 int anchorRow = rsm.getAnchorSelectionIndex();
					 int leadRow = rsm.getLeadSelectionIndex();

					 ListSelectionModel csm = table.getColumnModel().getSelectionModel();
					 int anchorColumn = csm.getAnchorSelectionIndex();
					 int leadColumn = csm.getLeadSelectionIndex();

					 // Only the anchors are tested, and both must sit at the very last cell.
					 // Example: in a 3-row, 4-column table, an anchor of row 2 and column 3 fires
					 // the listener. A running edit is stopped first so its value reaches the
					 // model; if stopping is refused, the key does nothing. The listener gets an
					 // ActionEvent with id 100 and command "AddItem".
					 if (anchorRow != -1 && anchorRow  == (table.getRowCount() - 1) && anchorColumn == (table.getColumnCount() - 1)){
						 //we press ENTER on the last row (or move right on the last row)
						 //remove the editor (generate an event to update the column value)
						 if (table.isEditing() && !table.getCellEditor().stopCellEditing())
							 return;
						 //do the actual Action as specified by the addListener
						listener.actionPerformed(new ActionEvent(table, 100, "AddItem"));
					} else {
						// behave as normal
						nextCellAction.actionPerformed(e);
					}
				}
			});
		}
	}

	/** search the given column for a value beginning with the typed letter (either case),
	 * starting after the selection and wrapping to the top if not found
	 */
	static public void initKeySearchSupport(final JTable table, final int searchColumn) {
		table.addKeyListener(new KeyListener() {

			public void keyTyped(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
			}

			// Only letter keys are handled, and only when a row is selected. If the selected cell
			// is editable, the method returns without consuming the event, so the key can start an
			// edit.
			public void keyPressed(KeyEvent e) {
				int modifiers = e.getModifiers();
				char keyChar = e.getKeyChar();
				if (keyChar == KeyEvent.CHAR_UNDEFINED) return;
				if (!Character.isLetter(keyChar)) return;

				int row = table.getSelectedRow();
				int selViewCol = table.getSelectedColumn();
				int selColModel = -1;
				if (selViewCol != -1)
					selColModel = table.convertColumnIndexToModel(selViewCol);

				String keyUpper = String.valueOf(keyChar).toUpperCase();
				String keyLower = String.valueOf(keyChar).toLowerCase();
				if (row != -1){
					TableModel model = table.getModel();
					if (row < model.getRowCount()){

                        // if the cell is editable, we see if we can do direct edit instead of searching.
                        if (selColModel != -1){
							// delegate cell editing
							if (table.isCellEditable(row,selViewCol)) return;
						}

						// not editable, do the search
						for (int i = row + 1; i < table.getRowCount(); i++) {
							// Rows are converted from view to model indices, but searchColumn goes
							// straight to the model, so it must be a model column index. A value
							// matches when it starts with either the upper- or lower-case form of
							// the key.
							Object val = model.getValueAt(table.convertRowIndexToModel(i), searchColumn);
							if (val != null){
								String name = val.toString();
								if (name.startsWith(keyUpper) || name.startsWith(keyLower)){
									// The first match wins. The selection becomes that single row,
									// it is scrolled into view, and the event is consumed.
									table.clearSelection();
									table.setRowSelectionInterval(i,i);
									TableSupport.makeVisible(table, i);
									// swallow the event
									e.consume();
									return;
								}
							}
						}

							// search again from the top
						for (int i = 0; (i < table.getRowCount()) && (i < row); i++) {
							// The wrap-around pass stops before the selected row, so the current
							// row itself is never a match; if it is the only match, nothing moves.
							Object val = model.getValueAt(table.convertRowIndexToModel(i), searchColumn);
							if (val != null){
								String name = val.toString();
								if (name.startsWith(keyUpper) || name.startsWith(keyLower)){
									table.clearSelection();
									table.setRowSelectionInterval(i,i);
									TableSupport.makeVisible(table, i);
									// swallow the event
									e.consume();
									return;
								}
							}
						}

                    }
				}
			}
		});
	}
	/**
	 * Prints a message when the table has no renderer for the cell, then goes on with that
	 * renderer anyway.
	 */
	public static Component prepareRenderer(JTable table, int row, int column) {
		TableCellRenderer renderer = table.getCellRenderer(row,column);
		if (renderer == null){
			System.out.println("Null Renderer for " + row + "," + column);
		}
		return prepareRenderer(table, renderer, row, column);
	}

	/**
	 * Row and column are view indices. Cells are rendered unselected and unfocused, so measured
	 * sizes don't vary with selection.
	 */
	public static Component prepareRenderer(JTable table,TableCellRenderer renderer, int row, int column) {
		Object value = table.getValueAt(row, column);
		boolean isSelected = false;
		boolean rowIsAnchor = false;
		boolean colIsAnchor = false;
		boolean hasFocus = false;
		return renderer.getTableCellRendererComponent(table, value,
				isSelected, hasFocus,
				row, column);
	}

	/**
	 * Every cell gets 15 pixels of margin, and the floor is 15 for a column with no rows. Example:
	 * cells preferring 40 and 80 pixels give 95.
	 */
	static int computePreferredColumnContentWidth(JTable table, int column)
	{
        TableColumnModel colModel = table.getColumnModel();
		TableModel model = table.getModel();
		int rows = table.getRowCount();

		int preferredWidth = 15;

		for (int j = 0; j < rows; j++) {
			Component comp = prepareRenderer(table, j, column);
			comp.setSize(0, 0);
			int colWidth = comp.getPreferredSize().width;

			// margin: 15 pixels
			colWidth += 15;

			preferredWidth = Math.max(preferredWidth, colWidth);
		}

		return preferredWidth;
	}

	/**
	 * Measures only the row with the longest toString text, the first one on ties, so a shorter
	 * string that renders wider is missed. If every value is null, it returns 15.
	 */
	private static int computePreferredColumnContentWidthCrude(JTable table, int column)
	{
		String longerStr = null;
		int longerRow = -1;
		int longerRowLen = -1;
		int rows = table.getRowCount();
		for (int j = 0; j < rows; j++) {
			Object obj = table.getValueAt(j, column);
			if (obj != null){
				String strVal = obj.toString();
				int len = strVal == null ? 0 : strVal.length();
				if (len > longerRowLen){
					longerRowLen = len;
					longerStr = strVal;
					longerRow = j;
				}
			}
		}
		int preferredWidth = 15;
		int colWidth = 15;
		if (longerStr != null){
			Component comp = prepareRenderer(table, longerRow, column);
			colWidth = comp.getPreferredSize().width;
			colWidth += 15;
		}
		return colWidth;
	}

	/**
	 * The column is a view index. The column's own header renderer is used if it has one;
	 * otherwise the table header's default renderer is used. 15 pixels of margin are added.
	 */
	public static int computePreferredColumnHeaderWidth(JTable table, int column)
	{
		TableColumnModel colModel = table.getColumnModel();
		TableColumn col = colModel.getColumn(column);
		TableCellRenderer headerRenderer = col.getHeaderRenderer();
		if (headerRenderer == null)
			headerRenderer = table.getTableHeader().getDefaultRenderer();
		Component headercomp = headerRenderer.getTableCellRendererComponent(table, col.getHeaderValue(), false, false, 0, 0);

		int headerWidth = headercomp.getPreferredSize().width;
		// margin:
		headerWidth += 15;
		return headerWidth;
	}

	/**
	 * Example: the default max of Integer.MAX_VALUE becomes 500, while a max of 200 stays 200.
	 */
	private static int getColumnMaxWidth(TableColumn col){
		int maxWidth = col.getMaxWidth();

		if (maxWidth == Integer.MAX_VALUE)
			maxWidth = MAX_COLUMN_WIDTH;
        return maxWidth;
	}

    /**
     * Position i in tableColumnInfo decides visibility: null hides that column and anything else
     * shows it, before the widths are restored.
     */
    public static void restoreColumnAndSizes(BaseTable table, TableColumnInfo tableColumnInfo){
		int count = tableColumnInfo.gerColumnCount();
		for (int i = 0;i < count; i++){
			ColumnInfo columnInfo = tableColumnInfo.getColumnInfo(i);
            if (columnInfo  == null){
                table.hideColumn(i);
			}else{
                table.showColumn(i);
            }
        }
		restoreColumnSizes(table, tableColumnInfo);
	}

    /**
     * Each info entry is looked up by the column's model index, not its view position. Columns
     * without an entry are fitted to their content; the rest get their saved width.
     */
    public static void restoreColumnSizes(JTable table, TableColumnInfo tableColumnInfo){

        TableColumnModel colModel = table.getColumnModel();
        int colCount = colModel.getColumnCount();
        for (int viewIndex = 0;  viewIndex  < colCount; viewIndex++){
            TableColumn tableCol = colModel.getColumn(viewIndex);
            int modelIndex = tableCol.getModelIndex();
            ColumnInfo colInfo = tableColumnInfo.getColumnInfo(modelIndex);
            if (colInfo == null){
                resizeColumnContentToFit(table, viewIndex);
            }else{
                int width = colInfo.getWidth();
                setColumnWidth(tableCol, width);
            }

        }
    }

	/**
	 * An out-of-range view index is ignored. The full per-cell measurement is used, and the table
	 * is not filled out afterwards.
	 */
	public static void resizeColumnContentToFit(JTable table, int column) {
		// compute the preferred column width

        TableColumnModel colModel = table.getColumnModel();
        if (column < 0 || column >= colModel.getColumnCount()) return;

       TableColumn col = colModel.getColumn(column);

		int preferredWidth = computePreferredColumnWidth(table, column,false);

		setColumnWidth(col, preferredWidth);
	}

	/**
	 * Both setters clamp to the column's min and max widths. spreadOutRemaining relies on this to
	 * tell that a column could not grow.
	 */
	private static void setColumnWidth(TableColumn col, int width){
		col.setPreferredWidth(width);
		col.setWidth(width);
	}
	public static void resizeColumnContentToFit(JTable table){
		resizeColumnContentToFit(table, false);
	}

	/**
	 * assume: auto-resize = AUTO_RESIZE_OFF
	 */
	public static void resizeColumnContentToFit(JTable table, boolean crudeWidths)
	{
		// Any other auto-resize mode lets the table redistribute widths itself, so the method
		// returns without fitting.
		if (table.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF)
			return;

        TableColumnModel colModel = table.getColumnModel();
		int colCount = colModel.getColumnCount();

		for (int columnViewIndex = 0; columnViewIndex < colCount; columnViewIndex++)
		{
            int preferredWidth = computePreferredColumnWidth(table, columnViewIndex, crudeWidths);

			TableColumn tableCol = colModel.getColumn(columnViewIndex);
			setColumnWidth(tableCol, preferredWidth);
		}

		adjustTableColumnsToFit(table);
	}

	/**
	 * Make the columns occupy the full width of the table
	 * Assume AUTO_RESIZE_OFF
	 */
	public static void adjustTableColumnsToFit(JTable table)
	{
		// first, some space in each (up to the preferred width)
		// then, remaining to the last 

		int delta = computeRemainingWidth(table);

		// Only extra space is handed out; columns that already overflow the visible width are
		// never shrunk. Example: a viewport of 600 with columns totalling 450 gives a delta of
		// 150.
		if (delta > 0)
		{
			delta = adjustForPreferredWidths(table, delta);

			// spread out the rest to all columns
			if (!(spreadOutRemaining(table)))
			{
				// uneven width, go ahead and spread it again
				if (!(spreadOutRemaining(table)))
				{
					// Each pass returns false when some column was held back by its max width, so
					// the leftover is measured again and spread once more.
					spreadOutRemaining(table); // up to 3 tries for uneven width
				}
			}

			//Add remaining to the last column
			addRemainingToLastColumn(table);
		}
	}

	/**
	 * A negative result means the columns are wider than the visible area. Inside a viewport, the
	 * viewport's width counts, not the table's own width.
	 */
	private static int computeRemainingWidth(JTable table){
		TableColumnModel colModel = table.getColumnModel();
        int tableWidth = table.getWidth();

		if (table.getParent() instanceof  JViewport)
		{
			//when the table is on a viewport, we do not want the size of the table itself, but the size of the viewport
			JViewport jViewport  = (JViewport)table.getParent();
			tableWidth  = jViewport.getSize().width;
		}

		int delta = tableWidth - colModel.getTotalColumnWidth();
        return delta;
	}

	/**
	 * A non-zero specified width on a TableColumnExt overrides the column's preferred width; 0
	 * means none is set.
	 */
	static int getTruePreferredWidth(JTable table, int column)
	{
		TableColumn col = table.getColumnModel().getColumn(column);
		int preferredWidth = col.getPreferredWidth();
		if(col instanceof TableColumnExt) {
			TableColumnExt tableColumnExt = (TableColumnExt)col;
			// use the explicitly specified width when one is set
			int specifiedWidth = tableColumnExt.getSpecifiedPreferredWidth();
			if (specifiedWidth != 0) preferredWidth = specifiedWidth;
		}
		return preferredWidth;
	}


	/**
	 * Leftmost columns are served first. Example: with a delta of 30, column 0 at 100 toward 120
	 * gets 20, then column 1 at 50 toward 80 gets the last 10, and the loop stops.
	 */
	private static int adjustForPreferredWidths(JTable table, int delta)
	{
		TableColumnModel colModel = table.getColumnModel();
		int colCount = colModel.getColumnCount();

		for (int i = 0; (i < colCount) && (delta > 0); i++)
		{
            TableColumn column = colModel.getColumn(i);
			int preferredWidth = getTruePreferredWidth(table, i);
			int width = column.getWidth();

			if (width < preferredWidth)
			{
				int toIncrease = preferredWidth - width;

				toIncrease = Math.min(toIncrease, delta);
				setColumnWidth(column, width + toIncrease);
				delta = delta - toIncrease;
			}
		}
		return delta;
	}

	/**
	 * Adds any remaining width to the last column, when there is more than one column.
	 */
	private static void addRemainingToLastColumn(JTable table)
	{
		// Space is measured again after the spreading passes. A single-column table is left as is,
		// and the max-width clamp can still keep the last column short of filling the view.
		int delta = computeRemainingWidth(table);
		if (delta <= 0) return;

        TableColumnModel colModel = table.getColumnModel();
        int colCount = colModel.getColumnCount();

		if (colCount > 1)
		{
			TableColumn column = colModel.getColumn(colCount - 1);
			int newWidth = column.getWidth() + delta;
			setColumnWidth(column, newWidth);
		}
	}

	/**
	 * Spread out the remaining space across all columns
	 */
	private static boolean spreadOutRemaining(JTable table)
	{
        // Because of integer division, less than colCount pixels stay for the last column.
        // Example: a delta of 103 over 4 columns adds 25 to each and leaves 3. A delta smaller
        // than the column count adds 0 to each.
        int delta = computeRemainingWidth(table);
		if (delta <= 0) return true;

		boolean readjust = false;

		TableColumnModel colModel = table.getColumnModel();
		int colCount = colModel.getColumnCount();
		if ((delta > 0) && (colCount > 0))
		{
            int increment = delta / colCount;
			for (int i = 0; i < colCount; i++)
			{
                TableColumn column = colModel.getColumn(i);
				int newWidth = column.getWidth() + increment;
				setColumnWidth(column, newWidth);
				if (newWidth != column.getWidth())
				{
					readjust = true;
				}
			}
		}

		return !readjust;
	}

    
	/**
	 * Example: content of 80 with a header of 120 gives 120, while content of 700 in an uncapped
	 * column gives 500.
	 */
	private static int computePreferredColumnWidth(JTable table, int columnViewIndex, boolean crudeWidths){
		TableColumnModel colModel = table.getColumnModel();
		TableColumn tableCol = colModel.getColumn(columnViewIndex);

		int preferredWidth;

		if (crudeWidths){
			preferredWidth = computePreferredColumnContentWidthCrude(table, columnViewIndex);
		}else{
			preferredWidth = computePreferredColumnContentWidth(table, columnViewIndex);
		}

		// the header has precedence: we cannot reduced its width
		int headerWidth = computePreferredColumnHeaderWidth(table, columnViewIndex);
		preferredWidth = Math.max(preferredWidth, headerWidth);

		int maxWidth = getColumnMaxWidth(tableCol);
		if (preferredWidth > maxWidth)
			preferredWidth = maxWidth;
        
		return preferredWidth;
	}

	static public void resizeToFit(JTable table)
	{
		// Uses the full, non-crude column measurement before the rows are fitted.
		resizeColumnContentToFit(table);
		resizeRowContentToFit(table);
	}


	public static void resizeRowContentToFit(JTable table){
		int[] preferredRowHeights = getPreferredRowHeights(table);
		applyRowHeight(table, preferredRowHeights);
	}

	/**
	 * Takes the tallest cell across all columns of the row.
	 */
	public static void resizeRowContentToFit(JTable table, int row){
		int rowHeight = table.getRowHeight(row);
		int preferredRowHeight = getPreferredRowHeight(table, row);
		setPreferredRowHeight(table, row, preferredRowHeight);
	}

	public static void resizeRowContentToFit(JTable table, int row, int column){
		int rowHeight = table.getRowHeight(row);
		int preferredRowHeight = getPreferredRowHeight(table, row, column);
		setPreferredRowHeight(table, row, preferredRowHeight);
	}
	/**
	 * The minimum is applied before snapping, so padding can still be added. Example: preferred
	 * 10, minimum 30 and default 22 give an offset of 4; 30 lies outside 18..26, so the result is
	 * max(22, 34) = 34.
	 */
	public static void resizeRowContentToFit(JTable table, int row, int column, int minimumHeight)
	{
		int rowHeight = table.getRowHeight(row);
		int preferredRowHeight = getPreferredRowHeight(table, row, column);
		preferredRowHeight = Math.max(preferredRowHeight, minimumHeight);
		setPreferredRowHeight(table, row, preferredRowHeight);
	}


	/**
	 * The default height always falls inside the snapping window, so the row returns to exactly
	 * the table default.
	 */
	public static void setRowHeightToDefault(JTable table, int row) {
		setPreferredRowHeight(table, row, table.getRowHeight());
	}

    public static void resizeRowContentInColumnToFit(JTable table, int column){
		int[] preferredRowHeights = getPreferredRowHeights(table, column);
		applyRowHeight(table, preferredRowHeights);
    }

	/**
	 * The array must have at least one entry per view row of the table.
	 */
	static void applyRowHeight(JTable table, int[] preferredRowHeights){
		TableModel model = table.getModel();
		int rows = table.getRowCount();
		for (int i = 0; i < rows; i++){
			setPreferredRowHeight(table, i, preferredRowHeights[i]);
		}
	}

	static int[] getPreferredRowHeights(JTable table){
		int rows = table.getRowCount();
		int[] rowHeights = new int[rows];
		for (int row = 0; row < rows; row++)
		{
			rowHeights[row] = getPreferredRowHeight(table, row);
		}
		return rowHeights;
	}

	static int[] getPreferredRowHeights(JTable table, int viewColumn){
		int rows = table.getRowCount();
		int[] rowHeights = new int[rows];
		for (int row = 0; row < rows; row++)
		{
			rowHeights[row] = getPreferredRowHeight(table, row, viewColumn);
		}
		return rowHeights;
	}

	/**
	 * Pixels added to the content height when a row grows past the default.
	 */
	static int ROW_PADDING = 4;

    /**
     * Returns 0 for a table with no columns, which getRowHeight then turns into the default
     * height.
     */
    private static int getPreferredRowHeight(JTable table, int row)
	{
		int columnCount = table.getColumnCount();
		int toRet = 0;
		for (int column = 0; column < columnCount; column++)
		{
			int rowHeight = getPreferredRowHeight(table, row, column);
			toRet = Math.max(toRet, rowHeight);
		}
		return toRet;
	}

	private static int getPreferredRowHeight(JTable table, int row, int viewColumn){
		Component comp = prepareRenderer(table, row, viewColumn);
		int rowHeight = comp.getPreferredSize().height;
		return rowHeight;
	}


    /**
     * This compute a "smart" row height. If the default row height is close to the preferred one, use it instead
     * to avoid rows changing size all the time (e.g; for one char)
     * @param table table to use
     * @param preferredRowHeight preferred row height
     * @return resulting height for the row.
     */
    static int getRowHeight(JTable table, int preferredRowHeight){

        // Example: a default of 20 gives an offset of 4, so preferred heights from 16 to 24 keep
        // 20, 30 becomes 34, and 10 stays at 20. Rows never drop below the default.
        int rowHeight = table.getRowHeight();
        int rowOffset = rowHeight/5;
        if ((rowHeight - rowOffset <= preferredRowHeight) && (preferredRowHeight <= rowHeight + rowOffset)){
            return rowHeight;
        }
        return Math.max(rowHeight, preferredRowHeight +  ROW_PADDING);
    }

	/**
	 * Calls setRowHeight only when the value actually changes, avoiding a needless relayout.
	 */
	static void setPreferredRowHeight(JTable table, int row, int preferredRowHeight){
		int toSet = getRowHeight(table, preferredRowHeight);
		if (toSet  != table.getRowHeight(row))
			table.setRowHeight(row, toSet);
	}


	//force
	static void setRowHeight(JTable table, int row, int preferredRowHeight){
        // Uses the given height exactly, with no snapping or padding.
        int toSet = preferredRowHeight;
		if (toSet  != table.getRowHeight(row))
			table.setRowHeight(row, toSet);
	}

	// todo move elsewhere !!!
	static public ImageIcon getImage(String name)
	{
		// Resolves the name against this class's package unless it starts with "/", and returns
		// null when no resource is found.
		URL curUrl = TableSupport.class.getResource(name);
		if (curUrl != null){
			ImageIcon icon = new ImageIcon(curUrl);
			return icon;
		}
		return null;
	}
}
