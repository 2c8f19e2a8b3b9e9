/*
 * Adapts the runtime's Excel operations to the Aspose Cells library: reading cell text, values and
 * comments, counting rows and columns, adding sheets and rows, exposing ranges as iterable tables,
 * bulk reading and writing of DataObject tables, and serializing the workbook to bytes. Every
 * workbook access casts the raw message to ExcelAsposeRawMessage. Sheet lookups go through
 * getAsposeSheet, which reports bad indexes or names through invalidSheetIndex or invalidSheet.
 * Reads funnel into toDesignerValue, which branches on the cell's value type and converts through
 * ExcelConversionFunctions. Writes funnel into setCellValueImpl, which also applies built-in date
 * number formats. Most single-cell methods take 1-based rows and columns and subtract one before
 * calling Aspose, but readTable, writeTable and the row-specific getColumnCount use 0-based
 * indexes as given.
 */
package com.ixnodor.transform.runtime.excel.aspose;

import com.aspose.cells.Cell;
import com.aspose.cells.CellArea;
import com.aspose.cells.CellValueType;
import com.aspose.cells.Cells;
import com.aspose.cells.Comment;
import com.aspose.cells.CommentCollection;
import com.aspose.cells.Row;
import com.aspose.cells.Style;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;
import com.aspose.cells.WorksheetCollection;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectSectionImpl;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.Message;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.excel.AbstractExcelFunctions;
import com.ixnodor.transform.runtime.excel.AbstractExcelTable;
import com.ixnodor.transform.runtime.excel.ExcelConversionFunctions;
import com.ixnodor.transform.runtime.excel.ExcelException;
import com.ixnodor.transform.runtime.excel.ExcelRawMessage;
import com.ixnodor.transform.runtime.excel.ExcelResource;
import com.ixnodor.transform.runtime.excel.ExcelTable;
import com.ixnodor.transform.runtime.excel.ExcelTableIntr;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.naming.NamingException;

public class ExcelFunctionsAsposeImpl extends AbstractExcelFunctions
{
	protected static Log log = LogFactory.getLog(ExcelFunctionsAsposeImpl.class);
	
	public ExcelFunctionsAsposeImpl()
	{
		
	}

	@Override
	public String getCellText(ExcelRawMessage excelRawMessage, int worksheet, int row, int column)
			throws ExcelException
	{
		// Row and column are 1-based. The result is null when Aspose rejects the position, because
		// getCell swallows the IllegalArgumentException.
		return getCellText(getAsposeSheet(excelRawMessage, worksheet), row, column);
	}
	
	@Override
	public String getCellText(ExcelRawMessage excelRawMessage, String worksheet, int row, int column)
			throws ExcelException
	{
		return getCellText(getAsposeSheet(excelRawMessage, worksheet), row, column);
	}
	
	/**
	 * Returns the comment's note text, or null when no comment sits at the given 1-based position.
	 */
	@Override
	public String getCellComment(ExcelRawMessage excelRawMessage, int worksheet, int row, int column)
			throws ExcelException
	{
		Worksheet asposeSheet = getAsposeSheet(excelRawMessage, worksheet);
		
		Comment cellComment = getCellComment(asposeSheet, row, column);
		if( cellComment != null )
			return cellComment.getNote();
		return null;

	}

	/**
	 * Scans every comment on the sheet and compares its 0-based position with row-1 and column-1,
	 * returning the first match or null. For example, row 3 and column 2 match a comment stored at
	 * (2, 1). The cost grows with the number of comments on the sheet.
	 */
	Comment getCellComment(Worksheet asposeSheet, int row, int column)
	{
		CommentCollection comments = asposeSheet.getComments();
		
		for(Iterator iterator = comments.iterator(); iterator.hasNext();)
		{
			Comment comment = (Comment)iterator.next();
			if( comment.getRow() == row-1 && comment.getColumn() == column-1 )
				return comment;
		}
		return null;
	}

	@Override
	public StringList getRowCells(ExcelRawMessage excelRawMessage, String worksheet, int row) throws ExcelException
	{
		return getRowCells(getAsposeSheet(excelRawMessage, worksheet), row);
	}

	@Override
	public StringList getRowCells(ExcelRawMessage excelRawMessage, int worksheet, int row)
			throws ExcelException
	{
		return getRowCells(getAsposeSheet(excelRawMessage, worksheet), row);
	}
	
	/**
	 * A cell that cannot be looked up yields null instead of an exception.
	 */
	@Override
	public Object getCellValue(ExcelRawMessage excelRawMessage, int worksheet, int row, int col, String format,
			DesignerType type) throws ExcelException
	{
		return getCellValue(getAsposeSheet(excelRawMessage, worksheet), row, col, format, type);
	}

