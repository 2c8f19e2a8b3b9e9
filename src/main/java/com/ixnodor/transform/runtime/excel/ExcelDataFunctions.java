/*
 * Exposes static spreadsheet functions that read and search workbooks and tables by handing each
 * call to a pluggable ExcelFunctions implementation. Most calls cast the incoming RawMessage to
 * ExcelRawMessage and use the ExcelFunctions instance that message carries, so reads go to
 * whichever library built that workbook. Workbook creation, table read/write and serialization
 * instead create a fresh implementation by reflection, chosen by the shared DEFAULT_LIB_TYPE or an
 * explicit library name. Cell, row and table helpers accept plain Objects and dispatch on
 * ExcelCell, ExcelTableRow or ExcelTable, either throwing ExcelException or returning a sentinel
 * when the type does not match.
 */
package com.ixnodor.transform.runtime.excel;

import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.FileInputSource;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.Variant;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

public class ExcelDataFunctions {

	/**
	 * Holds the instance most recently built by the no-argument getExcelFunctions(); every such
	 * call replaces it with a new object.
	 */
	static ExcelFunctions _excelFunctions;

	// 1 = POI, 3 = JXL, 2 = Aspose
	static ExcelFunctions createFunctions(int implType) throws ExcelException {
		try {
			String implClassName;
			if (implType == 1) {
				implClassName = "com.ixnodor.transform.runtime.excel.poi.ExcelFunctionsPOIImpl";
			}else if (implType == 3) {
				implClassName = "com.ixnodor.transform.runtime.excel.jxl.ExcelFunctionsJXLImpl";
			}else if (implType == 2) {
				implClassName = "com.ixnodor.transform.runtime.excel.aspose.ExcelFunctionsAsposeImpl";
			}else {
				// This ExcelException is caught by the catch below and rewrapped, so callers
				// receive a new ExcelException with the same message.
				throw new ExcelException("Unsupported Implementation type "+implType);
			} 
			
			ExcelFunctions excelFunctions = (ExcelFunctions) Class.forName(implClassName).newInstance();
			return excelFunctions;
		} catch (Exception e) {
			// Any reflection failure, such as a missing class, a class that cannot be instantiated
			// or one that is not an ExcelFunctions, surfaces as an ExcelException with the
			// original as its cause.
			throw new ExcelException(e.getMessage(), e);
		}
	}



	/**
	 * Reads the raw cell value through the workbook's own implementation and converts it with
	 * Parsing.toVariant; both overloads pass null as the last argument.
	 */
	public static Variant getCellValue(RawMessage msg, int sheetIndex, int row,
			int column) throws ExcelException {
		ExcelRawMessage workBookMsg = toWorkBookMessage(msg);
		Object cellValue = workBookMsg.getExcelFunctions().getCellValue(workBookMsg, sheetIndex, row, column, null);
		return Parsing.toVariant(cellValue);
	}

	public static Variant getCellValue(RawMessage msg, String sheetName, int row,
			int column) throws ExcelException {
		ExcelRawMessage workBookMsg = toWorkBookMessage(msg);
		// The sheet name is resolved to an index on the message first, then the cell is read
		// exactly as in the index overload.
		Object cellValue = 	workBookMsg.getExcelFunctions().getCellValue(workBookMsg, workBookMsg.getSheetIndex(sheetName), row, column, null);
		return Parsing.toVariant(cellValue);
	}

	public static String getCellText(RawMessage msg, int sheetIndex, int row,
			int column) throws TransformException {
		ExcelRawMessage workBookMsg = toWorkBookMessage(msg);
		return workBookMsg.getExcelFunctions().getCellText(workBookMsg, sheetIndex, row, column);
	}

	public static String getCellText(RawMessage msg, String sheetName, int row,
			int column) throws TransformException {
		ExcelRawMessage workBookMsg = toWorkBookMessage(msg);
		return workBookMsg.getExcelFunctions().getCellText(workBookMsg, sheetName, row, column);
	}



