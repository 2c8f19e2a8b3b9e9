/*
 * Reads and writes Excel workbooks through the jxl library for the AbstractExcelFunctions
 * contract. Each call takes an ExcelRawMessage, casts it to ExcelJXLRawMessage and reads either
 * its read-only Workbook or its WritableWorkbook, depending on the message's writable flag. Cell
 * reads go through getCell and then toDesignerValue, which converts by the cell's jxl type through
 * ExcelConversionFunctions. Cell writes go through setCellValueImpl, which converts the value,
 * adds a jxl cell and keeps the earlier cell's format. Whole tables are copied to or from a
 * DataObjectSection by readTable and writeTable, or walked line by line with TableJXLImpl's
 * iterator; serializeWorkbookMessage writes and closes the writable workbook.
 */
package com.ixnodor.transform.runtime.excel.jxl;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectSectionImpl;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.Message;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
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
import com.ixnodor.transform.runtime.excel.ExcelWriteException;
import com.ixnodor.transform.runtime.formula.DateFunctions;
import com.ixnodor.transform.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.naming.NamingException;

import jxl.BooleanCell;
import jxl.Cell;
import jxl.CellFeatures;
import jxl.CellType;
import jxl.DateCell;
import jxl.LabelCell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.format.CellFormat;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Public operations resolve the sheet from the message and then delegate to static helpers working
 * on a jxl Sheet. That lets readTable and writeTable, which hold a workbook rather than a message,
 * reuse toDesignerValue and setCellValueImpl.
 */
public class ExcelFunctionsJXLImpl extends AbstractExcelFunctions {

	/**
	 * Takes an integer sheet index and a 1-based row and column. Reads through getCell and
	 * converts the cell to a string with no format; returns null when the position lies outside
	 * the stored row.
	 */
	@Override
  public String getCellText(ExcelRawMessage excelRawMessage,int worksheet,int row, int column) throws ExcelException {
		return getCellText(getJXLSheet(excelRawMessage,worksheet),row,column);
	}
	
  /**
   * Same as the index form, but the sheet is looked up by name, which reads from the read-only
   * workbook whatever the writable flag is.
   */
  @Override
  public String getCellText(ExcelRawMessage excelRawMessage, String worksheet, int row, int column) throws ExcelException {
    return getCellText(getJXLSheet(excelRawMessage,worksheet),row,column);
  }
	
  /**
   * Returns null both when the position holds no cell and when the cell has no features; otherwise
   * returns the comment jxl keeps with the cell.
   */
  @Override
  public String getCellComment(ExcelRawMessage excelRawMessage,int worksheet, int row, int column) throws ExcelException {
    Cell cell = getCell(getJXLSheet(excelRawMessage,worksheet), row, column);
    if (cell == null) {
      return null;
    }
    CellFeatures cellFeatures = cell.getCellFeatures();
    if (cellFeatures != null) {
      return cellFeatures.getComment();
    }
    return null;
  }
	
  /**
   * Format and designer type pass through to toDesignerValue, which chooses the conversion by the
   * cell's jxl type.
   */
  @Override
  public Object getCellValue(ExcelRawMessage excelRawMessage, int sheetIndex, int row, int col, String format, DesignerType type) throws ExcelException {
		return getCellValue(getJXLSheet(excelRawMessage,sheetIndex),row,col,format,type);
	}

  /**
   * Needs a writable message, since the sheet comes from getWritableWorkbook; row and column are
   * 1-based and setCellValueImpl shifts them.
   */
  @Override
  public void setCellValue(ExcelRawMessage excelRawMessage, int sheetIndex, int row, int col, Object value,String format, DesignerType type) throws ExcelException {
    setCellValue(getJXLWritableSheet(excelRawMessage, sheetIndex), row, col, value, format, type);
  }
  
	/**
	 * rowIndex arrives 1-based and is shifted to jxl's 0-based index. For template-based messages
	 * the table's start row is kept as is rather than inserted, and only later rows push content
	 * down. Example: start row 5, a call with 5 gives index 4, equal to startRow 4, so nothing is
	 * inserted; a call with 6 inserts at index 5. Without a template, every call inserts.
	 */
	@Override
  public void insertTableRow(ExcelTable excelTable, int rowIndex) throws ExcelWriteException {
    ExcelRawMessage rawMessage = excelTable.getRawMessage();
    WritableSheet sheet = getJXLWritableSheet(rawMessage,excelTable.getSheet());
    rowIndex--;
    
	  if (rawMessage.isTemplateBased()) {
	    int startRow = excelTable.getStartRow() - 1;
	    if (rowIndex != startRow) {
	      sheet.insertRow(rowIndex);
	    }
	  } else {
	    sheet.insertRow(rowIndex);
	  }
	}
	