	@Override
	public void setCellValue(ExcelRawMessage excelRawMessage, int worksheet, int row, int col, Object value,
			String format, DesignerType type) throws ExcelException
	{
		// For template-based messages ignoreStyles is true, so a written date keeps the template
		// cell's number format instead of receiving a built-in one.
		boolean ignoreStyles = excelRawMessage.isTemplateBased();
		setCellValue(getAsposeSheet(excelRawMessage, worksheet), row, col, value, format, ignoreStyles, type);
	}
	
	/**
	 * Converts the 1-based table row to a 0-based index. For template-based messages, inserting at
	 * the table's own first row does nothing; any other position gets a new row that copies cell
	 * styles from that first row across the table's columns. For example, with start row 5 and
	 * rowIndex 7, a row is inserted at index 6 and styled from index 4. Messages that are not
	 * template based always get a plain inserted row.
	 */
	@Override
	public void insertTableRow(ExcelTable excelTable, int rowIndex) throws ExcelException
	{
		ExcelRawMessage rawMessage = excelTable.getRawMessage();
		Worksheet sheet = getAsposeSheet(rawMessage, excelTable.getSheet());
		Cells cells = sheet.getCells();
		rowIndex--;
		
		if( rawMessage.isTemplateBased() ) 
		{
			int startRow = excelTable.getStartRow() - 1;
			if( rowIndex != startRow )
			{
				// copy the style from the first row in the table.
				cells.insertRows(rowIndex, 1);
				
				copyStyles(cells,
						startRow,
						rowIndex,
						excelTable.getStartCol()-1,
						excelTable.getEndCol()-1);
			}
		}
		else
			cells.insertRows(rowIndex, 1);
	}

	/**
	 * Rows and columns are 0-based, and endCol is inclusive. Each target cell receives the style
	 * of the cell in the same column of fromRow.
	 */
	private void copyStyles(Cells cells, 
			int fromRow,
			int toRowIndex,
			int startCol,
			int endCol) 
	{
		for( int i = startCol; i <= endCol; i++ )
		{
			Cell templateCell = cells.get(fromRow, i);
			Cell cell = cells.get(toRowIndex, i);
			cell.setStyle(templateCell.getStyle());
		}
	}

	@Override
	public int createSheet(ExcelRawMessage excelRawMessage, String sheetName)
	{
		ExcelAsposeRawMessage excelAsposeRawMessage = toAsposeRawMessage(excelRawMessage);
		WorksheetCollection worksheets = excelAsposeRawMessage.getWorkbook().getWorksheets();
		// The new sheet is appended, and its 0-based position is returned.
		Worksheet worksheet = worksheets.add(sheetName);
		return worksheet.getIndex();
	}
	
	/**
	 * Adds sheets until index sheet exists and returns that index unchanged. With 2 existing
	 * sheets and sheet 3, the loop runs for i = 2 and 3, adding two sheets so that indexes 0 to 3
	 * exist. When sheet is already below the count, nothing is added.
	 */
	@Override
	public int createSheet(ExcelRawMessage excelRawMessage, int sheet)
	{
		ExcelAsposeRawMessage excelAsposeRawMessage = toAsposeRawMessage(excelRawMessage);
		WorksheetCollection worksheets = excelAsposeRawMessage.getWorkbook().getWorksheets();
		
		int sheetCount = getSheetCount(excelRawMessage);
		
		for( int i = sheetCount; i <= sheet; i++ )
			worksheets.add(1);
		
		return sheet;
	}

	@Override
	public int getRowCount(ExcelRawMessage excelRawMessage, int worksheetIndex) throws ExcelException
	{
		Worksheet sheet = getAsposeSheet(excelRawMessage, worksheetIndex);
		Cells cells = sheet.getCells();
		// getMaxRow is the 0-based index of the last row, so adding one gives a count: a max row
		// of 9 yields 10.
		return cells.getMaxRow() + 1;
	}
	
	@Override
	public int getRowCount(ExcelRawMessage excelRawMessage, String worksheetIndex) throws ExcelException
	{
		Worksheet sheet = getAsposeSheet(excelRawMessage, worksheetIndex);
		Cells cells = sheet.getCells();
		return cells.getMaxRow() + 1;
	}

	@Override
	public int getColumnCount(ExcelRawMessage excelRawMessage, int worksheetIndex) throws ExcelException
	{
		Worksheet sheet = getAsposeSheet(excelRawMessage, worksheetIndex);
		
		Cells cells = sheet.getCells();
		return getColumnCount(cells);
	}
	
