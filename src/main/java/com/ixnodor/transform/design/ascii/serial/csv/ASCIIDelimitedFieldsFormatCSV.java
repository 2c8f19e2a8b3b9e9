/*
 * Converts an ASCII delimited fields format to and from a CSV text layout. The layout is a first
 * line starting with "Parsing", optionally followed by " Record Group", then the marker lines
 * "Header Fields", "Record Fields" and "Trailer Fields", each followed by one five-column row per
 * field: name, type, description, mandatory flag and default value. writeNode produces this layout
 * through writeDataFormatToBuffer. read splits the rows by marker into three tables, passes each
 * table to importDataFromTable to replace that format's fields, and sets the record group flag
 * last.
 */
package com.ixnodor.transform.design.ascii.serial.csv;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ascii.ASCIIDelimitedFieldsFormat;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.csv.CSVException;
import com.ixnodor.transform.design.serial.csv.CSVRecord;
import com.ixnodor.transform.design.serial.csv.CSVTable;
import com.ixnodor.transform.design.serial.csv.CSVTokenizer;
import com.ixnodor.transform.design.serial.csv.DesignElementCSV;

public class ASCIIDelimitedFieldsFormatCSV extends DesignElementCSV
{
  public static final String ASCII_FORMAT_IDENTIFIER = "Parsing";
  public static final String RECORD_GROUP_IDENTIFIER = "Record Group";

  public ASCIIDelimitedFieldsFormatCSV()
  {
  }

  public boolean isImportSupported()
  {
    return true;
  }

  /**
   * Sections are written in a fixed order under marker texts that read compares exactly.
   */
  public StringBuffer writeNode(IDesignElement de, SerializationContext s)
  {
    ASCIIDelimitedFieldsFormat asciiFormat = (ASCIIDelimitedFieldsFormat) de;
    StringBuffer sb = new StringBuffer();

    DataFormat headerDataFormat = asciiFormat.getHeaderFormat();
    DataFormat recordFormat = asciiFormat.getDataFormat();
    DataFormat trailerFormat = asciiFormat.getTrailerFormat();

    String formatTypeString = ASCII_FORMAT_IDENTIFIER;
    if(asciiFormat.isRecordGroupEnabled()) {
      formatTypeString = formatTypeString + " " + RECORD_GROUP_IDENTIFIER;
    }
    sb.append(formatTypeString + lineseparator);
    sb.append("Header Fields" + lineseparator);
    writeDataFormatToBuffer(headerDataFormat, sb);

    sb.append("Record Fields" + lineseparator);
    writeDataFormatToBuffer(recordFormat, sb);

    sb.append("Trailer Fields" + lineseparator);
    writeDataFormatToBuffer(trailerFormat, sb);

    return sb;
  }

  /**
   * A DataFieldSection writes no row of its own; its fields are written inline through recursion,
   * so when the layout is read back they become plain fields of the enclosing format.
   */
  public void writeDataFormatToBuffer(DataFormat dataFormat, StringBuffer sb)
  {
    int fieldCount = dataFormat.getFieldCount();

    for(int i = 0; i < fieldCount; i++) {
      DataField field = dataFormat.getField(i);
      if(field instanceof DataFieldSection) {
        DataFieldSection dataFieldSection = (DataFieldSection) field;
        DataFormat format = dataFieldSection.getSectionFormat();
        writeDataFormatToBuffer(format,sb);
      } else {
        String fieldDescription = field.getDescription();
        // A null description becomes an empty column; otherwise the description is trimmed and
        // passed through CSVTokenizer.decodeToken.
        if(fieldDescription == null) {
          fieldDescription = "";
        } else {
          fieldDescription = fieldDescription.trim();
          fieldDescription = CSVTokenizer.decodeToken(fieldDescription);
        }
        // The fourth column is the negation of isNullable, so a nullable field writes "false". The
        // trailing comma keeps the fifth column present but empty when there is no default.
        sb.append(field.getName() + "," + field.getType() + "," + fieldDescription
            + "," + !field.isNullable() + ",");
        if(field.getDefaultValue() != null) {
          sb.append(field.getDefaultValue());
        }
        sb.append(lineseparator);
      }
    }
  }