  /**
   * Runs after a row's cells are written. For template-based messages it copies the formats of the
   * table's start row onto the finished row across the table's columns, shifting all 1-based
   * bounds to 0-based. The start row itself is skipped because it is the source; non-template
   * messages get no styling here.
   */
  @Override
  public void onTableRowCompleted(ExcelTable excelTable, int rowIndex) throws ExcelWriteException {
    ExcelRawMessage rawMessage = excelTable.getRawMessage();
    WritableSheet sheet = getJXLWritableSheet(rawMessage,excelTable.getSheet());
    rowIndex--;
    
    if (rawMessage.isTemplateBased()) {
      int startRow = excelTable.getStartRow() - 1;
      if (rowIndex != startRow) {
        copyStyles(sheet,startRow,rowIndex,excelTable.getStartCol() - 1, excelTable.getEndCol() - 1);
      }
    }
  }

	/**
	 * Columns startCol to endCol inclusive, all 0-based. Each column has its own try, so a failure
	 * on one cell is logged and the rest still get their format; a template cell with no format,
	 * or a missing target cell, is left alone.
	 */
	private void copyStyles(WritableSheet sheet, int fromRow, int toRowIndex, int startCol, int endCol) {
    for (int i = startCol; i <= endCol; i++) {
      try {
        Cell templateCell = sheet.getCell(i, fromRow);
        WritableCell cell = sheet.getWritableCell(i, toRowIndex);
        CellFormat cellFormat = templateCell.getCellFormat();
        if (cellFormat != null && cell != null) {
          cell.setCellFormat(cellFormat);
        }
      } catch(Exception e) {
        log.error("Error copying styles", e);
      }
    }
  }

	/**
	 * The new sheet goes at the end: its position equals the count before insertion, which is also
	 * the index returned, e.g. with two sheets it lands at index 2 and 2 is returned.
	 */
	@Override
	public int createSheet(ExcelRawMessage excelRawMessage, String sheetName) throws ExcelWriteException {
		ExcelJXLRawMessage excelJXLRawMessage = toJXLRawMessage(excelRawMessage);
		WritableWorkbook workbook = excelJXLRawMessage.getWritableWorkbook();
		int sheetCount = getSheetCount(excelRawMessage);
		workbook.createSheet(sheetName, sheetCount);
		return sheetCount;
	}

	/**
	 * Adds one sheet for each index from the current count up to sheet inclusive, each named
	 * "Sheet " plus that index and inserted at the original count position, and returns the
	 * requested index. With three sheets and sheet 5, three sheets are added; with sheet below the
	 * count, nothing is created.
	 */
	@Override
	public int createSheet(ExcelRawMessage excelRawMessage, int sheet) throws ExcelWriteException {
		ExcelJXLRawMessage excelJXLRawMessage = toJXLRawMessage(excelRawMessage);
		WritableWorkbook workbook = excelJXLRawMessage.getWritableWorkbook();
		int sheetCount = getSheetCount(excelRawMessage);
		for (int i = sheetCount; i <= sheet; i++) {
			workbook.createSheet("Sheet " + i, sheetCount);
		}
		return sheet;
	}
	
  @Override
  public StringList getRowCells(ExcelRawMessage excelRawMessage, String worksheet, int row) throws ExcelException {
    return getRowCells(getJXLSheet(excelRawMessage, worksheet), row);
  }
  
	@Override
  public StringList getRowCells(ExcelRawMessage excelRawMessage, int worksheet, int row) throws ExcelException {
	  return getRowCells(getJXLSheet(excelRawMessage, worksheet),row);
	}

	@Override
  public int getRowCount(ExcelRawMessage excelRawMessage,int worksheetIndex) throws ExcelException {
	  Sheet sheet = getJXLSheet(excelRawMessage,worksheetIndex);
		return sheet.getRows();
	}
	
  @Override
  public int getRowCount(ExcelRawMessage excelRawMessage, String worksheetIndex) throws ExcelException {
    Sheet sheet = getJXLSheet(excelRawMessage,worksheetIndex);
    return sheet.getRows();
  }

	@Override
  public int getColumnCount(ExcelRawMessage excelRawMessage,int worksheetIndex) throws ExcelException {
	  Sheet sheet = getJXLSheet(excelRawMessage,worksheetIndex);
		return sheet.getColumns();
	}
	