	/**
	 * Unlike getRowCells, row is used here as a 0-based index. The count runs up to the row's last
	 * cell, for example 5 when that cell is in column index 4, and is 0 when the row is missing or
	 * has no cells.
	 */
	@Override
	public int getColumnCount(ExcelRawMessage excelRawMessage, int worksheetIndex, int row) throws ExcelException
	{
		Worksheet sheet = getAsposeSheet(excelRawMessage, worksheetIndex);
		Cells cells = sheet.getCells();
		Row targetRow = cells.getRows().get(row);
		
	    if (targetRow != null && targetRow.getLastCell() != null)
	    	return targetRow.getLastCell().getColumn() + 1;
	    else 
	        return 0;
	}
	
	@Override
	public int getColumnCount(ExcelRawMessage excelRawMessage, String worksheet, int row) throws ExcelException
	{
		return getColumnCount(excelRawMessage, getSheetIndex(excelRawMessage, worksheet), row);
	}

	/**
	 * Counts columns up to the last column holding data, using the same plus-one conversion as
	 * getRowCount.
	 */
	private int getColumnCount(Cells cells)
	{
		return cells.getMaxDataColumn() + 1;
	}

	@Override
	public int getColumnCount(ExcelRawMessage excelRawMessage, String worksheetIndex) throws ExcelException
	{
		Worksheet sheet = getAsposeSheet(excelRawMessage, worksheetIndex);
		Cells cells = sheet.getCells();
		return getColumnCount(cells);
	}

	/**
	 * Opens the message read-only by passing writable as false. Any construction failure is
	 * rethrown as the formatted Excel121 error, carrying the cause's message.
	 */
	@Override
	public ExcelRawMessage createRawMessage(RawMessage fileInputSource, TransformContext cxt) throws TransformException, IOException
	{
		try
		{
			ExcelAsposeRawMessage excelAsposeRawMessage = new ExcelAsposeRawMessage(fileInputSource, cxt, false, this);
			return excelAsposeRawMessage;
		}
		catch( Exception e )
		{
			throw ExcelResource.createExcelExceptionFormatted("Excel121", e.getMessage(), e);
		}
	}
	
	@Override
	public ExcelRawMessage createRawMessage(RawMessage fileInputSource,
			boolean writable,
			TransformContext cxt) throws TransformException, IOException
	{
		try
		{
			ExcelAsposeRawMessage excelAsposeRawMessage = new ExcelAsposeRawMessage(fileInputSource, cxt, writable, this);
			return excelAsposeRawMessage;
		}
		catch( Exception e )
		{
			throw ExcelResource.createExcelExceptionFormatted("Excel121", e.getMessage(), e);
		}
	}

	@Override
	public int getImplType()
	{
		return 2;
	}
	
	@Override
	public int getSheetCount(ExcelRawMessage excelRawMessage)
	{
		return toAsposeRawMessage(excelRawMessage).getWorkbook().getWorksheets().getCount();
	}

	/**
	 * The cast throws ClassCastException for any ExcelRawMessage not created by this
	 * implementation.
	 */
	private ExcelAsposeRawMessage toAsposeRawMessage(ExcelRawMessage excelRawMessage)
	{
		return (ExcelAsposeRawMessage)excelRawMessage;
	}
	
	/**
	 * The array has one entry per worksheet, in workbook order.
	 */
	@Override
	public String[] getSheetNames(ExcelRawMessage excelRawMessage)
	{
		Workbook workbook = toAsposeRawMessage(excelRawMessage).getWorkbook();
		WorksheetCollection worksheets = workbook.getWorksheets();
		int numberOfSheets = worksheets.getCount();
		String[] toRet = new String[numberOfSheets];
		for( int i = 0; i < numberOfSheets; i++ )
			toRet[i] = worksheets.get(i).getName();
		return toRet; 
	}

	@Override
	public String getSheetName(ExcelRawMessage excelRawMessage, int sheet) throws ExcelException
	{
		try {
			return getAsposeSheet(excelRawMessage, sheet).getName();
		}
		catch( IllegalArgumentException e)
		{
			return invalidSheetIndex(sheet, e);
		}
	}

	/**
	 * If invalidSheetIndex returns instead of throwing, the sheet is reported as not visible.
	 */
	@Override
	public boolean isSheetVisible(ExcelRawMessage excelRawMessage, int sheet) throws ExcelException
	{
		try 
		{
			return getAsposeSheet(excelRawMessage, sheet).isVisible();
		}
		catch( IllegalArgumentException e)
		{
			invalidSheetIndex(sheet, e);
			return false;
		}
	}
	
