/*
 * Writes OrderCSV records as comma-delimited lines with no header or trailer. writeData walks the
 * first section of the data object and concatenates the output of writeDataRecord for each
 * element. The first five columns are required and are reported through requiredFieldMissing when
 * null. Trade_Date is optional, and appendField is still called with null for it so the column
 * position is kept.
 */
package com.evsano.external.ordercsv;

import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.ascii.ASCIIDelimitedSimpleOutputWriter;

/** Output writer for message: OrderCSV, standard: ASCII Delimited
 */
public class OrderCSVASCIIDelimitedOutputWriter extends ASCIIDelimitedSimpleOutputWriter {

	public OrderCSVASCIIDelimitedOutputWriter(AbstractServiceElement serviceElement) {
		super(serviceElement);
		// The comma delimiter and the absence of a header and trailer match the settings in
		// OrderCSVInputParser, so written output can be parsed back with the same layout.
		super.setDelimiter(",");
		super.setContainsHeader(false);
		super.setContainsTrailer(false);
		
	}

	@Override
	public Object writeHeader(DataObject obj, TransformContext cxt) throws TransformException {
		// With no header configured, an empty string adds nothing to the output.
		return "";
	}

	@Override
	public Object writeData(DataObject obj, TransformContext cxt) throws TransformException {
		StringBuffer buffer = new StringBuffer(2000);
		// Section 0 holds the Records elements. The loop bound is read once, and an empty section
		// yields an empty buffer.
		DataObjectSection sec = obj.getSection(0);
		for (int i = 0, count = sec.getElementCount(); i < count; i++)
		{
			Object objRecord =	writeDataRecord(sec.getElement(i), cxt);
			buffer.append(objRecord);
		}
		return buffer;
	}

	public Object writeDataRecord(DataObject obj, TransformContext cxt) throws TransformException {
		OrderCSVRecordData.Records dataObj = (OrderCSVRecordData.Records)obj;
		StringBuffer buffer = new StringBuffer(500);
		// Indexes 0 to 4 follow the column order the parser fills: account, order type, symbol,
		// price, quantity. A null at any of them goes to requiredFieldMissing instead of writing a
		// column.
		if (dataObj.isNotNull(0))
				appendField(dataObj.getAccount_Number(), buffer);
		else
			requiredFieldMissing(dataObj, 0);
		if (dataObj.isNotNull(1))
				appendField(dataObj.getOrder_Type(), buffer);
		else
			requiredFieldMissing(dataObj, 1);
		if (dataObj.isNotNull(2))
				appendField(dataObj.getSymbol(), buffer);
		else
			requiredFieldMissing(dataObj, 2);
		if (dataObj.isNotNull(3))
				appendField(dataObj.getPrice(), buffer);
		else
			requiredFieldMissing(dataObj, 3);
		if (dataObj.isNotNull(4))
				appendField(dataObj.getQuantity(), buffer);
		else
			requiredFieldMissing(dataObj, 4);

		// The date is written with the same yyyyMMdd pattern the parser reads, so a written line
		// round-trips.
		if (dataObj.isNotNull(5))
			appendField(dataObj.getTrade_Date(), buffer, "yyyyMMdd");
		else
			appendField((String)null, buffer);
		// Each record ends with the line separator, so writeData can append the records back to
		// back.
		buffer.append(lineSeparator);
		return buffer;
	}

	@Override
	public Object writeTrailer(DataObject obj, TransformContext cxt) throws TransformException {
		return "";
	}
 }