  @Override
  public int getColumnCount(ExcelRawMessage excelRawMessage, String worksheetIndex) throws ExcelException {
    Sheet sheet = getJXLSheet(excelRawMessage, worksheetIndex);
    return sheet.getColumns();
  }

	/**
	 * Unlike getRowCells, row goes to jxl unchanged, so here it is a 0-based index; the result is
	 * the length of that row's cell array, or 0 when jxl gives no array.
	 */
	@Override
  public int getColumnCount(ExcelRawMessage excelRawMessage,int worksheetIndex,int row) throws ExcelException {
	  Sheet sheet = getJXLSheet(excelRawMessage,worksheetIndex);
		Cell[] rowCells = sheet.getRow(row);
		if (rowCells!=null) {
			return rowCells.length; 
		}
		return 0;
	}

	/**
	 * The false flag makes every later lookup in this class use the read-only Workbook rather than
	 * a WritableWorkbook.
	 */
	@Override
  public ExcelRawMessage createRawMessage(RawMessage fileInputSource,TransformContext cxt) throws TransformException,IOException {
	  return new ExcelJXLRawMessage(fileInputSource,cxt,false,this);
	}
	
	/**
	 * The writable flag decides which workbook later calls read from; see getSheetCount and
	 * getJXLSheet.
	 */
	@Override
  public ExcelRawMessage createRawMessage(RawMessage fileInputSource, boolean writable,TransformContext cxt) throws TransformException, IOException {
	  return new ExcelJXLRawMessage(fileInputSource,cxt,writable,this);
	}

	@Override
	public int getImplType() {
		return 3;
	}

	/**
	 * Counts sheets in whichever workbook matches the writable flag, so sheets added by
	 * createSheet are seen only for writable messages.
	 */
	@Override
  public int getSheetCount(ExcelRawMessage excelRawMessage) {
		ExcelJXLRawMessage excelJXLRawMessage = toJXLRawMessage(excelRawMessage);
		if (!excelJXLRawMessage.isWritable()) {
			return excelJXLRawMessage.getWorkbook().getNumberOfSheets();
		}
		return excelJXLRawMessage.getWritableWorkbook().getNumberOfSheets();
	}

	/**
	 * Unchecked cast: any message not built by this class fails here with ClassCastException.
	 */
	private ExcelJXLRawMessage toJXLRawMessage(ExcelRawMessage excelRawMessage) {
		return (ExcelJXLRawMessage)excelRawMessage;
	}
	
	@Override
  public String[] getSheetNames(ExcelRawMessage excelRawMessage) {
		ExcelJXLRawMessage excelJXLRawMessage = toJXLRawMessage(excelRawMessage);
		if (!excelJXLRawMessage.isWritable()) {
			return excelJXLRawMessage.getWorkbook().getSheetNames();
		}
		return excelJXLRawMessage.getWritableWorkbook().getSheetNames();
	}

	/**
	 * The cast result is discarded, but the cast makes a wrong message type fail before the
	 * lookup. An out-of-range index goes to invalidSheetIndex, whose return value becomes the
	 * result.
	 */
	@Override
  public String getSheetName(ExcelRawMessage excelRawMessage, int sheet) throws ExcelException {
		toJXLRawMessage(excelRawMessage);
		try {
			return getJXLSheet(excelRawMessage,sheet).getName();
		} catch(IndexOutOfBoundsException e) {
			return invalidSheetIndex(sheet,e);
		}
	}
		
	/**
	 * Visible means the sheet settings are not hidden. On a bad index invalidSheetIndex is called,
	 * and false is returned if that call returns normally.
	 */
	@Override
	public boolean isSheetVisible(ExcelRawMessage excelRawMessage, int sheet) throws ExcelException {
		try {
			return !getJXLSheet(excelRawMessage, sheet).getSettings().isHidden();
		} catch(IndexOutOfBoundsException e) {
			invalidSheetIndex(sheet, e);
			return false;
		}
	}
	
	/**
	 * Explicit bounds; the name overload below first maps the name to an index with getSheetIndex.
	 */
	@Override
  public ExcelTableIntr getAsTable(ExcelRawMessage excelRawMessage,int worksheet,int rowStart,int columnStart, int rowEnd,int columnEnd,boolean transpose,boolean skipFirstRow) throws ExcelException {
		return new TableJXLImpl(excelRawMessage,worksheet,rowStart,columnStart, rowEnd,columnEnd,transpose,skipFirstRow);
	}