	@Override
	public ExcelTableIntr getAsTable(ExcelRawMessage excelRawMessage,
			int worksheet, 
			int rowStart, 
			int columnStart, 
			int rowEnd,
			int columnEnd,
			boolean transpose,
			boolean skipFirstRow) throws ExcelException
	{
		// Bounds are resolved by initBounds inside the TableAsposeImpl constructor.
		return new TableAsposeImpl(excelRawMessage, worksheet, rowStart, columnStart, rowEnd, columnEnd, transpose, skipFirstRow);
	}
	
	@Override
	public ExcelTableIntr getAsTable(ExcelRawMessage excelRawMessage,
			String worksheet, 
			int rowStart, 
			int columnStart, 
			int rowEnd,
			int columnEnd, 
			boolean transpose,
			boolean skipFirstRow) throws ExcelException
	{
		return new TableAsposeImpl(excelRawMessage, getSheetIndex(excelRawMessage, worksheet), rowStart, columnStart, rowEnd, columnEnd, transpose, skipFirstRow);
	}
	
	@Override
	public ExcelTableIntr getAsTable(ExcelRawMessage excelRawMessage,
			int worksheet) throws ExcelException
	{
		// Starts at row 1, column 1 and passes -1 for both ends, leaving initBounds to resolve the
		// full extent.
		return new TableAsposeImpl(excelRawMessage, worksheet, 1, 1, -1, -1, false, false);
	}
	
	@Override
	public ExcelTableIntr getAsTable(ExcelRawMessage excelRawMessage,
			String worksheet) throws ExcelException
	{
		return new TableAsposeImpl(excelRawMessage, getSheetIndex(excelRawMessage, worksheet), 1, 1, -1, -1, false, false);
	}
	
	/**
	 * Row is 1-based. A missing row gives an empty list. Otherwise there is one entry for every
	 * column from 0 to the row's last cell, each passed through StringUtils.fixNull, so list
	 * positions match column indexes. A row with cells only in columns 0 and 3 still yields four
	 * entries.
	 */
	private static StringList getRowCells(Worksheet sheet, int row) throws ExcelException
	{
		StringList stringList = new StringList();
		
		Cells cells = sheet.getCells();
		Row rowCell = cells.getRows().get(row-1);
		
		if( rowCell == null ) return stringList;
		
		int lastCellIndex = rowCell.getLastCell() == null ? -1 : rowCell.getLastCell().getColumn();
		
		for(int i = 0; i <= lastCellIndex; i++ )
		{
			Cell cell = rowCell.get(i);
	        String cellText = getCellText(cell);
	        stringList.add(StringUtils.fixNull(cellText));
	        }
		return stringList;
	}

	static String getCellText(Worksheet sheet, int row, int column) throws ExcelException
	{
		Cell cell = getCell(sheet, row, column);
		return getCellText(cell);
	}

	/**
	 * Returns null when Aspose rejects the converted indexes, for example row 0, which becomes -1.
	 */
	private static Cell getCell(Worksheet sheet, int row, int column)
	{
		try 
		{
			Cell cell = sheet.getCells().get(row-1, column-1);
			return cell;
		}
		catch( IllegalArgumentException e )
		{
			return null;
		}
	}
	
	/**
	 * Unlike getCell, this inserts an empty row when the target row does not exist yet, so writes
	 * can land below the current data.
	 */
	private static Cell getOrCreateCell(Worksheet sheet, int row, int column)
	{
		Cells cells = sheet.getCells();
		int rowIndex = row-1;
		
		Row rowCell = cells.getRows().get(rowIndex);
		if( rowCell == null )
		{
			cells.insertRows(rowIndex, 1);
			rowCell = cells.getRows().get(rowIndex);
		}
		
		return rowCell.get(column-1);
	}
	
	public Object getCellValue(Worksheet sheet,
            int row,
            int col,
            String format,
            DesignerType type) throws ExcelException
    {
		return getCellValue(getCell(sheet, row, col), format, type);
	}
	
	private static void setCellValue(Worksheet sheet,
            int row,
            int col,
            Object value,
            String format,
            boolean ignoreStyles,
            DesignerType type) throws ExcelException
	{
			// Writing always goes through getOrCreateCell, so a missing row is created before the
			// value is set.
			setCellValueImpl(getOrCreateCell(sheet, row, col), value, format, ignoreStyles, type);
	}
	
	/**
	 * Reads the cell as the string designer type with no format. A null cell yields null.
	 */
	static String getCellText(Cell cell) throws ExcelException
	{
		if( cell != null )
			return (String)toDesignerValue(cell, null, DesignerType.DESIGNER_STRING_TYPE);
		return null;
	}
	
	private static Cell getAsposeCell(Worksheet sheet, int row, int column)
	{
		return sheet.getCells().get(row - 1, column - 1);
	}
	
