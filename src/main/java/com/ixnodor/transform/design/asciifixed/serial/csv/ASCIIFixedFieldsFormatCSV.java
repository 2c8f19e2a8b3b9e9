package com.ixnodor.transform.design.asciifixed.serial.csv;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.asciifixed.ASCIIFixedFieldsFormat;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.csv.CSVException;
import com.ixnodor.transform.design.serial.csv.CSVRecord;
import com.ixnodor.transform.design.serial.csv.CSVTable;
import com.ixnodor.transform.design.serial.csv.CSVTokenizer;
import com.ixnodor.transform.design.serial.csv.DesignElementCSV;

/**
 * Reads and writes the design metadata of ASCIIFixedFieldsFormat as CSV.
 *
 */
public class ASCIIFixedFieldsFormatCSV extends DesignElementCSV{
	
	/**
	 * The title record must start with this text. read only tests the prefix, so "Parsing Record
	 * Group" also passes.
	 */
	public static final String ASCII_FORMAT_IDENTIFIER = "Parsing";
	public static final String RECORD_GROUP_IDENTIFIER = "Record Group";
	
	@Override
	public boolean isImportSupported() {
		return true;
	}
	
	/**
	 * Method used to write ASCIIFixedFieldsFormat design meta data to a csv file.
	 * 
	 * @param elm - The design element object, ASCIIFixedFieldsFormat.
	 * @param context - The serialization context.
	 */
	public StringBuffer writeNode (IDesignElement elm, SerializationContext context) {
		ASCIIFixedFieldsFormat fieldsFormat = (ASCIIFixedFieldsFormat) elm;
		StringBuffer toRet = new StringBuffer();
		
		DataFormat headerFormat = fieldsFormat.getHeaderFormat();
		DataFormat dataFormat = fieldsFormat.getDataFormat();
		DataFormat trailerFormat = fieldsFormat.getTrailerFormat();
		
		// The title is "Parsing" or "Parsing Record Group". read sets the record group flag when
		// the second part appears anywhere in the first cell.
		String title = ASCII_FORMAT_IDENTIFIER;
		if(fieldsFormat.isRecordGroupEnabled()) {
			title += " "+ RECORD_GROUP_IDENTIFIER;
		}
			
		// The three section markers must be written exactly like this, each on its own line. read
		// only treats a single-field record with exactly this text as a section start.
		toRet.append(title+lineseparator);
		toRet.append("Header Fields"+lineseparator);
		writeDataFormatToBuffer(headerFormat, toRet);
		toRet.append("Record Fields"+lineseparator);
		writeDataFormatToBuffer(dataFormat, toRet);
		toRet.append("Trailer Fields"+lineseparator);
		writeDataFormatToBuffer(trailerFormat, toRet);
		
		return toRet;
	}

	/**
	 * Extract the design metadata from ASCIIFixedFieldsFormat object and writes to the buffer.
	 * 
	 * @param dataFormat - This is a part of ASCIIFixedFieldsFormat, which specifies the DataFormat
	 * of one of the following section - Header Fields, Data Fields , Trailer Fields 
	 * @param toRet - StringBUffer in which the data format is used to be written
	 */
	public void writeDataFormatToBuffer(DataFormat dataFormat, StringBuffer toRet) {
		int count = dataFormat.getFieldCount();
		
		for (int i=0; i<count; i++) {
			DataField nf = dataFormat.getField(i);
			
			// Fields of a nested section are written inline, flattened into the parent list. On
			// import they come back as plain fields of that section.
			if (nf instanceof DataFieldSection) {
				DataFieldSection sec = (DataFieldSection) nf;
				writeDataFormatToBuffer (sec.getSectionFormat(), toRet);
			} else {
				String description = nf.getDescription();
				// A null description becomes an empty third column. Otherwise the trimmed text
				// goes through decodeToken first.
				if (description == null) {
					description = "";
				} else {
					description = CSVTokenizer.decodeToken(description.trim());
				}
				// Each row has five columns: name, type, description, required, default. Required
				// is the negation of nullable, and read rejects rows without exactly five columns.
				toRet.append (nf.getName() + ","+ nf.getType() +","+description+","+!nf.isNullable()+",");
				
				// A null default writes nothing, but the trailing comma above still keeps five
				// columns.
				if(nf.getDefaultValue()!=null){
				toRet.append(nf.getDefaultValue());
				}
				
				toRet.append(lineseparator);
			}
		}
	}
	