  @Override
  public ExcelTableIntr getAsTable(ExcelRawMessage excelRawMessage, String worksheet, int rowStart, int columnStart, int rowEnd, int columnEnd, boolean transpose, boolean skipFirstRow) throws ExcelException {
    return new TableJXLImpl(excelRawMessage, getSheetIndex(excelRawMessage, worksheet), rowStart, columnStart, rowEnd, columnEnd, transpose, skipFirstRow);
  }

  /**
   * Whole-sheet table: start 1,1 with -1 for both end bounds, no transpose and no header skip; the
   * ends are left to initBounds.
   */
  @Override
  public ExcelTableIntr getAsTable(ExcelRawMessage excelRawMessage, int worksheet) throws ExcelException {
    return new TableJXLImpl(excelRawMessage, worksheet, 1, 1, -1,-1, false, false);
  }

  @Override
  public ExcelTableIntr getAsTable(ExcelRawMessage excelRawMessage, String worksheet) throws ExcelException {
    return new TableJXLImpl(excelRawMessage, getSheetIndex(excelRawMessage,worksheet), 1, 1, -1,-1, false, false);
  }
	
  /**
   * Returns the text of every cell in a row of the worksheet as a 
   * StringList.
   * @param sheet
   * @param row 
   *        the 1-based row
   */
  private static StringList getRowCells(Sheet sheet, int row) throws ExcelException {
    StringList stringList = new StringList();
    // The row argument is 1-based, so jxl's 0-based getRow gets row-1; a missing row yields an
    // empty list, not null.
    Cell[] rowCell = sheet.getRow(row-1);
    if (rowCell == null) {
      return stringList;
    }
    
    for (Cell cell : rowCell) {
      // Each cell is read as a string through toDesignerValue, so numbers, dates and booleans come
      // back as their string conversions. Empty cells give null, which fixNull handles, keeping
      // one entry per cell in the row array.
      String cellText = getCellText(cell);
      stringList.add(StringUtils.fixNull(cellText));
    }
    return stringList;
    }
  
  /**
   * 1-based row and column; null when the position falls outside the stored cells.
   */
  static String getCellText(Sheet sheet, int row, int column) throws ExcelException {
    return getCellText(getCell(sheet,row,column));
  }
  
  /**
   * Maps a 1-based row and column onto jxl's 0-based row array, returning null when the row is
   * absent or too short. E.g. row 3, column 4 reads getRow(2)[3] and needs at least four cells in
   * that row.
   */
  static Cell getCell(Sheet sheet, int row, int column) {
    Cell[] rowCell = (row>=0) ? sheet.getRow(row-1) : null;
    if (rowCell!=null && rowCell.length>column-1 && column>=0) {
      Cell cell = rowCell[column-1];
      return cell;
    }
    return null;
  }

  /**
   * A cell's text is its string designer value with no format; a null cell gives null.
   */
  static String getCellText(Cell cell) throws ExcelException {
    if (cell!=null) {
      String contents=(String)toDesignerValue(cell,null, DesignerType.DESIGNER_STRING_TYPE);
      return contents;
    }
    return null;
  }
  
  private Object getCellValue(Sheet sheet, int row, int column, String format, DesignerType type) throws ExcelException {
    return getCellValue(getCell(sheet,row,column),format,type);
  }

  /**
   * Returns null for a null cell; otherwise converts using the caller's format and target type.
   */
  static Object getCellValue(Cell cell, String format, DesignerType designerType) throws ExcelException {
    if (cell!=null) {
      Object value=toDesignerValue(cell, format, designerType);
      return value;
    }
    return null;
  }

  private Cell getJXLCell(ExcelRawMessage excelRawMessage, int worksheetIndex, int row, int column) throws ExcelException {
    Sheet sheet = getJXLSheet(excelRawMessage, worksheetIndex);
    return getJXLCell(sheet,row,column);
  }
	
  private Cell getJXLCell(ExcelRawMessage excelRawMessage, String worksheetIndex, int row, int column) throws ExcelException {
    Sheet sheet = getJXLSheet(excelRawMessage,worksheetIndex);
    return getJXLCell(sheet,row,column);
  }

  /**
   * Takes a 1-based row and column and passes them 0-based in jxl's column-first order, e.g. row
   * 2, column 5 reads getCell(4, 1). Unlike getCell, it does not check the row array first.
   */
  private static Cell getJXLCell(Sheet sheet, int row, int column) {
    Cell cell = sheet.getCell(column-1, row-1);
    return cell;
  }

	/**
	 * Table view over one sheet. The sheet is resolved once in the constructor, and initBounds
	 * then receives the requested bounds, transpose flag and header skip.
	 */
	class TableJXLImpl extends AbstractExcelTable {
		Sheet sheet;
		