	public static Object getCellValue(
            Cell cell,
            String format,
            DesignerType type) throws ExcelException
	{
	    if( cell != null )
	    	return toDesignerValue(cell, format, type);
	    return null;
	}
	
	/**
	 * Table view over one sheet. It is an inner class so that it can reuse the enclosing
	 * getAsposeSheet. It keeps the sheet's Cells for the iterators. The bounds, transpose flag and
	 * currentRow cursor it reads are not declared here; initBounds sets them.
	 */
	class TableAsposeImpl extends AbstractExcelTable
	{
		Worksheet sheet;
		Cells cells;
		
		TableAsposeImpl(ExcelRawMessage excelRawMessage, 
				int sheetIndex,
				int rowStart,
				int columnStart,
				int rowEnd,
				int columnEnd, 
				boolean transpose,
				boolean skipFirstRow) throws ExcelException
		{
			// A bad sheet index surfaces as an ExcelException from this constructor.
			sheet = getAsposeSheet(excelRawMessage, sheetIndex);
			cells = sheet.getCells();
			initBounds(excelRawMessage, sheetIndex, rowStart, columnStart, rowEnd, columnEnd, skipFirstRow, transpose );
		}
		
		@Override
		public int getMaxColumn() 
		{
			// This is the 0-based index of the last column, not a count.
			return cells.getMaxColumn();
		}

		@Override
		public int getMaxRow()
		{
			return cells.getMaxRow();
		}
		
		/**
		 * Returns an iterator of iterators: one inner iterator per populated row, or per column
		 * when transposed. The initializer resets the shared currentRow cursor, so each call
		 * restarts from the first bound, and iterators that are open at the same time move the
		 * same cursor.
		 */
		@Override
		public Iterator getIterator()
		{
			return new Iterator() 
			{
				{
					currentRow = transpose ? columnStart : rowStart;
				}
				
				@Override
				public void remove()
				{
					
				}
				
				// In row mode, scans from currentRow to rowEnd inclusive for a row that exists and
				// has a last cell, and skips empty rows. In transposed mode, it returns true while
				// currentRow is at most columnEnd.
				@Override
				public boolean hasNext()
				{
					if( transpose )
						for( int i = currentRow; i <= columnEnd; i++ )
						{
							cells.getColumn(i);
							if( cells != null ) return true;
						}
					else
						for( int i = currentRow; i <= rowEnd; i++ )
						{
							Row row = cells.getRow(i);
							if( row != null && row.getLastCell() != null ) return true;
						}
					return false;
				}
				
				// Advances currentRow past every row it scans, empty ones included, so the next
				// call resumes after the row it returned. With currentRow 3, rows 3 and 4 empty
				// and row 5 populated, it returns an iterator over row 5 and leaves currentRow at
				// 6. Returns null when nothing remains.
				@Override
				public Object next()
				{
					if( transpose )
						for( int i = currentRow; i <= columnEnd; i++ )
						{
							cells.getColumn(i);
							currentRow++;
							if( cells != null ) 
								return cellsAsIterator(cells, i, rowStart, rowEnd);
						}
					else
						for( int i = currentRow; i <= rowEnd; i++ )
						{
							Row row = cells.getRow(i);
							currentRow++;
							if( row != null && row.getLastCell() != null ) 
								return cellsAsIterator(row, columnStart, columnEnd);
						}
					return null;
				}
			};
		}
		
		/**
		 * Stops at columnEnd or at the row's last cell, whichever comes first, both inclusive.
		 * With start 2, columnEnd 10 and the last cell in column 5, it yields columns 2 to 5.
		 */
		private Iterator cellsAsIterator(final Row row, final int start, final int columnEnd)
		{
			return new Iterator()
			{
				int currentColumn = start;
				@Override
				public void remove()
				{
					
				}
				
				@Override
				public boolean hasNext()
				{
					int lastColumn = row.getLastCell() == null ? -1 : row.getLastCell().getColumn();
					return currentColumn <= columnEnd && currentColumn <= lastColumn;
				}
				
				@Override
				public Object next()
				{
					return row.get(currentColumn++);
				}
			};
		}

		/**
		 * Walks down one column from row index start-1. It continues only while rowEnd >
		 * currentRow+1 and the sheet's max row exceeds currentRow. With start 1, rowEnd 4 and max
		 * row 10, it yields rows 0, 1 and 2.
		 */
		private Iterator cellsAsIterator(final Cells cells, final int column, final int start, final int rowEnd) 
		{
			return new Iterator()
			{
				int currentRow = 0;
				{
					currentRow = start - 1;
				}
			
				@Override
				public void remove()
				{
					
				}
				
				@Override
				public boolean hasNext()
				{
					return rowEnd > currentRow + 1 && cells.getMaxRow() > currentRow;
				}
				
				@Override
				public Object next()
				{
					return cells.getCell(currentRow ++,column);
				}
			};
		}
	}