	public static String getCellComment(RawMessage msg, int sheetIndex, int row,
			int column) throws TransformException {
		ExcelRawMessage workBookMsg = toWorkBookMessage(msg);
		return workBookMsg.getExcelFunctions().getCellComment(workBookMsg, sheetIndex, row, column);
	}

	public static String getCellComment(RawMessage msg, String sheetName, int row,
			int column) throws TransformException {
		ExcelRawMessage workBookMsg = toWorkBookMessage(msg);
		return workBookMsg.getExcelFunctions().getCellComment(workBookMsg, sheetName, row, column);
	}

	public static String getCellComment(Object cell) throws ExcelException {
		if (cell instanceof ExcelCell) {
			ExcelCell excelCell = (ExcelCell) cell;
			return excelCell.getMessage().getExcelFunctions().getCellComment(excelCell);
		}
		// onInvalidCellObject always throws, so the return below it is never reached; the same
		// holds for the fallback returns in the other cell helpers.
		onInvalidCellObject(cell);
		return "";
	}

	public static int getCellColumn(Object cell) throws ExcelException {
		if (cell instanceof ExcelCell) {
			return ((ExcelCell) cell).getCol();
		}
		onInvalidCellObject(cell);
		return -1;
	}

	public static int getCellRow(Object cell) throws ExcelException {
		if (cell instanceof ExcelCell) {
			return ((ExcelCell) cell).getRow();
		}
		onInvalidCellObject(cell);
		return -1;
	}

	public static String getCellText(Object cell) throws ExcelException {
		if (cell instanceof ExcelCell) {
			ExcelCell excelCell = (ExcelCell) cell;
			return excelCell.getMessage().getExcelFunctions().getCellText(excelCell);
		}
		onInvalidCellObject(cell);
		return "";
	}

	/**
	 * Accepts either a cell, where offsetCol goes to the implementation, or a table row, where
	 * offsetCol is 1-based: offsetCol 1 peeks column index 0 of the row.
	 */
	public static String getCellText(Object cell, int offsetCol) throws ExcelException {
		if (cell instanceof ExcelCell) {
			ExcelCell excelCell = (ExcelCell) cell;
			return excelCell.getMessage().getExcelFunctions().getCellText(excelCell, offsetCol);
		}
		if (cell != null && cell instanceof ExcelTableRow) {
			return ((ExcelTableRow) cell).PeekColumn(offsetCol - 1);
		}
		onInvalidCellObject(cell);
		return "";
	}



	/**
	 * Never returns normally; each caller still needs a return after it because the compiler
	 * cannot see that.
	 */
	private static void onInvalidCellObject(Object cell) throws ExcelException {
		throw new ExcelException("Cell Object expected");
	}

	/**
	 * Chosen over the Object overload when the argument's static type is ExcelTableRow; unlike
	 * that overload it returns null for a null row instead of throwing, and shifts col down by one
	 * the same way.
	 */
	public static String getCellText(ExcelTableRow curRow, int col) {
		if (curRow != null) {
			return curRow.PeekColumn(col - 1);
		}
		return null;
	}

	/**
	 * -1 signals that curRow is not an ExcelTableRow, which includes null.
	 */
	public static int getRowOffset(Object curRow) {
		if (curRow != null && curRow instanceof ExcelTableRow) {
			return ((ExcelTableRow) curRow).getRowOffset();
		}
		return -1;
	}

	public static String getRowHeader(Object curRow) {
		return getRowHeader(curRow, 1);
	}

	/**
	 * getRowHeader(Object) calls this with column offset 1; anything other than a table row gives
	 * null.
	 */
	public static String getRowHeader(Object curRow, int colOffset) {
		if (curRow != null && curRow instanceof ExcelTableRow) {
			return ((ExcelTableRow) curRow).getRowHeader(colOffset);
		}
		return null;
	}

