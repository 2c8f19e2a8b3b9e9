/*
 * Stand-in for com.aspose.cells.Cell of Aspose.Cells, a commercial library that no package registry
 * serves. Only the members that runtime.excel calls; the workbook is read and written through Apache POI.
 */
package com.aspose.cells;

import java.util.Calendar;
import java.util.Date;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;

/** One cell of a worksheet, over a POI cell. */
public class Cell {
    private final Workbook workbook;
    private final org.apache.poi.ss.usermodel.Cell cell;

    Cell(Workbook workbook, org.apache.poi.ss.usermodel.Cell cell) {
        this.workbook = workbook;
        this.cell = cell;
    }

    public int getRow() {
        return cell.getRowIndex();
    }

    public int getColumn() {
        return cell.getColumnIndex();
    }

    /** The kind of value, one of CellValueType; a formula gives the kind of its result. */
    public int getType() {
        CellType type = cell.getCellType();
        if (type == CellType.FORMULA) {
            type = workbook.evaluator().evaluateFormulaCell(cell);
        }
        switch (type) {
        case NUMERIC:
            return DateUtil.isCellDateFormatted(cell) ? CellValueType.IS_DATE_TIME : CellValueType.IS_NUMERIC;
        case STRING:
            return CellValueType.IS_STRING;
        case BOOLEAN:
            return CellValueType.IS_BOOL;
        case ERROR:
            return CellValueType.IS_ERROR;
        default:
            return CellValueType.IS_NULL;
        }
    }

    /** The text that the cell shows, formatted by its number format. */
    public String getStringValue() {
        return new DataFormatter().formatCellValue(cell, workbook.evaluator());
    }

    public double getDoubleValue() {
        getType();
        return cell.getNumericCellValue();
    }

    public DateTime getDateTimeValue() {
        getType();
        return new DateTime(cell.getDateCellValue());
    }

    /** The value as an object: String, Boolean, Double, DateTime, or null for an empty cell. */
    public Object getValue() {
        switch (getType()) {
        case CellValueType.IS_STRING:
            return cell.getStringCellValue();
        case CellValueType.IS_BOOL:
            return Boolean.valueOf(cell.getBooleanCellValue());
        case CellValueType.IS_NUMERIC:
            return Double.valueOf(cell.getNumericCellValue());
        case CellValueType.IS_DATE_TIME:
            return new DateTime(cell.getDateCellValue());
        case CellValueType.IS_ERROR:
            return getStringValue();
        default:
            return null;
        }
    }

    /** Puts a value of its own kind; an object of any other class goes in as its text. */
    public void setValue(Object value) {
        if (value == null) {
            cell.setBlank();
        } else if (value instanceof String) {
            cell.setCellValue((String) value);
        } else if (value instanceof Number) {
            cell.setCellValue(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            cell.setCellValue(((Boolean) value).booleanValue());
        } else if (value instanceof Date) {
            cell.setCellValue((Date) value);
        } else if (value instanceof Calendar) {
            cell.setCellValue((Calendar) value);
        } else if (value instanceof DateTime) {
            cell.setCellValue(((DateTime) value).toCalendar());
        } else {
            cell.setCellValue(value.toString());
        }
    }

    public Style getStyle() {
        return new Style(workbook, cell.getCellStyle());
    }

    public void setStyle(Style style) {
        cell.setCellStyle(style.toCellStyle());
    }
}