	/**
	 * Both IllegalArgumentException and IndexOutOfBoundsException from Aspose are routed to
	 * invalidSheetIndex. Null is returned only if that call returns normally, so callers that
	 * dereference the result depend on it throwing.
	 */
	private Worksheet getAsposeSheet(ExcelRawMessage excelRawMessage, int worksheet) throws ExcelException
	{
		try {
			
			return toAsposeRawMessage(excelRawMessage).getWorkbook().getWorksheets().get(worksheet);
		}
		catch( IllegalArgumentException e)
		{
			invalidSheetIndex(worksheet, e);
			return null;
		}
		catch( IndexOutOfBoundsException e)
		{
			invalidSheetIndex(worksheet, e);
			return null;
		}
	}
	
	/**
	 * Only IllegalArgumentException is translated here into invalidSheet.
	 */
	private Worksheet getAsposeSheet(ExcelRawMessage excelRawMessage, String worksheet) throws ExcelException
	{
		try {
			
			return toAsposeRawMessage(excelRawMessage).getWorkbook().getWorksheets().get(worksheet);
		}
		catch( IllegalArgumentException e)
		{
			invalidSheet(worksheet);
			return null;
		}
	}
	
	private static Object toDesignerValue(Cell cell, String format, DesignerType fieldDesignerType)
			throws ExcelException
	{
		int type = cell.getType();
		return toDesignerValue(cell, type, format, fieldDesignerType);
	}

	/**
	 * Branches on Aspose's value type. Empty cells give null. Dates are range-checked unless text
	 * is requested, and become a Date for date targets or the displayed text for string targets;
	 * other targets raise a conversion error. Numeric cells requested as numbers convert from the
	 * double. Strings and booleans are handed to ExcelConversionFunctions. Error cells throw. Any
	 * other value type falls through to null.
	 */
	private static Object toDesignerValue(Cell cell, int type,
			String format, DesignerType fieldDesignerType)
			throws ExcelException
	{
		Object cellVal = null;
			
		if( type == CellValueType.IS_NULL )
		{
			cellVal = null;
		}
		else if( type == CellValueType.IS_DATE_TIME )
		{
			// Aspose's DateTime is converted through a Calendar to obtain a java.util.Date.
			Calendar value = cell.getDateTimeValue().toCalendar();
			Date date = value.getTime();
			if( fieldDesignerType != DesignerType.DESIGNER_STRING_TYPE )
				checkExcelDateRange(date);

			if( ExcelConversionFunctions.isDateType(fieldDesignerType) )
				cellVal = date;
			else if( fieldDesignerType == DesignerType.DESIGNER_STRING_TYPE )
			{
				cellVal = cell.getStringValue();
				// When the displayed text is exactly "#", the time is formatted with the pattern
				// on the next line instead.
				if( "#".equals(cellVal) ) 
					cellVal = Parsing.formatDate(value.getTime(), "hh:MM:ss");
			}
			else
				ExcelConversionFunctions.typeConversionError(cell.getStringValue(), fieldDesignerType);
		}
		else if( type == CellValueType.IS_NUMERIC )
		{
			// numeric cells requested as dates are parsed from their displayed text
			if( ExcelConversionFunctions.isDateType(fieldDesignerType) )
			{
				String stringValue = cell.getStringValue();
				cellVal = ExcelConversionFunctions.toDesignerValue(stringValue, format, fieldDesignerType);
			}
			else
				cellVal = ExcelConversionFunctions.toDesignerValue(cell.getDoubleValue(), fieldDesignerType);
		}
		
		else if( type == CellValueType.IS_STRING )
		{
			String value = (String)cell.getValue();
			cellVal = ExcelConversionFunctions.toDesignerValue(value, format, fieldDesignerType);
		}
		
		else if( type == CellValueType.IS_BOOL )
		{
			cellVal = ExcelConversionFunctions.toDesignerValue(((Boolean)cell.getValue()).booleanValue(), fieldDesignerType);
		}
		
		else if( type == CellValueType.IS_ERROR )
		{
			// The reported coordinates are Aspose's 0-based row and column.
			throw new ExcelException("Error evaluating excel formula - in cell (" + cell.getRow() + "," + cell.getColumn() + ")");
		}
		return cellVal;
	}
	
	@Override
	public ExcelRawMessage newRawMessage(TransformContext cxt) throws TransformException, IOException
	{
		return new ExcelAsposeRawMessage(cxt, this);
	}
	