	/**
	 * Each table-bound getter returns 0 for anything that is not an ExcelTable, including null.
	 */
	public static int getStartRow(Object curTable) {
		if (curTable != null && curTable instanceof ExcelTable) {
			return ((ExcelTable) curTable).getStartRow();
		}
		return 0;
	}

	public static int getStartColumn(Object curTable) {
		if (curTable != null && curTable instanceof ExcelTable) {
			return ((ExcelTable) curTable).getStartCol();
		}
		return 0;
	}

	public static int getEndColumn(Object curTable) {
		if (curTable != null && curTable instanceof ExcelTable) {
			return ((ExcelTable) curTable).getEndCol();
		}
		return 0;
	}

	public static int getEndRow(Object curTable) {
		if (curTable != null && curTable instanceof ExcelTable) {
			return ((ExcelTable) curTable).getEndRow();
		}
		return 0;
	}

	/**
	 * Works for both tables and cells; any other argument, or null, gives -1.
	 */
	public static int getSheetIndex(Object curTable) {
		if (curTable != null) {
			if (curTable instanceof ExcelTable) {
				return ((ExcelTable) curTable).getSheet();		
			}else if (curTable instanceof ExcelCell) {
				return ((ExcelCell) curTable).getSheetIndex();		
			}
		}
		return -1;
	}

	public static String getSheetName(Object curTable) {
		if (curTable != null) {
			if (curTable instanceof ExcelTable) {
				return ((ExcelTable) curTable).getSheetName();		
			}else if (curTable instanceof ExcelCell) {
				return ((ExcelCell) curTable).getSheetName();		
			}
		}
		return null;
	}

	/**
	 * Returns the workbook message behind a table or cell, so that calls taking a RawMessage can
	 * follow on from a found cell or table.
	 */
	public static RawMessage getExcelDocument(Object curTable) {
		if (curTable != null) {
			if (curTable instanceof ExcelTable) {
				return (RawMessage) ((ExcelTable) curTable).getRawMessage();		
			}else if (curTable instanceof ExcelCell) {
				return (RawMessage) ((ExcelCell) curTable).getMessage();		
			}
		}
		return null;
	}

	public static StringList getRowCells(RawMessage msg, int sheetIndex, int row) throws TransformException{
		ExcelRawMessage workBookMsg = toWorkBookMessage(msg);
		return workBookMsg.getExcelFunctions().getRowCells(workBookMsg, sheetIndex, row);
	}

	public static StringList getRowCells(RawMessage msg, String sheetName, int row) throws TransformException{
		ExcelRawMessage workBookMsg = toWorkBookMessage(msg);
		return workBookMsg.getExcelFunctions().getRowCells(workBookMsg, sheetName, row);
	}

	/**
	 * 
	 * @param msg
	 * @param sheetIndex
	 * @param row
	 * @param text
	 * @return -1 if not found 1 based index otherwise
	 * @throws TransformException
	 */
	public static int findInRow(RawMessage msg, int sheetIndex, int row, String text) throws TransformException{
		ExcelRawMessage workBookMsg = toWorkBookMessage(msg);
		// The row's cell texts are indexed from 0, so the position is shifted by one: text in the
		// third cell gives indexOf 2 and a return of 3, while a missing text keeps -1.
		StringList colList = workBookMsg.getExcelFunctions().getRowCells(workBookMsg, sheetIndex, row);
		int col = colList.indexOf(text);
		if (col != -1) {
			return col+1;
		}else return -1;
	}

	public static int getRowCount(RawMessage msg, int sheetIndex) throws ExcelException{
		ExcelRawMessage workBookMsg = toWorkBookMessage(msg);
		return workBookMsg.getExcelFunctions().getRowCount(workBookMsg, sheetIndex);
	}

	public static int getRowCount(RawMessage msg, String sheetIndex) throws ExcelException{
		ExcelRawMessage workBookMsg = toWorkBookMessage(msg);
		return workBookMsg.getExcelFunctions().getRowCount(workBookMsg, sheetIndex);
	}