  public void read(IDesignElement de, CSVTable csvTable, SerializationContext s) throws SerialException
  {
    try {
      ASCIIDelimitedFieldsFormat asciiFormat = (ASCIIDelimitedFieldsFormat) de;
      CSVRecord csvRecord = csvTable.getRecord(0);

      // The identifier only needs to be a prefix, and the record group text is searched for
      // anywhere in the first field, so "Parsing Record Group" turns grouping on.
      if(!csvRecord.getField(0).startsWith(ASCII_FORMAT_IDENTIFIER))
        throw new SerialException("The first record in the csv file should contain the string '" + ASCII_FORMAT_IDENTIFIER + "'");

      boolean recordGroupEnabled = false;
      if(csvRecord.getField(0).indexOf(RECORD_GROUP_IDENTIFIER) != -1) {
        recordGroupEnabled = true;
      }

      DataFormat headerDataFormat = asciiFormat.getHeaderFormat();
      DataFormat recordFormat = asciiFormat.getDataFormat();
      DataFormat trailerFormat = asciiFormat.getTrailerFormat();

      CSVTable headerTable = null;
      CSVTable recordTable = null;
      CSVTable trailerTable = null;
      CSVTable csvTable_i = null;

      for(int i = 1; i < csvTable.size() ; i++) {
        csvRecord = csvTable.getRecord(i);
        // A one-column row matching a marker switches the target table. A repeated marker replaces
        // the earlier table, dropping the rows collected for it. Any other non-empty one-column
        // row falls through and fails the five-column check.
        if(csvRecord.size() == 1) {
          if(csvRecord.getField(0).equals("Header Fields")) {
            headerTable = new CSVTable();
            csvTable_i = headerTable;
            continue;
          } else
          if(csvRecord.getField(0).equals("Record Fields")) {
            recordTable = new CSVTable();
            csvTable_i = recordTable;
            continue;
          } else
          if(csvRecord.getField(0).equals("Trailer Fields")) {
            trailerTable = new CSVTable();
            csvTable_i = trailerTable;
            continue;
          }
        }
        if(!csvRecord.isEmpty()) {
          if(csvRecord.size() != 5)
            throw new SerialException("Illegal record at line " + (i+1));

          // Field rows that appear before any marker are rejected.
          if(csvTable_i == null) {
            throw new SerialException("Field type header expected at line " + (i+1));
          }

          CSVRecord field_i = new CSVRecord();
          String fieldName, fieldType, fieldDesc, fieldMandatory, fieldDefValue;
          fieldName = csvRecord.getField(0);
          fieldType = csvRecord.getField(1);
          fieldDesc = csvRecord.getField(2);
          fieldMandatory = csvRecord.getField(3);
          fieldDefValue = csvRecord.getField(4);

          field_i.addField(fieldName);
          field_i.addField(fieldType);
          field_i.addField(fieldDesc);
          field_i.addField(fieldMandatory);
          field_i.addField(fieldDefValue);
          csvTable_i.addRecord(field_i);
        }
      }

      // All three markers are required, even when a block has no rows.
      if(headerTable == null)
        throw new SerialException("Header block missing");
      if(recordTable == null)
        throw new SerialException("Data block missing");
      if(trailerTable == null)
        throw new SerialException("Trailer block missing");

      // Importing starts only after every row has passed the checks, so a malformed row leaves all
      // three formats unchanged.
      importDataFromTable(headerTable, headerDataFormat);
      importDataFromTable(recordTable, recordFormat);
      importDataFromTable(trailerTable, trailerFormat);

      asciiFormat.enableRecordGroup(recordGroupEnabled);
    } catch (CSVException ce) {
      throw new SerialException(ce.getMessage());
    }
  }

  /**
   * Clears the format's existing fields first, so it ends up with exactly the table's fields in
   * row order. Rows with no columns are skipped.
   */
  public void importDataFromTable(CSVTable csvTable, DataFormat dataFormat) throws CSVException
  {
    dataFormat.removeAllFields();
    for(int i = 0; i < csvTable.size(); i++) {
      CSVRecord csvRecord = csvTable.getRecord(i);
      if(csvRecord.size() != 0) {
        String fieldName, fieldType, fieldDescription, fieldDefaultValue;
        boolean fieldMandatory;
        fieldName = csvRecord.getField(0);
        fieldType = csvRecord.getField(1);
        fieldDescription = csvRecord.getField(2);
        fieldDescription = fieldDescription.trim();
        // Boolean.valueOf is true only for "true", ignoring case, so any other text makes the
        // field nullable.
        fieldMandatory = Boolean.valueOf(csvRecord.getField(3)).booleanValue();
        fieldDefaultValue = csvRecord.getField(4);

        DataField field = dataFormat.addField(fieldName, dataFormat.getDesignerType(fieldType));
        // An empty description is not set, so the field keeps whatever description it already has.
        if(!fieldDescription.equals("")) {
          field.setDescription(fieldDescription);
        }
        field.setNullable(!fieldMandatory);
        field.setDefaultValue(fieldDefaultValue);
      }
    }
  }
}