	/**
	 * Method to read design meta data of ASCIIFixedFieldsFormat from CSVTable object and store it
	 * in ASCIIFixedFieldsFormat object.
	 * 
	 * @param designElement - The design element object, ASCIIFixedFieldsFormat.
	 * @param tbl -  The CSVTable object which contains the data read from the csv file
	 * @param cxt  - The serialization context.
	 */
	public void read(IDesignElement designElement, CSVTable tbl, SerializationContext cxt) throws SerialException {
		try {					
			ASCIIFixedFieldsFormat fieldsFormat = (ASCIIFixedFieldsFormat) designElement;
						
			CSVRecord firstRec = tbl.getRecord(0);
			if (!firstRec.getField(0).startsWith(ASCII_FORMAT_IDENTIFIER))
				throw new SerialException("The first record in the csv file should contain " +
						"the string '"+ASCII_FORMAT_IDENTIFIER+"'");
			boolean recordGroup = false;
			// The group flag is only applied after all three sections import without error.
			if (firstRec.getField(0).indexOf(RECORD_GROUP_IDENTIFIER) != -1) {
				recordGroup = true;
			}
			
			DataFormat headerFormat = fieldsFormat.getHeaderFormat();
			DataFormat dataFormat = fieldsFormat.getDataFormat();
			DataFormat trailerFormat = fieldsFormat.getTrailerFormat();
			
			CSVTable headerTable = null;
			CSVTable dataTable = null;
			CSVTable trailerTable = null;
			
			CSVTable currentTable = null;
			// Starts at 1 because record 0 is the title record.
			for (int i=1; i<tbl.size(); i++) {
				CSVRecord record = tbl.getRecord(i);
				// A repeated marker creates a new table for that section, so rows under the
				// earlier marker are dropped.
				if (record.size() == 1) {
					if (record.getField(0).equals("Header Fields")) {
						headerTable = new CSVTable();
						currentTable =  headerTable;
						continue;
					} else if (record.getField(0).equals("Record Fields")) {
						dataTable = new CSVTable();
						currentTable =  dataTable;
						continue;
					} else if (record.getField(0).equals("Trailer Fields")) {
						trailerTable = new CSVTable();
						currentTable =  trailerTable;
						continue;
					}
				}
				
				if (!record.isEmpty()) {
					if (record.size() != 5){
							throw new SerialException("Illegal record at line "+(i+1));	
					}
					
					// Field rows that appear before any section marker are rejected.
					if (currentTable == null) {
						throw new SerialException("Field type header expected at line "+(i+1));						
					}
					
					// Copy the field, including its default value, into the current section table
					CSVRecord rec = new CSVRecord();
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
			
			// All three markers must appear, even when a section has no fields. The format is not
			// modified if one is missing.
			if (headerTable == null) {
				throw new SerialException ("Header block missing");
			}
			if (dataTable == null) {
				throw new SerialException ("Data block missing");
			}
			if (trailerTable == null) {
				throw new SerialException ("Trailer block missing");
			}
			
			importDataFromTable (headerTable, headerFormat);
			importDataFromTable (dataTable, dataFormat);
			importDataFromTable (trailerTable, trailerFormat);
			
			fieldsFormat.enableRecordGroup(recordGroup);
			
		} catch (CSVException ce) {
			// Only the message is carried over; the CSVException itself is not attached.
			throw new SerialException(ce.getMessage());
		}
	}
	
	/**
	 * Sets design metadata for each data field of the DataFormat Object from the CSVTable object
	 * 
	 * @param tbl -  The CSVTable object which contains the data read from the csv file
	 * @param dataFormat - This is a part of ASCIIFixedFieldsFormat, which specifies the DataFormat
	 * of one of the following section - Header Fields, Data Fields , Trailer Fields 
	 */
	public void importDataFromTable (CSVTable tbl, DataFormat dataFormat) throws CSVException {
		
		// Existing fields are replaced, so an empty table leaves this section with no fields.
		dataFormat.removeAllFields();
		
		for (int i=0; i<tbl.size(); i++) {
			
			CSVRecord record = tbl.getRecord(i);
			if (record.size () == 0) continue;
			String name = record.getField(0);
			String type = record.getField(1);
			String desc = record.getField(2).trim();
			// Only "true", in any case, gives true. Any other text marks the field nullable.
			boolean required =  Boolean.valueOf(record.getField(3));
			// Retrieving the default value for the field
			String defaultValue =   record.getField(4);
			
			DataField dtField = dataFormat.addField (name, dataFormat.getDesignerType(type));
			// An empty description leaves the field's description unset.
			if (!desc.equals("")) {
				dtField.setDescription (desc);
			}
			dtField.setNullable(!required);
			dtField.setDefaultValue(defaultValue);
		}
	}
}