	public static int getColumnCount(RawMessage msg, int sheetIndex) throws ExcelException{
		ExcelRawMessage workBookMsg = toWorkBookMessage(msg);
		return workBookMsg.getExcelFunctions().getColumnCount(workBookMsg, sheetIndex);
	}

	public static int getColumnCount(RawMessage msg, String sheetIndex) throws ExcelException{
		ExcelRawMessage workBookMsg = toWorkBookMessage(msg);
		return workBookMsg.getExcelFunctions().getColumnCount(workBookMsg, sheetIndex);
	}

	/**
	 * Counts the columns of a single row rather than of the whole sheet.
	 */
	public static int getColumnCount(RawMessage msg, int sheetIndex, int rowIndex) throws ExcelException{
		ExcelRawMessage workBookMsg = toWorkBookMessage(msg);
		return workBookMsg.getExcelFunctions().getColumnCount(workBookMsg, sheetIndex, rowIndex);
	}

	public static int getColumnCount(RawMessage msg, String sheetIndex, int rowIndex) throws ExcelException{
		ExcelRawMessage workBookMsg = toWorkBookMessage(msg);
		return workBookMsg.getExcelFunctions().getColumnCount(workBookMsg, sheetIndex, rowIndex);
	}

	/**
	 * Copies the implementation's sheet names into a new StringList.
	 */
	public static StringList getSheetNames(RawMessage msg) {
		ExcelRawMessage workBookMsg = toWorkBookMessage(msg);
		return new StringList(workBookMsg.getExcelFunctions().getSheetNames(workBookMsg));
	}

	public static String getSheetName(RawMessage msg, int index) throws ExcelException {
		ExcelRawMessage workBookMsg = toWorkBookMessage(msg);
		return workBookMsg.getExcelFunctions().getSheetName(workBookMsg, index);
	}

	public static int getSheetIndex(RawMessage msg, String sheetName) throws ExcelException {
		ExcelRawMessage workBookMsg = toWorkBookMessage(msg);
		return workBookMsg.getExcelFunctions().getSheetIndex(workBookMsg, sheetName);
	}

	public static boolean isSheetVisible(RawMessage msg, String sheetName) throws ExcelException {
		ExcelRawMessage workBookMsg = toWorkBookMessage(msg);
		return workBookMsg.getExcelFunctions().isSheetVisible(workBookMsg, sheetName);
	}

	public static boolean isSheetVisible(RawMessage msg, int sheetIndex) throws ExcelException {
		ExcelRawMessage workBookMsg = toWorkBookMessage(msg);
		return workBookMsg.getExcelFunctions().isSheetVisible(workBookMsg, sheetIndex);
	}

	public static int getSheetCount(RawMessage msg) throws ExcelException {
		ExcelRawMessage workBookMsg = toWorkBookMessage(msg);
		return workBookMsg.getExcelFunctions().getSheetCount(workBookMsg);
	}

	/**
	 * A plain cast: every wrapper here requires msg to be an ExcelRawMessage and otherwise fails
	 * with ClassCastException; a null msg passes the cast and fails at the following
	 * getExcelFunctions() call.
	 */
	private static ExcelRawMessage toWorkBookMessage(RawMessage msg) {
		ExcelRawMessage workBookMsg = (ExcelRawMessage) msg;
		return workBookMsg;
	}
	
	/**
	 * Read on every no-argument getExcelFunctions() call and for null names in getLibType, so
	 * changing it through setDefaultExcelLib affects all later default-library operations.
	 */
	public static int DEFAULT_LIB_TYPE=1; 
	
	/**
	 * Builds a new implementation on every call rather than reusing _excelFunctions.
	 */
	static ExcelFunctions getExcelFunctions() throws ExcelException {
		int type = DEFAULT_LIB_TYPE;
		_excelFunctions = createFunctions(type);
		return _excelFunctions;
	}

	/**
	 * Unlike the no-argument version, this leaves _excelFunctions untouched.
	 */
	static ExcelFunctions getExcelFunctions(String lib) throws ExcelException {
		int type = getLibType(lib);
		ExcelFunctions excelFunctions = createFunctions(type);
		return excelFunctions;
	}
	