		TableJXLImpl(ExcelRawMessage excelRawMessage, int sheetIndex, int rowStart, int columnStart, int rowEnd, int columnEnd, boolean transpose, boolean skipFirstRow) throws ExcelException {
			sheet = getJXLSheet(excelRawMessage, sheetIndex);
			initBounds(excelRawMessage,sheetIndex,rowStart,columnStart,rowEnd,columnEnd,skipFirstRow,transpose);
		}

		/**
		 * Last 0-based column index, e.g. a sheet with 6 columns gives 5; getMaxRow works the same
		 * way for rows.
		 */
		@Override
    public int getMaxColumn() {
			return sheet.getColumns()-1;
		}

		@Override
    public int getMaxRow() {
			return sheet.getRows()-1;
		}

		/**
		 * Returns an iterator of lines, each itself an Iterator over Cells. Without transpose a
		 * line is a sheet row bounded by columnStart..columnEnd; with transpose it is a sheet
		 * column bounded by rowStart..rowEnd. currentRow holds the next line index to examine,
		 * starting at columnStart or rowStart, and bounds go straight to jxl's 0-based getRow and
		 * getColumn.
		 */
		@Override
    public Iterator getIterator() {
		  return new Iterator() {
        { currentRow = transpose ? columnStart : rowStart;};
        
        public void remove() {}

        // Scans forward from currentRow without moving it. Returns true when any line up to the
        // end bound has at least one cell, looking past empty lines in between.
        public boolean hasNext() {
          if (transpose) {
            for (int i = currentRow; i <= columnEnd; i++) {
              Cell[] cells = sheet.getColumn(i);
              if (cells != null && cells.length != 0) {
                return true;  
              }
            }
          } else {
            for (int i = currentRow; i <= rowEnd; i++) {
              Cell[] row = sheet.getRow(i);
              if (row != null && row.length != 0) {
                return true;  
              }
            }
          }
          return false;
        }

        // Advances currentRow past every line it examines, empty ones included, and returns the
        // first non-empty line. E.g. with currentRow 3 and rows 3 and 4 empty, row 5 is returned
        // and currentRow becomes 6. Returns null rather than throwing once nothing is left.
        public Object next() {
          if (transpose) {
            for (int i = currentRow; i <= columnEnd; i++) {
              Cell[] cells = sheet.getColumn(i);
              currentRow++;
              if (cells != null && cells.length != 0) {
                return cellsAsIterator(cells, rowStart, rowEnd);  
              }
            }
          } else {
            for (int i = currentRow; i <= rowEnd; i++) {
              Cell[] row = sheet.getRow(i);
              currentRow++;
              if (row != null && row.length != 0) {
                return cellsAsIterator(row, columnStart, columnEnd);  
              }
            }
          }
          return null;
        }
      };
		}
		
		/**
		 * Yields cells from index start up to columnEnd inclusive, stopping early when the array
		 * ends, since a jxl row or column array can be shorter than the bound. next makes no check
		 * of its own, so callers must call hasNext first.
		 */
		private Iterator cellsAsIterator(Cell[] cells, int start, int columnEnd) {
      return new Iterator() {
        int currentColumn = start;
        
        public void remove() {}

        public boolean hasNext() {
          return currentColumn <= columnEnd && currentColumn < cells.length;
        }

        public Object next() {
          return cells[currentColumn++];
        }
      };
    }
		
	}
	
	/**
	 * Picks the read-only or writable workbook by the message's flag. Any runtime failure,
	 * including a wrong message type or an out-of-range index, goes to invalidSheetIndex; null is
	 * returned only if that call returns normally.
	 */
	private Sheet getJXLSheet(ExcelRawMessage excelRawMessage,int worksheet) throws ExcelException {
		try {
			ExcelJXLRawMessage excelJXLRawMessage = toJXLRawMessage(excelRawMessage);
			if (!excelJXLRawMessage.isWritable()) {
				return excelJXLRawMessage.getWorkbook().getSheet(worksheet);
			}
			return excelJXLRawMessage.getWritableWorkbook().getSheet(worksheet);
		} catch(RuntimeException e) {
			invalidSheetIndex(worksheet,e);
			return null;
		}
	}

	private WritableSheet getWritableJXLSheet(ExcelRawMessage excelRawMessage,int worksheet) {
		return toJXLRawMessage(excelRawMessage).getWritableWorkbook().getSheet(worksheet);
	}

