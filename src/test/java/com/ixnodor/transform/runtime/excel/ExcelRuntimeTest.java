/*
 * Writes two orders to a sheet named Orders and parses them back through each Excel implementation
 * type, checking that the second record's four fields survive. Further tests check that text in a
 * number cell is an error, where a JExcel table starts, and how a date is parsed with no format.
 * OrderSheetWriter puts record i on row i + 1 in columns 1 to 4, and OrderSheetParser reads the
 * same cells back from row 1 onward. The two must therefore agree on the sheet name and the cell
 * layout. roundTrip hands the writer's bytes straight to the parser under the draconian handler,
 * so any conversion error fails the test.
 */
package com.ixnodor.transform.runtime.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evsano.external.ordercsv.OrderCSVExternalObject;
import com.evsano.external.ordercsv.OrderCSVHeader;
import com.evsano.external.ordercsv.OrderCSVRecordData;
import com.evsano.external.ordercsv.OrderCSVTrailer;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.StreamInputSource;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;

import com.ixnodor.transform.runtime.excel.jxl.ExcelFunctionsJXLImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;

import jxl.Workbook;
import jxl.write.WritableWorkbook;

import org.junit.Test;

/**
 * Orders written to a sheet and read back into data objects the way a generated spreadsheet
 * writer and parser call the runtime (one row an order: account, symbol, price, quantity),
 * through each of the three implementations: POI, JExcel and the Aspose stand-in.
 */
public class ExcelRuntimeTest {

    /**
     * Writes only the data section; the header and trailer writes do nothing.
     */
    static class OrderSheetWriter extends ExcelOutputWriter {
        OrderSheetWriter(int implType) {
            super(null, implType);
        }

        public void writeHeader(ExcelRawMessage raw, DataObject header, TransformContext cxt) {
        }

        public void writeTrailer(ExcelRawMessage raw, DataObject trailer, TransformContext cxt) {
        }

        public void writeData(ExcelRawMessage raw, DataObject data, TransformContext cxt) throws TransformException {
            // The sheet name must match the one the parser looks up with toSheetIndex.
            int sheet = raw.createSheet("Orders");
            DataObjectSection records = ((OrderCSVRecordData) data).getRecords();
            for (int i = 0; i < records.getElementCount(); i++) {
                OrderCSVRecordData.Records r = (OrderCSVRecordData.Records) records.getElement(i);
                // Row i + 1 holds record i, so record 0 lands on row 1, where the parser starts
                // reading; columns 1 to 4 hold account, symbol, price and quantity.
                setCellValue(new ExcelCell(raw, sheet, i + 1, 1), r.getAccount_Number(), DesignerType.DESIGNER_STRING_TYPE);
                setCellValue(new ExcelCell(raw, sheet, i + 1, 2), r.getSymbol(), DesignerType.DESIGNER_STRING_TYPE);
                // Price goes in as a double and quantity as an int, and the parser reads them back
                // with the same designer types.
                setCellValue(new ExcelCell(raw, sheet, i + 1, 3), r.getPrice(), DesignerType.DESIGNER_DOUBLE_TYPE);
                setCellValue(new ExcelCell(raw, sheet, i + 1, 4), r.getQuantity(), DesignerType.DESIGNER_INT_TYPE);
            }
        }
    }

    static class OrderSheetParser extends ExcelInputParser {
        OrderSheetParser(int implType) {
            super(null, implType);
        }

        protected ExternalObject parseExcel(ExcelRawMessage raw, TransformContext cxt) throws TransformException {
            OrderCSVRecordData data = new OrderCSVRecordData();
            DataObjectSection records = data.getRecords();
            // Finds the sheet by the name the writer gave it.
            int sheet = toSheetIndex(raw, "Orders");
            int rows = excelFunctions.getRowCount(raw, sheet);
            // The writer filled rows 1 and 2 and the test expects exactly two records, so this
            // loop relies on getRowCount giving 2 for this sheet.
            for (int row = 1; row <= rows; row++) {
                OrderCSVRecordData.Records r = new OrderCSVRecordData.Records(records);
                // The int is the record field that receives the cell's value; the round trip
                // checks that fields 0, 2, 3 and 4 end up as account, symbol, price and quantity.
                getCellValue(r, 0, getCell(raw, sheet, row, 1), DesignerType.DESIGNER_STRING_TYPE);
                getCellValue(r, 2, getCell(raw, sheet, row, 2), DesignerType.DESIGNER_STRING_TYPE);
                getCellValue(r, 3, getCell(raw, sheet, row, 3), DesignerType.DESIGNER_DOUBLE_TYPE);
                getCellValue(r, 4, getCell(raw, sheet, row, 4), DesignerType.DESIGNER_INT_TYPE);
                // Each record is added only after all four of its cells are read.
                records.addElement(r);
            }
            // The header and trailer are fresh, empty objects, since the sheet carries no header
            // or trailer.
            return createExternalObject(new OrderCSVHeader(), data, new OrderCSVTrailer());
        }