	/**
	 * A null name leaves the default unchanged, since getLibType returns the current default for
	 * null.
	 */
	public static void setDefaultExcelLib(String lib) {
		DEFAULT_LIB_TYPE = getLibType(lib);
	}

	// Unknown library names fall back to POI
	private static int getLibType(String lib) {
		// Null means the current default, whereas an unrecognised non-null name yields 1 whatever
		// the default is.
		if(lib==null) 
			return  DEFAULT_LIB_TYPE;
		int type = 1;
		lib = StringUtils.fixNull(lib);
		// Comparisons ignore case: "aspose" and "Aspose" both give 2.
		if(lib.equalsIgnoreCase("POI")){
			type = 1;
		}else if(lib.equalsIgnoreCase("JXL")){
			type = 3;
		}else if(lib.equalsIgnoreCase("ASPOSE")){
			type = 2;
		}
		return type;
	}



	/**
	 * Builds the workbook from binary input with a fresh default-library implementation and a new
	 * TransformContextImpl; I/O failures are reported under resource key "Excel120".
	 */
	public static RawMessage createWorkbookMessage(RawMessage binaryMessage) throws TransformException {
		try {
			return getExcelFunctions().createRawMessage(binaryMessage, new TransformContextImpl());
		} catch (IOException e) {
			throw ExcelResource.createExcelExceptionFormatted("Excel120", e);
		}
	}
	
	/**
	 * A null libType falls back to the default library through getLibType.
	 */
	public static RawMessage createWorkbookMessage(RawMessage binaryMessage, String libType) throws TransformException {
		try {
			return getExcelFunctions(libType).createRawMessage(binaryMessage, new TransformContextImpl());
		} catch (IOException e) {
			throw ExcelResource.createExcelExceptionFormatted("Excel120", e);
		}
	}
	

	/**
	 * Passing null selects the current default library.
	 */
	public static RawMessage newWorkbookMessage() throws TransformException {
		return newWorkbookMessage(null);
	}

	public static RawMessage newWorkbookMessage(String libType) throws TransformException {
		try {
			return getExcelFunctions(libType).newRawMessage(new TransformContextImpl());
		} catch (IOException e) {
			throw ExcelResource.createExcelExceptionFormatted("Excel120", e);
		}
	}

	/**
	 * Uses the default library rather than the one that built rawMessage. NamingException and any
	 * other exception, including an ExcelException from createFunctions, become "Excel121" errors,
	 * and IOException becomes "Excel120", each with the original message and cause.
	 */
	public static DataObjectSection readWorkbookMessage(String dataStructure, RawMessage rawMessage, int tableIndex, 
			int startCol,
			int peekCount,
			boolean isRowMultiple,
			int startRow,
			int peekCountRow
			) throws TransformException{

		try {
			return getExcelFunctions().readTable(dataStructure, rawMessage, tableIndex, startCol, peekCount, isRowMultiple, startRow, peekCountRow);

		} catch (NamingException e) {
			throw ExcelResource.createExcelExceptionFormatted("Excel121", e.getMessage(), e);
		} catch (IOException e) {
			throw ExcelResource.createExcelExceptionFormatted("Excel120", e.getMessage(), e);
		}catch(Exception e){	   	  
			throw ExcelResource.createExcelExceptionFormatted("Excel121", e.getMessage(), e);
		}
	}

	/**
	 * Same library choice and error-key mapping as readWorkbookMessage, but without passing the
	 * original message text separately.
	 */
	public static void writeWorkbookMessage(DataObjectSection aMessage, RawMessage targetMessage, int tableIndex, int startColumn, int startRow, int  numToWrite) throws TransformException{

		try {
			getExcelFunctions().writeTable(aMessage, targetMessage, tableIndex, startColumn, startRow, numToWrite);
		} catch (NamingException e) {
			throw ExcelResource.createExcelExceptionFormatted("Excel121", e);
		} catch (IOException e) {
			throw ExcelResource.createExcelExceptionFormatted("Excel120", e);
		}catch(Exception e){
			throw ExcelResource.createExcelExceptionFormatted("Excel121", e);
		}
	}