	/**
	 * Always uses the writable workbook, so the message must be writable; unlike getJXLSheet, no
	 * exception is mapped here.
	 */
	private WritableSheet getJXLWritableSheet(ExcelRawMessage excelRawMessage, int worksheet) throws ExcelWriteException {
		return toJXLRawMessage(excelRawMessage).getWritableWorkbook().getSheet(worksheet);
	}

	/**
	 * Looks the name up in the read-only workbook whatever the writable flag is; a runtime failure
	 * goes to invalidSheet with the name.
	 */
	private Sheet getJXLSheet(ExcelRawMessage excelRawMessage, String worksheet) throws ExcelException {
		try {
			return toJXLRawMessage(excelRawMessage).getWorkbook().getSheet(worksheet);
		} catch(RuntimeException e) {
			invalidSheet(worksheet);
			return null;
		}
	}

	
	private static Object toDesignerValue(Cell cell,String format,DesignerType fieldDesignerType) throws ExcelException {
		CellType type = cell.getType();
		return toDesignerValue(cell,type,format,fieldDesignerType);
	}
	
  /**
   * Each jxl type maps to one ExcelConversionFunctions call, and plain values and formula results
   * of the same kind are handled alike. Any type not listed leaves the result null.
   */
  private static Object toDesignerValue(Cell cell, CellType type, String format, DesignerType fieldDesignerType) throws ExcelException {
    Object cellVal = null;
    if (type == CellType.NUMBER || type == CellType.NUMBER_FORMULA) {
      // Excel holds dates as numbers, so for a date target type the cell's displayed text is
      // parsed with format instead of the raw double being used.
      if (ExcelConversionFunctions.isDateType(fieldDesignerType)) {
          String stringValue = cell.getContents();
          cellVal=ExcelConversionFunctions.toDesignerValue(stringValue,format,fieldDesignerType);
      }
      else {
        NumberCell numberCell = (NumberCell)cell;
        double value = numberCell.getValue();
        cellVal=ExcelConversionFunctions.toDesignerValue(value,fieldDesignerType);
      }
    }
    else if (type == CellType.LABEL || type == CellType.STRING_FORMULA) {
      LabelCell labelcell = (LabelCell)cell;
      String value = labelcell.getString();
      cellVal=ExcelConversionFunctions.toDesignerValue(value,format,fieldDesignerType); 
    }
    else if (type == CellType.BOOLEAN || type== CellType.BOOLEAN_FORMULA) {
      BooleanCell booleanCell = (BooleanCell)cell;
      boolean value = booleanCell.getValue();
      cellVal=ExcelConversionFunctions.toDesignerValue(value,fieldDesignerType);
    }
    else if (type == CellType.DATE || type == CellType.DATE_FORMULA) {
      DateCell dateCell = (DateCell)cell;
      Date value = dateCell.getDate();
      
      // The range check is skipped for string targets, so such dates can still be read as text.
      if (fieldDesignerType != DesignerType.DESIGNER_STRING_TYPE) {
        checkExcelDateRange(value);
      }
      
      // Consider all Excel dates as UTC Time.
      value = DateFunctions.toUTCTime(value);
      // Passes both the date, shifted to UTC, and the cell's displayed text to the conversion.
      cellVal=ExcelConversionFunctions.toDesignerValue(value,dateCell.getContents(),fieldDesignerType);
    }
    else if (type == CellType.EMPTY) {
      cellVal=null;
    }
    else if (type == CellType.ERROR) {
      // A cell holding a formula error stops the read; the row and column in the message are jxl's
      // 0-based indexes.
      throw new ExcelException("Error evaluating excel formula - in cell ("+cell.getRow()+","+cell.getColumn()+")");
    }
    return cellVal;

  }

  @Override
  public ExcelRawMessage newRawMessage(TransformContext cxt) throws TransformException, IOException {
    return new ExcelJXLRawMessage(cxt,this);
  }

  /**
   * Gets a jxl Workbook from the raw message, wrapping it when needed, and hands off to the static
   * readTable.
   */
  @Override
  public DataObjectSection readTable(String messageName,RawMessage rawMessage,int worksheet,int columnStart,int nColumns,boolean skipFirstRow,int rowStart,int nRows) throws IOException,NamingException, TransformException {
    Workbook workbook = getWorkbook(rawMessage);
    DataObjectSection section = readTable(messageName, workbook, worksheet, columnStart, nColumns, skipFirstRow, rowStart, nRows);
    return section;
  }