        public ExternalObject createExternalObject(DataObject header, DataObject data, DataObject trailer) {
            return new OrderCSVExternalObject(header, data, trailer);
        }
    }

    /**
     * Builds the two orders the tests write; roundTrip checks the second one, ACC002, MSFT, 20.25
     * and 300.
     */
    private static ExternalObject orders() throws TransformException {
        OrderCSVRecordData data = new OrderCSVRecordData();
        DataObjectSection records = data.getRecords();
        String[][] rows = {{"ACC001", "IBM", "101.5", "10"}, {"ACC002", "MSFT", "20.25", "300"}};
        for (String[] row : rows) {
            OrderCSVRecordData.Records r = new OrderCSVRecordData.Records(records);
            r.setAccount_Number(row[0]);
            r.setSymbol(row[1]);
            // Price and quantity are parsed from text into the double and int that the record
            // setters take.
            r.setPrice(Double.parseDouble(row[2]));
            r.setQuantity(Integer.parseInt(row[3]));
            records.addElement(r);
        }
        return new OrderCSVExternalObject(new OrderCSVHeader(), data, new OrderCSVTrailer());
    }

    private static void roundTrip(int implType) throws Exception {
        TransformContext cxt = new TransformContextImpl();
        // The cast relies on write returning the workbook as a byte array for this writer.
        byte[] sheet = (byte[]) new OrderSheetWriter(implType).write(orders(), ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, cxt);
        ExternalObject read = new OrderSheetParser(implType).parse(new StreamInputSource(new ByteArrayInputStream(sheet)),
                ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, cxt);
        DataObjectSection records = ((OrderCSVRecordData) read.getData()).getRecords();
        assertEquals(2, records.getElementCount());
        OrderCSVRecordData.Records second = (OrderCSVRecordData.Records) records.getElement(1);
        assertEquals("ACC002", second.getAccount_Number());
        assertEquals("MSFT", second.getSymbol());
        // The tolerance of 0.0001 allows for the double held in a numeric cell.
        assertEquals(20.25, second.getPrice(), 0.0001);
        assertEquals(300, second.getQuantity());
    }

    @Test
    public void roundTripThroughPOI() throws Exception {
        roundTrip(ExcelInputParser.POI);
    }

    @Test
    public void roundTripThroughJExcel() throws Exception {
        roundTrip(ExcelInputParser.JXL);
    }

    @Test
    public void roundTripThroughAsposeStandIn() throws Exception {
        roundTrip(ExcelInputParser.ASPOSE);
    }

    @Test
    public void reportsACellThatIsNoNumber() throws Exception {
        TransformContext cxt = new TransformContextImpl();
        byte[] sheet = (byte[]) new OrderSheetWriter(ExcelInputParser.POI).write(orders(), ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, cxt);
        // Reads row 1, column 2, which holds the symbol IBM, as an int so that the conversion must
        // fail.
        ExcelInputParser parser = new OrderSheetParser(ExcelInputParser.POI) {
            protected ExternalObject parseExcel(ExcelRawMessage raw, TransformContext cxt) throws TransformException {
                // The record has no section and is never added; only the failed conversion
                // matters.
                OrderCSVRecordData.Records r = new OrderCSVRecordData.Records();
                // the symbol column read as the quantity
                getCellValue(r, 4, getCell(raw, toSheetIndex(raw, "Orders"), 1, 2), DesignerType.DESIGNER_INT_TYPE);
                return createExternalObject(new OrderCSVHeader(), new OrderCSVRecordData(), new OrderCSVTrailer());
            }
        };
        try {
            parser.parse(new StreamInputSource(new ByteArrayInputStream(sheet)), ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, cxt);
            fail("text in a number cell must be an error");
        } catch (TransformException e) {
            // The message must name the offending text IBM, and it also serves as the assertion
            // message.
            assertTrue(e.getMessage(), e.getMessage().contains("IBM"));
        }
    }

    @Test
    public void aTableWrittenThroughJExcelStartsAtItsFirstRowAndColumn() throws Exception {
        WritableWorkbook workbook = Workbook.createWorkbook(new ByteArrayOutputStream());
        // With every position argument 0, the table is expected to begin at the sheet's first
        // cell.
        ExcelFunctionsJXLImpl.writeTable(((OrderCSVRecordData) orders().getData()).getRecords(), workbook, 0, 0, 0, 0);
        // jxl's getCell takes the column first, then the row, so (2, 1) is the third column of the
        // second record, where its symbol MSFT lands.
        assertEquals("ACC001", workbook.getSheet(0).getCell(0, 0).getContents());
        assertEquals("MSFT", workbook.getSheet(0).getCell(2, 1).getContents());
    }

    @Test
    public void aDateTextWithoutAFormatParsesWithTheDefaultFormat() throws Exception {
        // With a null format, toDesignerValue must read yyyy-MM-dd text; the expected Date is
        // midnight in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-05"),
                ExcelConversionFunctions.toDesignerValue("2024-03-05", null, DesignerType.DESIGNER_DATE_ONLY_TYPE));
    }
}