	/**
	 * Serializes with a freshly created default-library implementation; errors from creating it
	 * propagate unchanged.
	 */
	public static byte[] serializeWorkbookMessage(RawMessage rawMessage) throws TransformException{
		return getExcelFunctions().serializeWorkbookMessage(rawMessage);
	}

	public static ExcelCell findInSheet(RawMessage document, int sheetIndex, String regEx) throws ExcelException {
		// Searches the whole sheet with search options 0.
		return findInSheet(document, sheetIndex, regEx, 0);
	}

	public static ExcelCell findInSheet(RawMessage document, int sheetIndex, String regEx, int searchOptions) throws ExcelException {
		ExcelRawMessage msg = toWorkBookMessage(document);
		return msg.getExcelFunctions().findFirst(msg, sheetIndex, regEx, searchOptions);
	}	

	public static ExcelCell findInSheet(RawMessage document, int sheetIndex, int startRow, int startColumn, int endRow, int endColumn, String regEx, int searchOptions) throws ExcelException {
		ExcelRawMessage msg = toWorkBookMessage(document);
		// The other find helpers all end in findFirst, filling in the row and column bounds they
		// fix.
		return msg.getExcelFunctions().findFirst(msg, sheetIndex, startRow, startColumn, endRow, endColumn, regEx, searchOptions);
	}	

	public static ExcelCell findInSheet(Object startAfter, String regEx, int searchOptions) throws ExcelException {
		if(startAfter instanceof ExcelCell) {
			ExcelCell c = (ExcelCell) startAfter;
			ExcelRawMessage msg = c.getMessage();
			// Search continues from the cell after the given one, with option flag 0x80 added
			ExcelCell first = msg.getExcelFunctions().findFirst(msg, c.getSheetIndex(), c.getRow(), c.getCol()+1, -1, -1, regEx, searchOptions | 0x80);
			return first;
		}
		onInvalidCellObject(startAfter);  
		// Not reached for non-cell arguments, because onInvalidCellObject throws.
		return null;
	}	

	/**
	 * Fixes start and end row to the given row, starts at column 1 and passes -1 as the end
	 * column.
	 */
	public static ExcelCell findInRow(RawMessage document, int sheetIndex, int row, String regEx, int searchOptions) throws ExcelException {
		ExcelRawMessage msg = toWorkBookMessage(document);
		return msg.getExcelFunctions().findFirst(msg, sheetIndex, row, 1, row, -1, regEx, searchOptions);
	}	

	public static ExcelCell findInRow(RawMessage document, int sheetIndex, int row, int startColumn, String regEx, int searchOptions) throws ExcelException {
		ExcelRawMessage msg = toWorkBookMessage(document);
		return msg.getExcelFunctions().findFirst(msg, sheetIndex, row, startColumn, row, -1, regEx, searchOptions);
	}

	/**
	 * For a table, rowOffset counts from the table's start row and the search stays inside the
	 * table's columns: start row 5 with offset 2 searches row 7. For a cell, the row is the cell's
	 * row plus rowOffset, searched from column 1 with end column -1.
	 */
	public static ExcelCell findInRow(Object startAfter, int rowOffset, String regEx, int searchOptions) throws ExcelException {
		if(startAfter != null && startAfter instanceof ExcelTable) {
			ExcelTable table = (ExcelTable) startAfter;
			ExcelRawMessage msg = table.getRawMessage();
			int row = table.getStartRow() + rowOffset;
			return msg.getExcelFunctions().findFirst(msg, table.getSheet(), row, table.getStartCol(), row, table.getEndCol(), regEx, searchOptions);
		}
		if(startAfter != null && startAfter instanceof ExcelCell) {
			ExcelCell c = (ExcelCell) startAfter;
			ExcelRawMessage msg = c.getRawMessage();
			int row = c.getRow() + rowOffset;
			return msg.getExcelFunctions().findFirst(msg, c.getSheetIndex(), row, 1, row, -1, regEx, searchOptions);
		}
		throw new ExcelException("Table/Cell object expected in function findInTable");
	}		