  /**
   * A message of this implementation is used directly. Any other raw message is wrapped as a
   * read-only ExcelJXLRawMessage with a new TransformContextImpl, not a context from the caller.
   */
  private Workbook getWorkbook(RawMessage rawMessage) throws TransformException,IOException {
    if (rawMessage instanceof ExcelJXLRawMessage) {
      ExcelJXLRawMessage workBookMessage = (ExcelJXLRawMessage)rawMessage;
      return workBookMessage.getWorkbook();
    } else {
      ExcelJXLRawMessage excelJXLRawMessage = new ExcelJXLRawMessage(rawMessage,new TransformContextImpl(),false,this);
      return excelJXLRawMessage.getWorkbook();
    }
  }

  /**
   * Uses jxl's 0-based indexes. Each non-empty sheet row becomes one DataObject of the named
   * message, with field k taken from column columnStart+k. Objects that stay empty are dropped, so
   * the section can hold fewer entries than rows read.
   */
  public static DataObjectSection readTable(String messageName,Workbook wb,int worksheet,int columnStart,int nColumns,boolean skipFirstRow,int rowStart,int nRows) throws IOException,NamingException, TransformException {
    LookupContext lcxt = LookupContextFactory.getLookupContext();
    Message message=lcxt.lookupMessage(messageName);
    Sheet sheet=wb.getSheet(worksheet);
    // A value of -1 for rowStart or nRows means from the top or all rows; the cap below keeps the
    // end inside the sheet. Example: a 10-row sheet with rowStart -1, skipFirstRow and nRows -1
    // gives rowStart 1 and rowEnd min(11,10)=10, reading rows 1 to 9.
    if (rowStart==-1) { rowStart=0; }
    if (skipFirstRow) {
      rowStart++;
    }
    if (nRows==-1) { nRows=sheet.getRows(); }
    int rowEnd=rowStart+nRows;
    int columnEnd=columnStart+nColumns;
    
    DataObjectSectionImpl table=new DataObjectSectionImpl(null,messageName,0,-1);
    rowEnd=Math.min(rowEnd,sheet.getRows());
    for (int i=rowStart; i < rowEnd; i++) {
      Cell[] row=sheet.getRow(i);
      if (row == null || row.length == 0) {
        continue;
      }
      int lastCellNum = row.length;
      DataObject rowObject=message.createObject();
      // The loop stops at the row's own length, so short rows leave trailing fields unset; null
      // cells are skipped too.
      for (int j=columnStart; j < Math.min(lastCellNum, columnEnd); j++) {
        Cell cell=row[j];
        if (cell!=null) {
          int fieldIndex=j-columnStart;
          // Each field's target type comes from the message definition, so the same cell can
          // become a number, string or date depending on the field.
          DesignerType fieldDesignerType=rowObject.getFieldDesignerType(fieldIndex);
          Object cellVal = toDesignerValue(cell,null,fieldDesignerType);
          rowObject.setField(fieldIndex,cellVal);
        }
      }
      
      if (!rowObject.isEmpty()) {
        table.add(rowObject);      
      }
    }
    
    return table;
  }

  /**
   * The cast requires a message created by this class; the table is written into its writable
   * workbook.
   */
  @Override
  public void writeTable(DataObjectSection messages, RawMessage rawMessage, int worksheet, int columnStart, int rowStart, int nRows) throws IOException,NamingException, TransformException {
    ExcelJXLRawMessage workBookMessage = (ExcelJXLRawMessage)rawMessage;
    WritableWorkbook workbook = workBookMessage.getWritableWorkbook();
    writeTable(messages, workbook, worksheet, columnStart, rowStart, nRows);
  }

  /**
   * Writes and closes the workbook, then stores the produced bytes on the message and returns
   * them; the workbook is finished after this call.
   */
  @Override
  public byte[] serializeWorkbookMessage(RawMessage rawMessage) throws TransformException {
    ExcelJXLRawMessage workBookMessage = (ExcelJXLRawMessage)rawMessage;
    WritableWorkbook writableWorkbook = workBookMessage.getWritableWorkbook();
    byte[] bytes = write(writableWorkbook,workBookMessage.getOutputStream());
    workBookMessage.setBytes(bytes);
    return bytes;
  }

  /**
   * IO failures and jxl write failures become Excel exceptions under two different resource keys.
   */
  private byte[] write(WritableWorkbook writableWorkbook, ByteArrayOutputStream outputStream) throws TransformException {
    try {
      writableWorkbook.write();
      writableWorkbook.close();      
      byte[] bytes = outputStream.toByteArray();
      return bytes;
    } catch (IOException e) {
      throw ExcelResource.createExcelExceptionFormatted("Excel122",e);
    } catch (WriteException e) {
      throw ExcelResource.createExcelExceptionFormatted("Excel123",e);
    }
  }

