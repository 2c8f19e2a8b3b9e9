/*
 * Routes each format section to the header, data or trailer generator, and each generator then
 * delegates to writePOJOData and flushes the stream. writePOJOData always throws
 * IllegalArgumentException, so writing any section whose format matches one of the three fails at
 * that point. generateDefaultObject passes straight through to the superclass.
 */
package com.ixnodor.transform.design.datagen.pojo;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.datagen.DataGenException;
import com.ixnodor.transform.design.datagen.FieldsFormatDataGen;

import java.io.PrintStream;
import java.util.Map;

public class POJOFieldsFormatDataGen extends FieldsFormatDataGen {

	@Override
	public void writeData(DataFormat dataFormat, Map data, PrintStream ps) throws DataGenException{
		// Matching uses identity (==) against the formats held in fieldsFormat. A format that
		// equals none of them writes nothing, and one object serving two sections is written once
		// for each.
		if (dataFormat==fieldsFormat.getHeaderFormat()) 
			generateHeaderContent(dataFormat,data,ps);					
		if (dataFormat==fieldsFormat.getDataFormat()) 
			generateDataContent(dataFormat,data,ps);
		if (dataFormat==fieldsFormat.getTrailerFormat()) 
			generateTrailerContent(dataFormat,data,ps);
	}

	public void generateHeaderContent(DataFormat dataFormat, Map data, PrintStream ps) throws DataGenException {
		writePOJOData(dataFormat,data,ps);
		ps.flush();
	}

	public void generateDataContent(DataFormat dataFormat, Map data, PrintStream ps) throws DataGenException {
		writePOJOData(dataFormat,data,ps);
		ps.flush();
	}

	public void generateTrailerContent(DataFormat dataFormat, Map data, PrintStream ps) throws DataGenException {
		writePOJOData(dataFormat,data,ps);
		ps.flush();
	}
	
	public void writePOJOData(DataFormat df, Map data, PrintStream ps) {
		throw new IllegalArgumentException("Data generation to POJO not supported");		
	}
	
	/**
	 * Adds no behavior of its own and returns whatever the superclass builds for the field.
	 */
	public Object generateDefaultObject(DataField fld) throws DataGenException {
		return super.generateDefaultObject(fld);
	}

}
