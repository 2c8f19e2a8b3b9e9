/*
 * Renders a UniversalFieldsFormat as HTML: first a one-row Format Options table built from the
 * format's own properties, then the inherited field tables. The summary and detail columns of
 * those inherited tables are extended here with properties specific to universal-format fields.
 * One Format Options column list feeds both the rendered table and the report configuration.
 * getDecoratorClass names UniversalIndentCellDecorator as the cell decorator for the field rows.
 */
package com.ixnodor.transform.design.universal.serial.html;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.config.ReportConfiguration;
import com.ixnodor.transform.design.config.ReportTableConfiguration;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.html.FieldsFormatHTML;
import com.ixnodor.transform.design.universal.UniversalFieldsFormat;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.PageContext;
import com.volante.util.html.SimpleDetailTableDecorator;
import com.volante.util.html.TableColumnCreator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UniversalFieldsFormatHTML extends FieldsFormatHTML {
	/**
	 * Used as both the rendered table's name and its report configuration entry, so the two stay
	 * matched.
	 */
	private static final String FORMAT_OPTIONS_TABLE="Format Options";

	/**
	 * The Format Options table is written before the base class writes its field tables for the
	 * same element.
	 */
	@Override
	public void writeHTMLFragment(IDesignElement designElement,PageContext ctx,SerializationContext cxt) throws SerialException, IOException {
		writeFormatOptions((UniversalFieldsFormat) designElement, ctx,cxt);
		super.writeHTMLFragment(designElement, ctx, cxt);
	}
	
	/**
	 * The table's only row is the format itself. So every column property path is resolved against
	 * the UniversalFieldsFormat; for example, headerFormat.delimiterOption.delimiter reads the
	 * header format's delimiter.
	 */
	private void writeFormatOptions(UniversalFieldsFormat designElement, PageContext ctx, SerializationContext cxt) throws SerialException, IOException {
		List<Object> fieldsFormatList = new ArrayList<Object>();
		fieldsFormatList.add(designElement);
		HTMLTable formatOptionsTable =  createDetailTable(designElement,ctx,fieldsFormatList);
		formatOptionsTable.setDecoratorInstance(new SimpleDetailTableDecorator());
		formatOptionsTable.doStartTag();
		formatOptionsTable.setName(FORMAT_OPTIONS_TABLE);
		formatOptionsTable.setProperty("basic.table.header", "Format Options");
		addDetailColumns(formatOptionsTable, prepareFormatOptionsTableColumns());

		renderTable(formatOptionsTable);
	}

	/**
	 * Both added columns are declared with visible='false', so they are defined on the summary
	 * table without being displayed.
	 */
	@Override
	protected void getSummaryColumns(List columns) {
		super.getSummaryColumns(columns);
		columns.add(TableColumnCreator.createColumn("<display:column property='fieldTypeOption.length' title='Fixed Field Length' ignoreIfNoExist='true' visible='false'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='locationInMessage' title='Start Location' ignoreIfNoExist='true' visible='false'/>"));
	}
	
	/**
	 * Each added column reads a dotted property path from a field row. The paths are grouped by
	 * the field's type option (length, length field, delimiter, quote), its encoding option
	 * (justification, trimming, padding, number and boolean formats, endianness, sign), its
	 * repeating and tag options, and its instance delimiter, default field delimiter and
	 * choice-section settings. Every one is marked ignoreIfNoExist, since not every kind of field
	 * carries every path.
	 */
	@Override
	protected void getDetailColumns(List columns) {
		super.getDetailColumns(columns);
		columns.add(TableColumnCreator.createColumn("<display:column property='encoding' title='Encoding' ignoreIfNoExist='true' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='fieldTypeOption.type.name' title='Field Type' ignoreIfNoExist='true' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='fieldTypeOption.length' title='Fixed Field Length' ignoreIfNoExist='true' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='fieldTypeOption.lengthFieldName' title='Length Field' ignoreIfNoExist='true' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='fieldTypeOption.delimiterOption.delimiter' title='Delimiter' ignoreIfNoExist='true' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='fieldTypeOption.delimiterOption.quoteChar' title='Quote Char' ignoreIfNoExist='true' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='fieldAttributes' title='Attributes' ignoreIfNoExist='true' />"));
		
		columns.add(TableColumnCreator.createColumn("<display:column property='encodingOption.justification' title='Justification' ignoreIfNoExist='true' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='encodingOption.trimOption' title='Trim Option' ignoreIfNoExist='true' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='encodingOption.fieldTerminator' title='Field Terminator' ignoreIfNoExist='true' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='encodingOption.padding' title='Padding' ignoreIfNoExist='true' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='encodingOption.decimalPointOption' title='Decimal Point Option' ignoreIfNoExist='true' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='encodingOption.format' title='Field Format' ignoreIfNoExist='true' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='encodingOption.allowExpRepresentation' title='Exp Representation' ignoreIfNoExist='true' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='encodingOption.trueValue' title='True Value' ignoreIfNoExist='true' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='encodingOption.falseValue' title='False Value' ignoreIfNoExist='true' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='encodingOption.endian' title='Endian' ignoreIfNoExist='true' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='encodingOption.signed' title='Signed' ignoreIfNoExist='true' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='encodingOption.decimalFormat' title='Decimal Format' ignoreIfNoExist='true' />"));
		
		columns.add(TableColumnCreator.createColumn("<display:column property='repeatingOption.countFieldName' title='Count Field' ignoreIfNoExist='true' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='tagOption.tag' title='Tag' ignoreIfNoExist='true' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='tagOption.separator' title='Separator' ignoreIfNoExist='true' />"));
		
		columns.add(TableColumnCreator.createColumn("<display:column property='delimiterOption.delimiter' title='Instance Delimiter' ignoreIfNoExist='true' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='delimiterOption.ignoreTrailingFields' title='Ignore Trailing Fields' ignoreIfNoExist='true' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='delimiterOption.retainDelimiterForNonNullFields' title='Retain Trailing Delimiter' ignoreIfNoExist='true' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='defaultFieldDelimiter.delimiter' title='Default Field Delimiter' ignoreIfNoExist='true' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='defaultFieldDelimiter.quoteChar' title='Default Field Quote Character' ignoreIfNoExist='true' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='choiceSectionOption.equalLengthPadding' title='Equal Length Padding' ignoreIfNoExist='true' />"));
		
		
		
	}
	
	
	/**
	 * Returns a class name, not an instance. The named decorator picks distinct icons for filler
	 * fields and for all and choice sections.
	 */
	public String getDecoratorClass() {
		return UniversalIndentCellDecorator.class.getName();
	}
	
	/**
	 * Built fresh on each call and used both by writeFormatOptions and by
	 * prepareFormatOptionsTableConfiguration, so adding or removing a column here changes the
	 * rendered table and the configuration together. Only the Endian and Text Encoding columns are
	 * marked ignoreIfNoExist. The delimiter columns read the header, data, trailer and default
	 * record delimiter options of the format directly.
	 */
	private List prepareFormatOptionsTableColumns() {
		List columns = new ArrayList();
		columns.add(TableColumnCreator.createColumn("<display:column property='defaultEncoding' title='Default Encoding (For Numerals)'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='defaultFieldReperesentationType' title='Default Field Type'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='defaultBinaryEncodingOption' ignoreIfNoExist='true' title='Endian'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='defaultTextEncoding' ignoreIfNoExist='true' title='Text Encoding'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='headerFormat.delimiterOption.delimiter' title='Header Delimiter'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='headerFormat.delimiterOption.ignoreTrailingFields' title='Ignore Header Trailing Fields'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='dataFormat.delimiterOption.delimiter' title='Data Delimiter'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='dataFormat.delimiterOption.ignoreTrailingFields' title='Ignore Data Trailing Fields'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='trailerFormat.delimiterOption.delimiter' title='Trailer Delimiter'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='trailerFormat.delimiterOption.ignoreTrailingFields' title='Ignore Trailer Trailing Fields'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='defaultRecordDelimiterOption.delimiter' title='Record Delimiter'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='defaultRecordDelimiterOption.ignoreTrailingFields' title='Ignore Record Trailing Fields'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='defaultFieldDelimiter.delimiter' title='Field Delimiter'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='defaultFieldDelimiter.quoteChar' title='Quote Character'/>"));
		return columns;
	}
	
	/**
	 * Explicit super calls take the inherited summary and detail table configurations unchanged.
	 * This class's Format Options table is then appended after them.
	 */
	public ReportConfiguration computeReportConfiguration() {
		ReportConfiguration config = new ReportConfiguration(getReportName());
		config.addItem(super.prepareSummaryTableConfiguration());
		config.addItem(super.prepareDetailTableConfiguration());
		config.addItem(prepareFormatOptionsTableConfiguration());
		return config;
	}
	
	/**
	 * Pairs FORMAT_OPTIONS_TABLE with the same column list used when rendering, so the
	 * configuration describes the table actually written.
	 */
	public ReportTableConfiguration prepareFormatOptionsTableConfiguration() {
		return toTableConfiguration(FORMAT_OPTIONS_TABLE,prepareFormatOptionsTableColumns());
	}
	
}