  /**
   * Rows and columns here are 0-based and are shifted to 1-based for setCellValueImpl, which
   * shifts them back. Missing sheets are appended, each named "Sheet" plus its 1-based position,
   * until the worksheet index exists; e.g. one sheet and worksheet 2 add "Sheet2" and "Sheet3".
   */
  public static void writeTable(DataObjectSection messages,WritableWorkbook wb, int worksheet, int columnStart, int rowStart, int nRows) throws IOException,NamingException, ExcelException {
    int sheets=wb.getNumberOfSheets();
    while (worksheet >= sheets) {
      wb.createSheet("Sheet"+(sheets+1), sheets);
      sheets=wb.getNumberOfSheets();
    }
    WritableSheet sheet=wb.getSheet(worksheet);
    if (rowStart==-1) { rowStart=0; }
    if (nRows<0) { nRows=0; }
    sheet.getRows();
    if (nRows<messages.size()) {
      int diff=messages.size()-nRows;
      int nextRow=rowStart+nRows;
    }
    
    // Message i goes to row rowStart+i and its field j to column columnStart+j. E.g. with rowStart
    // 0 and columnStart 2, the second message's first field becomes setCellValueImpl(sheet, 2, 3,
    // ...), which is jxl cell (2,1); null fields leave the cell as it was.
    int rowEnd=rowStart+messages.size();
    for (int i=0; i<messages.size(); i++) {
      DataObject message=messages.get(i);
      int fieldCount=message.getFieldCount();
      int rowIndex = rowStart + i;
      for (int j=0; j<fieldCount; j++) {
        int columnIndex=columnStart+j;
        int fieldIndex=j;
        DesignerType fieldDesignerType=message.getFieldDesignerType(fieldIndex);
        Object value = message.getField(j);
        setCellValueImpl(sheet,rowIndex+1,columnIndex+1,value,null,fieldDesignerType);
      }
    }
  }

  public void setCellValue(WritableSheet sheet, int row, int col, Object value, String format, DesignerType type) throws ExcelException {
    setCellValueImpl(sheet, row, col, value, format, type);
  }
  
  /**
   * Row and column are 1-based. A null value writes nothing and leaves any existing cell
   * untouched; otherwise the value is converted by convertToExcelType and written as a jxl cell
   * whose kind follows the converted Java type. A type not listed writes nothing, and a
   * WriteException is logged rather than rethrown.
   */
  static void setCellValueImpl(WritableSheet sheet, int rowIndex, int columnIndex, Object value, String format, DesignerType designerType) throws ExcelException {
    if (value == null) {
      return;
    }
    
    try {
        rowIndex--;
        columnIndex--;
      value=convertToExcelType(value,format,designerType);

      // The existing format is read before addCell because addCell replaces the cell, and its
      // format, with the new one.
      Cell orgCell=sheet.getCell(columnIndex,rowIndex);
      CellFormat cellFormat = orgCell!=null ? orgCell.getCellFormat() : null;

      if (value instanceof String) {
        sheet.addCell(new Label(columnIndex,rowIndex,(String)value));        
      } else if (value instanceof Integer) {
        sheet.addCell(new jxl.write.Number(columnIndex,rowIndex,((Number)value).intValue()));        
      } else if (value instanceof Number) {
        sheet.addCell(new jxl.write.Number(columnIndex,rowIndex,((Number)value).doubleValue()));        
      } else if (value instanceof Date) {
        sheet.addCell(new DateTime(columnIndex,rowIndex,(Date)value));         
      } else if (value instanceof Calendar) {
        sheet.addCell(new DateTime(columnIndex,rowIndex,((Calendar)value).getTime()));               
      } else if (value instanceof Boolean) {
        sheet.addCell(new jxl.write.Boolean(columnIndex,rowIndex,(Boolean)value));
      } else if (value instanceof Character) {
        sheet.addCell(new Label(columnIndex,rowIndex,value.toString()));      
      }
      
      // Reapply the original cell's format to the newly written cell
      if (cellFormat != null) {
        // Fetching the cell again after addCell gets the newly added cell, so the saved format
        // lands on it rather than on the replaced one.
        WritableCell newCell = sheet.getWritableCell(columnIndex, rowIndex);
        if (newCell != null) {
          newCell.setCellFormat(cellFormat);
        }
       }
    } catch (WriteException e) {
      log.error(e.getMessage(),e);
    }
  }}
