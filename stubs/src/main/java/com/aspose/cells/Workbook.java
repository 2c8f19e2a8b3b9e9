/*
 * Stand-in for com.aspose.cells.Workbook of Aspose.Cells, a commercial library that no package
 * registry serves. Only the members that runtime.excel calls; the workbook is read and written through
 * Apache POI (HSSF for the 97-2003 format, XSSF for XLSX).
 */
package com.aspose.cells;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.crypt.Encryptor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/** A workbook held as a POI workbook. */
public class Workbook {
    org.apache.poi.ss.usermodel.Workbook poi;
    private final WorkbookSettings settings = new WorkbookSettings();
    private int keyLength = 128;
    private boolean encrypt;
    private FormulaEvaluator evaluator;
    private final Map<String, CellStyle> formatStyles = new HashMap<String, CellStyle>();

    /** A new XLSX workbook with one empty worksheet. */
    public Workbook() {
        poi = new XSSFWorkbook();
        poi.createSheet("Sheet1");
    }

    /** Opens a workbook of either format, told by its content. */
    public Workbook(InputStream inputStream) throws IOException {
        poi = WorkbookFactory.create(inputStream);
    }

    /** Opens a workbook of either format, decrypting it with the options' password if any. */
    public Workbook(InputStream inputStream, LoadOptions loadOptions) throws IOException {
        String password = loadOptions.getPassword();
        if (password == null) {
            poi = WorkbookFactory.create(inputStream);
        } else {
            try {
                poi = WorkbookFactory.create(inputStream, password);
            } finally {
                Biff8EncryptionKey.setCurrentUserPassword(null);
            }
        }
    }

    public WorksheetCollection getWorksheets() {
        return new WorksheetCollection(this);
    }

    public WorkbookSettings getSettings() {
        return settings;
    }

    /** Asks for the settings' password to encrypt the saved file; up to 128 bits the standard AES-128 mode is used, else the agile one. */
    public void setEncryptionOptions(int encryptionType, int keyLength) {
        // The encryption type is ignored, unlike Aspose.Cells, which picks the cipher by it: only
        // the key length chooses POI's standard or agile mode, and a 97-2003 file always takes
        // POI's Biff8 encryption.
        this.encrypt = true;
        this.keyLength = keyLength;
    }

    /** Turns the workbook into the format, its cells' values and number formats copied. */
    public void setFileFormat(int fileFormat) {
        if (fileFormat != formatOf(poi)) {
            poi = convert(poi, fileFormat);
            evaluator = null;
            formatStyles.clear();
        }
    }

    /** Writes the workbook in the format (-1: its own), encrypted when a password is set. */
    public void save(OutputStream outputStream, int saveFormat) throws IOException {
        org.apache.poi.ss.usermodel.Workbook target = saveFormat == -1 || saveFormat == formatOf(poi) ? poi : convert(poi, saveFormat);
        String password = settings.getPassword();
        // A settings password alone writes the file unencrypted here, while Aspose.Cells encrypts
        // with it; the password is used only after setEncryptionOptions.
        if (password == null || !encrypt) {
            target.write(outputStream);
        } else if (target instanceof HSSFWorkbook) {
            Biff8EncryptionKey.setCurrentUserPassword(password);
            try {
                target.write(outputStream);
            } finally {
                Biff8EncryptionKey.setCurrentUserPassword(null);
            }
        } else {
            try (POIFSFileSystem fs = new POIFSFileSystem()) {
                EncryptionInfo info = new EncryptionInfo(keyLength <= 128 ? EncryptionMode.standard : EncryptionMode.agile);
                Encryptor encryptor = info.getEncryptor();
                encryptor.confirmPassword(password);
                try (OutputStream os = encryptor.getDataStream(fs)) {
                    target.write(os);
                } catch (java.security.GeneralSecurityException e) {
                    throw new IOException(e);
                }
                fs.writeFilesystem(outputStream);
            }
        }
    }

    FormulaEvaluator evaluator() {
        if (evaluator == null) {
            evaluator = poi.getCreationHelper().createFormulaEvaluator();
        }
        return evaluator;
    }

    /** A style like the base one with a built-in number format, made once per pair. */
    CellStyle styleWithFormat(CellStyle base, short format) {
        String key = base.getIndex() + ":" + format;
        CellStyle style = formatStyles.get(key);
        if (style == null) {
            style = poi.createCellStyle();
            style.cloneStyleFrom(base);
            style.setDataFormat(format);
            formatStyles.put(key, style);
        }
        return style;
    }

    private static int formatOf(org.apache.poi.ss.usermodel.Workbook workbook) {
        return workbook instanceof HSSFWorkbook ? FileFormatType.EXCEL_97_TO_2003 : FileFormatType.XLSX;
    }

    private static org.apache.poi.ss.usermodel.Workbook convert(org.apache.poi.ss.usermodel.Workbook source, int fileFormat) {
        org.apache.poi.ss.usermodel.Workbook target;
        if (fileFormat == FileFormatType.EXCEL_97_TO_2003) {
            target = new HSSFWorkbook();
        } else if (fileFormat == FileFormatType.XLSX) {
            target = new XSSFWorkbook();
        } else {
            throw new CellsException("Unsupported file format " + fileFormat);
        }
        // Only sheet names, rows, cell values, formulas and number formats are copied; fonts,
        // fills, borders, merged regions, comments, column widths and document properties are
        // lost, where Aspose.Cells keeps the whole workbook on a change of format.
        DataFormat dataFormat = target.createDataFormat();
        Map<String, CellStyle> styles = new HashMap<String, CellStyle>();
        for (Sheet sheet : source) {
            Sheet copy = target.createSheet(sheet.getSheetName());
            for (org.apache.poi.ss.usermodel.Row row : sheet) {
                org.apache.poi.ss.usermodel.Row rowCopy = copy.createRow(row.getRowNum());
                for (org.apache.poi.ss.usermodel.Cell cell : row) {
                    org.apache.poi.ss.usermodel.Cell cellCopy = rowCopy.createCell(cell.getColumnIndex());
                    String format = cell.getCellStyle().getDataFormatString();
                    CellStyle style = styles.get(format);
                    if (style == null) {
                        style = target.createCellStyle();
                        style.setDataFormat(dataFormat.getFormat(format));
                        styles.put(format, style);
                    }
                    cellCopy.setCellStyle(style);
                    switch (cell.getCellType()) {
                    case FORMULA:
                        cellCopy.setCellFormula(cell.getCellFormula());
                        break;
                    case NUMERIC:
                        cellCopy.setCellValue(cell.getNumericCellValue());
                        break;
                    case STRING:
                        cellCopy.setCellValue(cell.getStringCellValue());
                        break;
                    case BOOLEAN:
                        cellCopy.setCellValue(cell.getBooleanCellValue());
                        break;
                    case ERROR:
                        cellCopy.setCellErrorValue(cell.getErrorCellValue());
                        break;
                    default:
                        break;
                    }
                }
            }
        }
        return target;
    }
}
