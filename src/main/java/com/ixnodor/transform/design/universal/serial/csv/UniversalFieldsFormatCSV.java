/*
 * Converts a UniversalFieldsFormat's header, record and trailer field lists to and from a plain
 * CSV layout. writeNode emits a "Parsing" title row, then a marker row for each block followed by
 * one five-cell row per field (name, type, description, required, default). read checks the title,
 * sorts later rows into three tables by their marker rows, and only once all three blocks are
 * found hands each table to importDataFromTable, which replaces that format's fields.
 */
package com.ixnodor.transform.design.universal.serial.csv;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.csv.CSVException;
import com.ixnodor.transform.design.serial.csv.CSVRecord;
import com.ixnodor.transform.design.serial.csv.CSVTable;
import com.ixnodor.transform.design.serial.csv.CSVTokenizer;
import com.ixnodor.transform.design.serial.csv.DesignElementCSV;
import com.ixnodor.transform.design.universal.UniversalFieldsFormat;

public class UniversalFieldsFormatCSV extends DesignElementCSV {
	
	/**
	 * Written as the first row; read accepts any first cell that starts with this text.
	 */
	public static final String ASCII_FORMAT_IDENTIFIER = "Parsing";
	public static final String RECORD_GROUP_IDENTIFIER = "Record Group";

