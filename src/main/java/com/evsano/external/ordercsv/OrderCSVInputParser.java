/*
 * Parses comma-delimited OrderCSV text into record data objects. parseRecordData turns one
 * CSVRecord into a Records element appended to the records section, filling six fields in column
 * order. Columns 0 to 2 are strings, column 3 is a double price, column 4 is an int quantity, and
 * column 5 is an optional yyyyMMdd trade date. Numeric and date conversion errors go to
 * onFieldValueError, and other transform errors are tagged with the current field name and
 * rethrown.
 */
package com.evsano.external.ordercsv;

import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.ascii.ASCIIDelimitedException;
import com.ixnodor.transform.runtime.ascii.ASCIIDelimitedInputParser;
import com.ixnodor.transform.runtime.ascii.CSVRecord;

/** Input parser which reads from ASCII Delimited format.
 */
public class OrderCSVInputParser extends ASCIIDelimitedInputParser {

	public OrderCSVInputParser(AbstractServiceElement serviceElement) {
		super(serviceElement);
		super.setDelimiter(",");
		// Batch and single-record modes are off, and there is no header or trailer, matching the
		// writer's layout.
		super.setBatchMode(false);
		super.setSingleRecordMode(false);
		super.setContainsHeader(false);
		super.setContainsTrailer(false);
		
	}
	public ExternalObject createExternalObject() {
		return createExternalObject(new OrderCSVHeader(), new OrderCSVRecordData(), new OrderCSVTrailer());
	}

	@Override
	public ExternalObject createExternalObject(DataObject header, DataObject data, DataObject trailer) {
		OrderCSVExternalObject exObj = new OrderCSVExternalObject(header, data, trailer);
		return exObj;
	}
	
	@Override
	protected DataObject createRecordData() throws TransformException
	{
		OrderCSVRecordData dataObjOrderCSV = new OrderCSVRecordData();
		return dataObjOrderCSV;
	}

	@Override
	protected DataObject parseRecordData(CSVRecord record, DataObjectSection recordsSection) throws TransformException {
	// The element is added to the section before any field is set, so a record that fails partway
	// through is already in the section.
	OrderCSVRecordData.Records dataObjOrderCSV$Records = new OrderCSVRecordData.Records(recordsSection);
	recordsSection.addElement(dataObjOrderCSV$Records);
	// The index starts at -1 and is incremented before each read, so it always names the column
	// being read. For example, a failure while reading Quantity leaves it at 4 for the catch
	// blocks.
	int currentFieldIndex = -1;
	String tempStr = null;
	// The check against six columns runs before the try block, so a failure here is not tagged
	// with a field name.
	ensureFieldCount("RecordData", 6, record);
	try {
				currentFieldIndex++;
				tempStr = record.getField(currentFieldIndex);
				// The setter runs only when ensureValueNotNull returns true; otherwise the field
				// stays null.
				if (super.ensureValueNotNull(tempStr,  dataObjOrderCSV$Records, 0))
					dataObjOrderCSV$Records.setAccount_Number(tempStr);

				currentFieldIndex++;
				tempStr = record.getField(currentFieldIndex);
				if (super.ensureValueNotNull(tempStr,  dataObjOrderCSV$Records, 1))
					dataObjOrderCSV$Records.setOrder_Type(tempStr);

				currentFieldIndex++;
				tempStr = record.getField(currentFieldIndex);
				if (super.ensureValueNotNull(tempStr,  dataObjOrderCSV$Records, 2))
					dataObjOrderCSV$Records.setSymbol(tempStr);

				currentFieldIndex++;
				tempStr = record.getField(currentFieldIndex);
				if (super.ensureValueNotNull(tempStr,  dataObjOrderCSV$Records, 3))
				try {
					// A non-numeric price such as "abc" throws here. The exception is caught
					// locally and reported through onFieldValueError with index 3 and the raw
					// text, so it does not reach the outer handlers.
					dataObjOrderCSV$Records.setPrice(Parsing.parseDouble(tempStr));
				} catch (TransformException e) {
					onFieldValueError(e, dataObjOrderCSV$Records, 3, tempStr);
				}

				currentFieldIndex++;
				tempStr = record.getField(currentFieldIndex);
				if (super.ensureValueNotNull(tempStr,  dataObjOrderCSV$Records, 4))
				try {
					dataObjOrderCSV$Records.setQuantity(Parsing.parseInt(tempStr));
				} catch (TransformException e) {
					onFieldValueError(e, dataObjOrderCSV$Records, 4, tempStr);
				}

				// Trade_Date is optional
				currentFieldIndex++;
				tempStr = record.getField(currentFieldIndex);
				// isNull is used instead of ensureValueNotNull, so an empty trade date is left
				// unset without raising an error.
				if (!super.isNull(tempStr)){
					try {
						
						// The pattern matches the one the writer uses to format Trade_Date.
						dataObjOrderCSV$Records.setTrade_Date(parseDate(tempStr,"yyyyMMdd"));
					} catch (TransformException e) {
						onFieldValueError(e, dataObjOrderCSV$Records, 5, tempStr);
					}
				}

		return dataObjOrderCSV$Records;
	}
	catch( ASCIIDelimitedException csvex )
	{
		// Both handlers set the field name for the current index on the same exception object and
		// rethrow it.
		csvex.setFieldName( dataObjOrderCSV$Records.getFieldName( currentFieldIndex ) );
		throw csvex;
	}
	catch (TransformException e) {
		e.setFieldName( dataObjOrderCSV$Records.getFieldName( currentFieldIndex ) );
		throw e;
	}
	}

	@Override
	protected DataObject parseHeader(CSVRecord record) throws TransformException {
		OrderCSVHeader headerObjOrderCSV = new OrderCSVHeader();
		// The header and trailer carry no fields, so each parse expects a record of zero fields
		// and returns an empty object.
		ensureFieldCount("Header", 0, record);
		return headerObjOrderCSV;
	}
	@Override
	protected DataObject parseTrailer(CSVRecord record) throws TransformException {
		OrderCSVTrailer trailerObjOrderCSV = new OrderCSVTrailer();
		ensureFieldCount("Trailer", 0, record);
		return trailerObjOrderCSV;
	}
 }
