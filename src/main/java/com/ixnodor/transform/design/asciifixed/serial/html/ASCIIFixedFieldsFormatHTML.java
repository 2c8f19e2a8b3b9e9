/*
 * Renders the HTML report for an ASCIIFixedFieldsFormat. writeHTMLFragment first emits a one-row
 * "Format Options" table built from the format object itself, then hands off to the inherited
 * fragment writer for the field tables. The inherited summary and detail column lists are extended
 * with fixed-width properties and per-field option columns. computeReportConfiguration describes
 * the inherited summary and detail tables plus the format options table, reusing
 * prepareFormatOptionsTableColumns so the configuration and the rendered table share one column
 * definition.
 */
package com.ixnodor.transform.design.asciifixed.serial.html;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.asciifixed.ASCIIFixedFieldsFormat;
import com.ixnodor.transform.design.asciifixed.serial.html.renderer.ASCIIFixedFormatOptionsTableDecorator;
import com.ixnodor.transform.design.config.ReportConfiguration;
import com.ixnodor.transform.design.config.ReportTableConfiguration;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.html.FieldsFormatHTML;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.PageContext;
import com.volante.util.html.TableColumnCreator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ASCIIFixedFieldsFormatHTML extends FieldsFormatHTML {
	
	/**
	 * Name of the additional table that shows format options of the ASCIIFixedFieldsFormat.
	 */
	private final static String FORMAT_OPTIONS_TABLE = "Format Options";
	
	/**
	 * Keeps the inherited summary columns first and appends field width and start location, both
	 * declared with visible='false' and ignoreIfNoExist='true'.
	 */
	@Override
	protected void getSummaryColumns(List columns){
		super.getSummaryColumns(columns);
		
		columns.add(TableColumnCreator.createColumn("<display:column property='width' title='Field Width'  visible='false' ignoreIfNoExist='true' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='startLocation' visible='false' title='Start Location' ignoreIfNoExist='true' />"));
	}
	
	/**
	 * Unlike the summary, these columns are visible; the fieldOption.* entries use nested property
	 * paths into each field's option object.
	 */
	@Override
	protected void getDetailColumns(List columns){
	    super.getDetailColumns(columns);
	    
	    columns.add(TableColumnCreator.createColumn("<display:column property='width' title='Field Width' ignoreIfNoExist='true' />"));
	    columns.add(TableColumnCreator.createColumn("<display:column property='startLocation' title='Start Location' ignoreIfNoExist='true' />"));
	    columns.add(TableColumnCreator.createColumn("<display:column property='fieldOption.justification' title='Justification' ignoreIfNoExist='true' />"));
	    columns.add(TableColumnCreator.createColumn("<display:column property='fieldOption.trimOption' title='Trim Option' ignoreIfNoExist='true' />"));
	    columns.add(TableColumnCreator.createColumn("<display:column property='fieldOption.decimalPointOption' title='Decimal Point Option'  ignoreIfNoExist='true'/>"));
	    columns.add(TableColumnCreator.createColumn("<display:column property='fieldOption.format' title='Field Format' ignoreIfNoExist='true' />"));
	    columns.add(TableColumnCreator.createColumn("<display:column property='fieldOption.trueValue' title='True Value' ignoreIfNoExist='true' />"));
	    columns.add(TableColumnCreator.createColumn("<display:column property='fieldOption.falseValue' title='False Value' ignoreIfNoExist='true' />"));
	}
	
	@Override
	public void writeHTMLFragment(IDesignElement designElement, PageContext pageContext, SerializationContext cxt)
		throws SerialException, IOException {
		
		// The format options table is written before the inherited output, so it appears above the
		// field tables in the page.
		writeFormatOptions( (ASCIIFixedFieldsFormat)designElement, pageContext, cxt);
		super.writeHTMLFragment(designElement, pageContext, cxt);
	}
	
	/**
	 * This method writes an additional table which displays format options defined for the model.
	 * @param fieldsFormat
	 * @param pageCxt
	 * @param cxt
	 * @throws SerialException
	 * @throws IOException
	 */
	private void writeFormatOptions(ASCIIFixedFieldsFormat fieldsFormat, PageContext pageCxt, SerializationContext cxt)
		throws SerialException, IOException{
		// The table's row list holds only the format itself, so the options table has exactly one
		// row.
		List fieldsFormatList = new ArrayList();
		fieldsFormatList.add(fieldsFormat);
		
		HTMLTable formatOptionsTable = createDetailTable(fieldsFormat, pageCxt, fieldsFormatList);
        // The decorator is built around the same format object that forms the single row.
        formatOptionsTable.setDecoratorInstance(
        		new ASCIIFixedFormatOptionsTableDecorator(fieldsFormat));
        formatOptionsTable.doStartTag();
        // The name and the basic.table.header property both use FORMAT_OPTIONS_TABLE, the same
        // name that prepareFormatOptionsTableConfiguration gives the table.
        formatOptionsTable.setName(FORMAT_OPTIONS_TABLE);
        formatOptionsTable.setProperty("basic.table.header",FORMAT_OPTIONS_TABLE);
        // Columns come from prepareFormatOptionsTableColumns, the same source used for the report
        // configuration, so edits there change both.
        addDetailColumns(formatOptionsTable, prepareFormatOptionsTableColumns());
        
        renderTable(formatOptionsTable);
	}
	
	/**
	 * Builds a new list on each call with twelve columns: five plain properties (message type,
	 * mode and three section delimiters), then seven type-specific field option columns that are
	 * each rendered through FieldOptionDecorator.
	 */
	private List prepareFormatOptionsTableColumns(){
		List columns = new ArrayList();
		
		columns.add(TableColumnCreator.createColumn("<display:column property='messageOption' title='Message Type'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='mode' title='Message Mode'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='headerDelimiter' title='Header Delimiter'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='dataDelimiter' title='Data Delimiter'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='trailerDelimiter' title='Trailer Delimiter'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='stringFieldOption' title='String Field Options' decorator='com.ixnodor.transform.design.asciifixed.serial.html.renderer.FieldOptionDecorator'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='booleanFieldOption' title='Boolean Field Options' decorator='com.ixnodor.transform.design.asciifixed.serial.html.renderer.FieldOptionDecorator'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='dateFieldOption' title='Date Field Options' decorator='com.ixnodor.transform.design.asciifixed.serial.html.renderer.FieldOptionDecorator'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='longFieldOption' title='Long Field Options' decorator='com.ixnodor.transform.design.asciifixed.serial.html.renderer.FieldOptionDecorator'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='integerFieldOption' title='Integer Field Options' decorator='com.ixnodor.transform.design.asciifixed.serial.html.renderer.FieldOptionDecorator'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='floatFieldOption' title='Float Field Options' decorator='com.ixnodor.transform.design.asciifixed.serial.html.renderer.FieldOptionDecorator'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='doubleFieldOption' title='Double Field Options' decorator='com.ixnodor.transform.design.asciifixed.serial.html.renderer.FieldOptionDecorator'/>"));
		
		return columns;
	}
	
	/**
	 * Adds three table configurations in order: the inherited summary, the inherited detail, and
	 * the format options table defined in this class.
	 */
	public ReportConfiguration computeReportConfiguration() {

        ReportConfiguration config = new ReportConfiguration (getReportName());
        config.addItem (super.prepareSummaryTableConfiguration ());
        config.addItem (super.prepareDetailTableConfiguration ());
        config.addItem (prepareFormatOptionsTableConfiguration ());
        return config;
	}
	
	/**
	 * Pairs the FORMAT_OPTIONS_TABLE name with the same column list that writeFormatOptions
	 * renders.
	 */
	public ReportTableConfiguration prepareFormatOptionsTableConfiguration (){
        return toTableConfiguration (FORMAT_OPTIONS_TABLE, prepareFormatOptionsTableColumns() );        
	}
}
