/*
 * Row cursor that keeps a clone of the first cell of a row and moves it down one row on each
 * incrementRowOffset, counting how far it has moved. Column reads go through
 * getCellTextByColOffset: PeekColumn passes the offset unchanged with false, and getRowHeader
 * passes it negated with true.
 */
package com.ixnodor.transform.runtime.excel;

public class ExcelTableRow 
{
    public ExcelTableRow(ExcelCell rowFirstCell)
    {
        this.rowFirstCell = (ExcelCell) rowFirstCell.clone();
        this.rowOffset = 0;
    }
    
    public void incrementRowOffset()
    {
        ++rowOffset;
        rowFirstCell.setRow(rowFirstCell.getRow() + 1);        
    }

    public int getRowOffset()
    {
        return rowOffset;
    }
    
    public String PeekColumn(int colIndex)
    {
        String retVal = null;
        if(rowFirstCell != null)
        {
            retVal = rowFirstCell.getCellTextByColOffset(colIndex, false);
        }
                        
        return retVal;
    }
    
    public String getRowHeader(int colOffset)
    {
        String retVal = null;
        if(rowFirstCell != null)
        {
            retVal = rowFirstCell.getCellTextByColOffset(-colOffset, true);
        }
        
        return retVal;
    }
        
    private int rowOffset;
    private ExcelCell rowFirstCell;
}