	@Override
	public DataObjectSection readTable(String messageName,
			RawMessage excelRawMessage, int worksheet, int columnStart,
			int nColumns, boolean skipFirstRow, int rowStart, int nRows) throws IOException, 
			NamingException, TransformException
	{
		// Unwraps the workbook and delegates to the static reader, which also serves callers that
		// already hold a Workbook.
		Workbook workbook = toAsposeRawMessage((ExcelRawMessage)excelRawMessage).getWorkbook();
		return readTable(messageName, workbook, worksheet, columnStart, nColumns, skipFirstRow, rowStart, nRows);
	}

	/**
	 * Builds one DataObject per populated row, using the message definition looked up by name. Row
	 * and column arguments are 0-based. A rowStart of -1 means 0, and skipFirstRow moves past a
	 * header row. Missing or empty rows are skipped, and objects that end up empty are not added
	 * to the section.
	 */
	static DataObjectSection readTable(String messageName, Workbook wb,
			int worksheet, int columnStart, int nColumns, boolean skipFirstRow,
			int rowStart, int nRows) throws IOException, NamingException, TransformException
	{
		LookupContext lcxt = LookupContextFactory.getLookupContext();
		Message message = lcxt.lookupMessage(messageName);
		WorksheetCollection worksheets = wb.getWorksheets();
		Worksheet sheet = worksheets.get(worksheet);
		Cells cells = sheet.getCells();
		
		if (rowStart == -1)
			rowStart = 0;

		if (skipFirstRow)
			rowStart++;

		// A -1 row count becomes the number of rows up to the last one, and the loop below
		// includes rowEnd. With rowStart 0 and maxRow 9, rows 0 to 9 are read.
		if (nRows == -1)
			nRows = cells.getMaxRow() + 1;
			
		int rowEnd = rowStart + nRows - 1;
		
		// columnEnd is exclusive. With columnStart 2 and nColumns 3, columns 2 to 4 are read, and
		// a row whose last cell is in column 3 reads only columns 2 and 3.
		int columnEnd = columnStart + nColumns;
	   
	    DataObjectSectionImpl table = new DataObjectSectionImpl(null, messageName, 0, -1);
	   
	    for (int i = rowStart; i <= rowEnd; i++)
	    {
	      Row row = cells.getRows().get(i);

	      if( row != null && row.getLastCell() != null)
	      {
	         int lastCellNum = row.getLastCell().getColumn();

	         DataObject rowObject = message.createObject();
	         int lastColumn = Math.min( lastCellNum,  columnEnd-1);
	         
	         for (int j = columnStart; j <= lastColumn; j++)
	         {
	        	 Cell cell = row.get((short) j);
		         if (cell != null)
		         {
		        	 // Field positions are relative to columnStart, so the first read column fills
		        	 // field 0 of the message.
		        	 int fieldIndex = j - columnStart;
		        	 DesignerType fieldDesignerType = rowObject
		        			 .getFieldDesignerType(fieldIndex);

	            	 cell.getType();
	            	 
	            	 Object cellVal = toDesignerValue(cell, null, fieldDesignerType);
		             rowObject.setField(fieldIndex, cellVal);
		         }
	         }
	         if (!rowObject.isEmpty())
	        	 table.add(rowObject);
	    	}
		}
	    return table;
	}

	@Override
	public void writeTable(DataObjectSection messages,
			RawMessage excelRawMessage, 
			int worksheet, 
			int columnStart,
			int rowStart,
			int nRows) throws IOException, NamingException, TransformException
	{
		Workbook workbook = toAsposeRawMessage((ExcelRawMessage)excelRawMessage).getWorkbook();
		writeTable(messages, workbook, worksheet, columnStart, rowStart, nRows);
	}