	/**
	 * The marker strings written here must match the ones read compares against exactly, since
	 * read finds each block by its marker row, not by its position.
	 */
	public StringBuffer writeNode(IDesignElement elm,SerializationContext cxt) {
		UniversalFieldsFormat root = (UniversalFieldsFormat)elm;
		StringBuffer toRet = new StringBuffer();
		DataFormat headerFormat = root.getHeaderFormat();
		DataFormat dataFormat = root.getDataFormat();
		DataFormat trailerFormat = root.getTrailerFormat();
		String title = ASCII_FORMAT_IDENTIFIER;
		toRet.append(title+lineseparator);
		toRet.append("Header Fields"+lineseparator);
		writeDataFormatToBuffer(headerFormat,toRet);
		toRet.append("Record Fields"+lineseparator);
		writeDataFormatToBuffer(dataFormat,toRet);
		toRet.append("Trailer Fields"+lineseparator);
		writeDataFormatToBuffer(trailerFormat,toRet);
		return toRet;
	}
	/**
	 * A section gets no row of its own: its member fields are written in its place, recursively,
	 * so reading the output back yields a flat field list. For example, a non-nullable field id
	 * whose type prints as String, with description Key and default 0, becomes
	 * "id,String,Key,true,0".
	 */
	public void writeDataFormatToBuffer(DataFormat formatToWrite,StringBuffer toRet) {
		int count = formatToWrite.getFieldCount();
		for (int i=0;i<count;i++) {
			DataField nf = formatToWrite.getField(i);
			if (nf instanceof DataFieldSection) {
				DataFieldSection sec = (DataFieldSection)nf;
				writeDataFormatToBuffer(sec.getSectionFormat(),toRet);
			}
			else {
				String description = nf.getDescription();
				if(description == null)
					description = "";
				else
					description = CSVTokenizer.decodeToken(description.trim());
								

				// The fourth cell is required, the inverse of nullable. A null default leaves the
				// fifth cell empty after the trailing comma, so every row still has five cells.
				toRet.append(nf.getName()+","+nf.getType()+","+description+","+!nf.isNullable()+",");
				if (nf.getDefaultValue()!=null) 
					toRet.append(nf.getDefaultValue());
				//IMSTODO : Add Fixed Field Length,  Encoding, Justification,
				//IMSTODO : Decimal Point Option, Format,
				// Valid Values, Endian, IsSigned, etc..
				toRet.append(lineseparator);
			}
		}
	}
	

	
	public void read(IDesignElement designElement,CSVTable csvTable,SerializationContext cxt) throws SerialException {
		try {
			UniversalFieldsFormat root = (UniversalFieldsFormat)designElement;

			CSVRecord firstRec = csvTable.getRecord(0);
			if (!firstRec.getField(0).startsWith(ASCII_FORMAT_IDENTIFIER)) {
				throw new SerialException("The first record in the csv file should contain the string 'Parsing'");
			}
			
			boolean isRecordGroup = false;
			if(firstRec.getField(0).indexOf(RECORD_GROUP_IDENTIFIER) != -1) 
				isRecordGroup = true;
			
			DataFormat headerFormat = root.getHeaderFormat();
			DataFormat dataFormat = root.getDataFormat();
			DataFormat trailerFormat = root.getTrailerFormat();

			CSVTable headerTable = null;
			CSVTable dataTable = null;
			CSVTable trailerTable = null;
			CSVTable currentTable = null;
			
			// Record 0 is the title, so a record at index i is reported as line i+1. A repeated
			// marker starts a fresh table, and rows collected under the earlier one are not
			// imported.
			for (int i=1;i<csvTable.size();i++) {
				CSVRecord record = csvTable.getRecord(i);

				if (record.size()==1) {
					if (record.getField(0).equals("Header Fields")) {
						headerTable = new CSVTable();
						currentTable = headerTable;
						continue;
					}
					else if(record.getField(0).equals("Record Fields")) {
						dataTable = new CSVTable();
						currentTable = dataTable ;
						continue;
					}
					else if(record.getField(0).equals("Trailer Fields")) {
						trailerTable = new CSVTable();
						currentTable = trailerTable ;
						continue;
					}
					
				}
				//Ignore Empty lines
				if(record.isEmpty())
					continue;
				
				// A non-empty single-cell row that is not a marker also fails here.
				if (record.size()!=5) {
					throw new SerialException("Illegal record at line "+(i+1)); // Name , Type , Description, Required, Default
				}
				else {
					if(currentTable==null) {
						throw new SerialException("Field type header expected at line "+(i+1));
					}
					CSVRecord rec = new CSVRecord();
					//IMSTODO : Add Fixed Field Length,  Encoding, Justification,
					//IMSTODO : Decimal Point Option, Format,
					// Valid Values, Endian, IsSigned, etc..
					String name = record.getField(0);
					String type = record.getField(1);
					String description = record.getField(2);
					String requiredStr = record.getField(3);
					String defaultValue = record.getField(4);
					rec.addField(name);
					rec.addField(type);
					rec.addField(description);
					rec.addField(requiredStr);
					rec.addField(defaultValue);
					currentTable.addRecord(rec);
				}
			}
			// All three blocks must appear, though any may hold no rows. These checks run before
			// any import, so a file missing a block leaves every format unchanged.
			if (headerTable==null) {
				throw new SerialException("Header block missing");
			}
			if (dataTable==null) {
				throw new SerialException("Data block missing");
			}
			if (trailerTable==null) {
				throw new SerialException("Trailer block missing");
			}
			importDataFromTable(headerTable,headerFormat);
			importDataFromTable(dataTable,dataFormat);
			importDataFromTable(trailerTable,trailerFormat);
		} catch (CSVException ce) {
			throw new SerialException(ce.getMessage());
		}
	}
	
	/**
	 * Clears the format first, so the table replaces its fields rather than adding to them.
	 * Boolean.valueOf makes "true" in any letter case mark the field non-nullable; any other text
	 * makes it nullable.
	 */
	public static void importDataFromTable(CSVTable table,DataFormat dataFormat) throws CSVException {
		dataFormat.removeAllFields();
		for (int i=0;i<table.size();i++) {
			CSVRecord record = table.getRecord(i);
			if(record.size()==0){
				continue;
			}
			//IMSTODO : Add Fixed Field Length,  Encoding, Justification,
			//IMSTODO : Decimal Point Option, Format,
			// Valid Values, Endian, IsSigned, etc..
			String name = record.getField(0);
			String type = record.getField(1);
			String desc = record.getField(2).trim();
			boolean required = (Boolean.valueOf(record.getField(3)));
			String defaultValue = record.getField(4);
			DataField dtField = dataFormat.addField(name, dataFormat.getDesignerType(type));
			// A blank description leaves the field's description unset.
			if (!desc.equals("")) {
				dtField.setDescription(desc);
			}
			dtField.setNullable(!required);
			dtField.setDefaultValue(defaultValue);
		}
	}

	public boolean isImportSupported() {
		return true;
	}
}
