/*
 * Stand-in for com.aspose.cells.WorksheetCollection of Aspose.Cells, a commercial library that no package registry
 * serves. Only the members that runtime.excel calls; the workbook is read and written through Apache POI.
 */
package com.aspose.cells;

import org.apache.poi.hpsf.CustomProperties;
import org.apache.poi.hpsf.DocumentSummaryInformation;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/** The worksheets of a workbook, by 0-based index or name, and the workbook's document properties. */
public class WorksheetCollection {
    private final Workbook workbook;

    WorksheetCollection(Workbook workbook) {
        this.workbook = workbook;
    }

    public int getCount() {
        return workbook.poi.getNumberOfSheets();
    }

    public Worksheet get(int index) {
        if (index < 0 || index >= getCount()) {
            throw new IllegalArgumentException("Invalid worksheet index " + index);
        }
        return new Worksheet(workbook, workbook.poi.getSheetAt(index));
    }

    public Worksheet get(String name) {
        Sheet sheet = workbook.poi.getSheet(name);
        // A missing name throws here, while Aspose.Cells returns null.
        if (sheet == null) {
            throw new IllegalArgumentException("No worksheet named " + name);
        }
        return new Worksheet(workbook, sheet);
    }

    /** Adds a worksheet named Sheet<n> and gives its index. */
    public int add() {
        int n = getCount() + 1;
        while (workbook.poi.getSheet("Sheet" + n) != null) {
            n++;
        }
        return workbook.poi.getSheetIndex(workbook.poi.createSheet("Sheet" + n));
    }

    /** Adds a sheet of the given type; every type is a plain worksheet here. */
    public int add(int sheetType) {
        return add();
    }

    public Worksheet add(String name) {
        return new Worksheet(workbook, workbook.poi.createSheet(name));
    }

    public BuiltInDocumentPropertyCollection getBuiltInDocumentProperties() {
        BuiltInDocumentPropertyCollection properties = new BuiltInDocumentPropertyCollection();
        if (workbook.poi instanceof HSSFWorkbook) {
            HSSFWorkbook hssf = (HSSFWorkbook) workbook.poi;
            SummaryInformation summary = hssf.getSummaryInformation();
            if (summary != null) {
                properties.add("Title", summary.getTitle());
                properties.add("Subject", summary.getSubject());
                properties.add("Author", summary.getAuthor());
                properties.add("Keywords", summary.getKeywords());
                properties.add("Comments", summary.getComments());
                properties.add("LastSavedBy", summary.getLastAuthor());
                properties.add("CreatedTime", summary.getCreateDateTime());
                properties.add("LastSavedTime", summary.getLastSaveDateTime());
            }
            DocumentSummaryInformation documentSummary = hssf.getDocumentSummaryInformation();
            if (documentSummary != null) {
                properties.add("Category", documentSummary.getCategory());
                properties.add("Company", documentSummary.getCompany());
                properties.add("Manager", documentSummary.getManager());
            }
        } else if (workbook.poi instanceof XSSFWorkbook) {
            var core = ((XSSFWorkbook) workbook.poi).getProperties().getCoreProperties();
            properties.add("Title", core.getTitle());
            properties.add("Subject", core.getSubject());
            properties.add("Author", core.getCreator());
            properties.add("Keywords", core.getKeywords());
            properties.add("Comments", core.getDescription());
            properties.add("LastSavedBy", core.getLastModifiedByUser());
            properties.add("CreatedTime", core.getCreated());
            properties.add("LastSavedTime", core.getModified());
            properties.add("Category", core.getCategory());
            var extended = ((XSSFWorkbook) workbook.poi).getProperties().getExtendedProperties();
            properties.add("Company", extended.getCompany());
            properties.add("Manager", extended.getManager());
        }
        return properties;
    }

    public CustomDocumentPropertyCollection getCustomDocumentProperties() {
        CustomDocumentPropertyCollection properties = new CustomDocumentPropertyCollection();
        if (workbook.poi instanceof HSSFWorkbook) {
            DocumentSummaryInformation documentSummary = ((HSSFWorkbook) workbook.poi).getDocumentSummaryInformation();
            CustomProperties custom = documentSummary == null ? null : documentSummary.getCustomProperties();
            if (custom != null) {
                for (String name : custom.nameSet()) {
                    properties.add(name, custom.get(name));
                }
            }
        } else if (workbook.poi instanceof XSSFWorkbook) {
            var custom = ((XSSFWorkbook) workbook.poi).getProperties().getCustomProperties().getUnderlyingProperties();
            for (var property : custom.getPropertyList()) {
                // Properties of any other type get null, and CustomDocumentPropertyCollection.add
                // drops them, so they are missing here, though Aspose.Cells lists every custom
                // property.
                Object value = property.isSetLpwstr() ? property.getLpwstr()
                        : property.isSetI4() ? Integer.valueOf(property.getI4())
                        : property.isSetR8() ? Double.valueOf(property.getR8())
                        : property.isSetBool() ? Boolean.valueOf(property.getBool())
                        : property.isSetFiletime() ? property.getFiletime().getTime() : null;
                properties.add(property.getName(), value);
            }
        }
        return properties;
    }
}