	/**
	 * Searches the table's full rectangle between its start and end rows and columns.
	 */
	public static ExcelCell findInTable(Object startAfter, String regEx, int searchOptions) throws ExcelException {
		if(startAfter != null && startAfter instanceof ExcelTable) {
			ExcelTable table = (ExcelTable) startAfter;
			ExcelRawMessage msg = table.getRawMessage();
			return msg.getExcelFunctions().findFirst(msg, table.getSheet(), table.getStartRow(), table.getStartCol(), table.getEndRow(), table.getEndCol(), regEx, searchOptions);
		}
		throw new ExcelException("Table object expected in function findInTable");
	}	


	/**
	 * Searches one column from row 1, passing -1 as the end row.
	 */
	public static ExcelCell findInColumn(RawMessage document, int sheetIndex, int column, String regEx, int searchOptions) throws ExcelException {
		ExcelRawMessage msg = toWorkBookMessage(document);
		return msg.getExcelFunctions().findFirst(msg, sheetIndex, 1, column, -1, column, regEx, searchOptions);
	}	

	public static ExcelCell findInColumn(RawMessage document, int sheetIndex, int column, int startRow,int endRow, String regEx, int searchOptions) throws ExcelException {
		ExcelRawMessage msg = toWorkBookMessage(document);
		return msg.getExcelFunctions().findFirst(msg, sheetIndex, startRow, column, endRow, column, regEx, searchOptions);
	}

	/**
	 * Reads a rectangle of cell texts as a list of row lists. A startRow of -1 becomes 0, an
	 * endRow of -1 becomes the sheet's row count, and both end bounds are exclusive: startRow 0,
	 * endRow 3, startColumn 0, endColumn 2 yields three lists of two texts each.
	 */
	public static List readTable(ExcelRawMessage msg, int sheetIndex, int startRow, int startColumn, int endRow, int endColumn) throws ExcelException {

		if(startRow == -1) startRow = 0;
		if(endRow == -1) endRow = getRowCount(msg, sheetIndex);
		// One ExcelCell is reused and repositioned for every read, so only the texts are kept, not
		// cell objects.
		ExcelCell c = new ExcelCell(msg, sheetIndex, startRow, startColumn);
		List toReturn = new ArrayList();

		for(int row = startRow; row < endRow; row++) {
			c.setRow(row);
			List r = new ArrayList();
			toReturn.add(r);

			for(int col = startColumn; col < endColumn; col++) {
				c.setCol(col);
				// Each read goes through getCellText(Object), and so through the workbook's own
				// implementation.
				String txt = getCellText(c);
				r.add(txt);
			}

		}


		return toReturn;

	}

	/**
	 * Loads the workbook at the path in args[0] with the default library and prints every cell of
	 * sheet 0 as "[row,col]text", with rows and columns running from 1 up to the counts inclusive.
	 */
	public static void cmtmain(String[] args) throws IOException, TransformException {
		RawMessage rawMsg = ExcelDataFunctions.createWorkbookMessage(new FileInputSource(args[0]));
		int sheetIndex = 0;
		int rowCount = ExcelDataFunctions.getRowCount(rawMsg, sheetIndex);
		int colCount = ExcelDataFunctions.getColumnCount(rawMsg, sheetIndex);
		for(int rows=1;rows<=rowCount;rows++){  
			for(int cols=1;cols<=colCount;cols++){
				String cellText = ExcelDataFunctions.getCellText(rawMsg, sheetIndex, rows, cols);
				System.out.println("["+rows+","+cols+"]"+cellText);
			}		  
		}
	}
}