	/**
	 * Appends default sheets until the index exists. It then writes message i to row rowStart+i
	 * and field j to column columnStart+j, inserting missing rows first. A rowStart of -1 means 0,
	 * and a negative nRows means no rows are reserved, so any existing content below rowStart is
	 * pushed down.
	 */
	public static void writeTable(DataObjectSection messages, Workbook wb,
			int worksheet, int columnStart, int rowStart,
			int nRows) throws IOException, NamingException, ExcelException
	{
		WorksheetCollection worksheets = wb.getWorksheets();
	
		// add sheets until the requested index exists
		for(int sheets = worksheets.getCount();worksheet >= sheets; sheets = worksheets.getCount())
			worksheets.add();
			
		Worksheet sheet = worksheets.get(worksheet);
		
		Cells cells = sheet.getCells();
		if (rowStart == -1)
			rowStart = 0;
		
	    if (nRows < 0)
	        nRows = 0;
			
	    //make space for new rows
	    int totalExistingRows = cells.getMaxRow();
		// When there are more messages than reserved rows, the existing content below the reserved
		// block is moved out of the way. With rowStart 2, nRows 3 and 5 messages, the range from
		// row 5 to row 6, from columnStart to the last column, is inserted.
		if (nRows < messages.size())
	    {
		  int diff = messages.size() - nRows;
	      int nextRow = rowStart + nRows;
	      if (totalExistingRows >= nextRow)
		  {
	    	  CellArea ca = new CellArea();
	    	  
	    	  ca.StartRow = nextRow;
	    	  ca.StartColumn = columnStart;
	    	  ca.EndRow = nextRow + diff - 1;
	    	  
	    	  ca.EndColumn = cells.getMaxColumn();
	          cells.insertRange(ca, 0);
	      }
	    }
	  
	    int rowEnd = rowStart +  messages.size();
	      
	    for (int i = 0; i < messages.size(); i++)
	    {
	      DataObject message = messages.get(i);
	      int fieldCount = message.getFieldCount();
	      
	      int rowIndex = rowStart + i;
	      Row row = cells.getRows().get(rowIndex);
	      
	      if( row == null )
	      {
	    	  cells.insertRows(rowIndex, 1);
	    	  row = cells.getRows().get(rowIndex);
	      }
		
		  for (int j = 0; j < fieldCount; j++)
		  {
		      int columnIndex = columnStart + j;
		      Cell cell = row.get((short) columnIndex);
		      
		      DesignerType fieldDesignerType = message.getFieldDesignerType(j);
		      Object value = message.getField(j);
		      
		      // Table writes never ignore styles, so written dates always receive the built-in
		      // date number formats.
		      setCellValueImpl(cell, value, null, false, fieldDesignerType);
		    }
	    }
	}
	
	/**
	 * A null value leaves the cell as it is rather than clearing it. Date results are written and,
	 * unless ignoreStyles is set, given a built-in number format chosen by the designer type;
	 * other date designer types keep the cell's current format. The modified style must be written
	 * back with setStyle to take effect.
	 */
	private static void setCellValueImpl( 
			Cell cell,
            Object value,
            String format,
            boolean ignoreStyles,
            DesignerType designerType) throws ExcelException
	{
		if( value != null )
		{
			value = convertToExcelType(value, format, designerType);
			
			if( value instanceof Date )
			{
				cell.setValue(value);
				
				if( !ignoreStyles )
				{
					// built-in number formats: 15 date, 21 time, 22 date and time
					Style style = cell.getStyle();
					if( designerType == DesignerType.DESIGNER_DATE_ONLY_TYPE )
						style.setNumber(15);
					else if( designerType == DesignerType.DESIGNER_TIME_ONLY_TYPE )
						style.setNumber(21);
					else if( designerType == DesignerType.DESIGNER_DATE_TIME_TYPE )
						style.setNumber(22);
					
					cell.setStyle(style);
				}
			}
			else
				cell.setValue(value);
		}
	}

	/**
	 * Chooses the save format from the FormatType property, mapped from an Aspose constant name. A
	 * non-null excel.format property overrides that choice. A type of -1 skips setFileFormat but
	 * is still passed to save. When excel.password is present, the workbook is encrypted before
	 * saving. Any failure is rethrown as the Excel122 error.
	 */
	@Override
	public byte[] serializeWorkbookMessage(RawMessage workBookMessage) throws TransformException
	{
		try 
		{
			ExcelAsposeRawMessage excelAsposeRawMessage = toAsposeRawMessage((ExcelRawMessage)workBookMessage);
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			
			String formatType = (String)workBookMessage.getProperty("FormatType");
			int type = -1;
			
			if( formatType != null )
				type = ExcelAsposeRawMessage.getAsposeConstantNameToValue(formatType);
			
			String format = (String)workBookMessage.getProperty("excel.format");
			if( format != null )
				type = ExcelAsposeRawMessage.getAsposeFormatType(format);
			String password = (String)workBookMessage.getProperty("excel.password");
			Workbook workbook = excelAsposeRawMessage.getWorkbook();
			if( type != -1 )
				workbook.setFileFormat(type);

			if (password!= null){
				   workbook.getSettings().setPassword(password);
				   workbook.setEncryptionOptions(3, 128);
				}
			
			workbook.save(bos, type);
			return bos.toByteArray();
		}
		catch (Exception e)
		{
			throw ExcelResource.createExcelExceptionFormatted("Excel122", e);
		}
	}
	private void info(String s)
	{
	}

}
