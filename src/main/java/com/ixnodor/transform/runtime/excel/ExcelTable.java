/*
 * Describes a rectangular cell range on one sheet of an ExcelRawMessage. The range is identified
 * by sheet index or by sheet name, and the constructor looks up the other from the message. Bounds
 * are checked first; init then limits the end row to the sheet's row count, so getActualRowCount
 * counts only rows the sheet has, while the column count stays at the declared width. An endRow of
 * -1 means the range runs to the last row.
 */
package com.ixnodor.transform.runtime.excel;

import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.RawMessage;

public class ExcelTable 
{
    public ExcelTable(int startRow, int startCol, int endRow, int endCol, int sheet, RawMessage rawMessage) throws ExcelException
    {
        this.startRow = startRow;
        this.startCol = startCol;
        this.endRow = endRow;
        this.endCol = endCol;
        this.sheet = sheet;
        this.rawMessage = (ExcelRawMessage) rawMessage;
        this.sheetName = this.rawMessage.getSheetName(sheet);
        checkBounds();
        init();
    }

    public ExcelTable(int startRow, int startCol, int endRow, int endCol, 
            String sheetName, RawMessage rawMessage) throws ExcelException
    {
        this.startRow = startRow;
        this.startCol = startCol;
        this.endRow = endRow;
        this.endCol = endCol;
        this.sheetName = sheetName;
        this.rawMessage = (ExcelRawMessage) rawMessage;
        this.sheet = this.rawMessage.getSheetIndex(sheetName);
        checkBounds();
        init();
    }
    

    
    private void checkBounds() throws ExcelException
    {
        // Rows are 1-based and endRow -1 skips the upper check. For example, startRow 5 with
        // endRow 3 throws Excel107, while startRow 5 with endRow -1 passes.
        if ((startRow < 1) || ((endRow != -1) && (startRow > endRow))) {
            throw ExcelResource.createExcelExceptionFormatted("Excel107", new Object[] { Wrapper.box(startRow), Wrapper.box(endRow) } );
        }
        
        // Columns have no open-ended marker, so endCol must be at least startCol; startCol 4 with
        // endCol 2 throws Excel108.
        if ((startCol < 1) || (startCol > endCol)) {
            throw ExcelResource.createExcelExceptionFormatted("Excel108", new Object[] { Wrapper.box(startCol), Wrapper.box(endCol) } );
        }
    }

    public int getStartRow()
    {
        return startRow;
    }
    
    public int getStartCol()
    {
        return startCol;
    }
    
    public int getEndRow()
    {
        return endRow;
    }
    
    public void setEndRow(int endRow)
    {
        this.endRow = endRow;
    }
    
    public int getEndCol()
    {
        return endCol;
    }
    
    public String getSheetName()
    {
        return sheetName;
    }
    
    public int getSheet()
    {
        return sheet;
    }
    
    
    /**
     * Each name is followed by "; ", including the last, and a workbook with no sheets gives an
     * empty string.
     */
    public String getAllSheetNames()
    {
        String[] names = rawMessage.getSheetNames();
        
        String allNames = "";
        for(int i = 0; i < names.length; i++)
        {
            allNames += names[i] + "; ";
        }
        
        return allNames;
    }
    
    public int getSheetCount()
    {
        return rawMessage.getNumberOfSheets();
    }
    
    /**
     * Example: with 40 rows on the sheet, endRow 100 gives actualEndRow 40 and endRow -1 also
     * gives 40. setEndRow does not call this again, so a changed endRow takes effect only after
     * init is called again.
     */
    public void init() throws ExcelException
    {
        this.actualEndRow = this.startRow;
        
        int maxRowCount = rawMessage.getExcelFunctions().getRowCount(rawMessage, sheet);
        
        if(endRow == -1)
        {
            this.actualEndRow = maxRowCount;
        }
        else
        {
            // Use endRow only if it is within the max limit
            this.actualEndRow = Math.min(endRow, maxRowCount);
        }
    }
    
    /**
     * With startRow 10 and actualEndRow 40 this gives 31. If the sheet has fewer rows than
     * startRow, for example 5, the result is -4.
     */
    public int getActualRowCount()
    {
        return actualEndRow - startRow + 1;
    }
    
    public int getActualColumnCount()
    {
        // The number of columns is taken as fixed.
        return endCol - startCol + 1;
    }
    
    public ExcelRawMessage getRawMessage()
    {
        return rawMessage;
    }
    
    private int startRow;
    private int startCol;
    private int endRow;
    private int endCol;
    private int actualEndRow;
    private int sheet;
    private ExcelRawMessage rawMessage;
    private String sheetName;
}
