/*
 * Renders the HTML report page for an XML fields format and describes that report's tables.
 * writeHTMLFragment first writes a one-row "Format Options" detail table for the format object,
 * then lets the base class write its own fragment. The same format-options column list feeds both
 * the rendered table and the report configuration, so a change to it shows up in both. Several
 * column specs name the renderer classes in this package by their full class name inside the
 * markup string, so renaming one of those classes means editing the string too.
 */
package com.ixnodor.transform.design.xml.serial.html;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.config.ReportConfiguration;
import com.ixnodor.transform.design.config.ReportTableConfiguration;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.html.FieldsFormatHTML;
import com.ixnodor.transform.design.xml.XMLFieldsFormat;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.PageContext;
import com.volante.util.html.SimpleDetailTableDecorator;
import com.volante.util.html.TableColumnCreator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class XMLFieldsFormatHTML extends FieldsFormatHTML {

    /**
     * Serves as the table's name, its header text and its configuration key.
     */
    private static final String FORMAT_OPTIONS_TABLE = "Format Options";

    /**
     * Expects an XMLFieldsFormat; any other element type fails at the cast with a
     * ClassCastException before anything is written.
     */
    public void writeHTMLFragment(IDesignElement designElement,
                                  PageContext pageContext,
                                  SerializationContext cxt)
            throws SerialException, IOException {
        writeFormatOptions((XMLFieldsFormat)designElement, pageContext, cxt);
        super.writeHTMLFragment(designElement, pageContext, cxt);
    }

    /**
     * Renders the format object as a single-row detail table. The decorator is set before
     * doStartTag, while the name and header property are set after it. The columns come from
     * prepareFormatOptionsTableColumns.
     */
    private void writeFormatOptions(XMLFieldsFormat  fieldsFormat,
                                   PageContext pageCxt,
                                   SerializationContext cxt)
            throws SerialException, IOException {
        // The detail table takes a list of rows, so the single format object is wrapped in a
        // one-element list.
        List fieldsFormatList = new ArrayList();
        fieldsFormatList.add(fieldsFormat);
        HTMLTable formatOptionsTable = createDetailTable(fieldsFormat, pageCxt, fieldsFormatList);
        formatOptionsTable.setDecoratorInstance(new SimpleDetailTableDecorator());
        formatOptionsTable.doStartTag();
        formatOptionsTable.setName(FORMAT_OPTIONS_TABLE);
        formatOptionsTable.setProperty("basic.table.header", FORMAT_OPTIONS_TABLE);
        addDetailColumns(formatOptionsTable, prepareFormatOptionsTableColumns());
        renderTable(formatOptionsTable);
    }

    /**
     * Builds a new list on every call, so callers never share or mutate one column list. Mode of
     * operation and entity references go through value providers, and namespaces and XML
     * declaration attributes go through decorators. The three validation columns read nested
     * DTDOptions properties.
     */
    private List prepareFormatOptionsTableColumns() {
        List columns = new ArrayList();
        columns.add(TableColumnCreator.createColumn("<display:column property='batchMode' title='Mode Of Operation' valueProvider='com.ixnodor.transform.design.xml.serial.html.renderer.ModeOfOperationValueProvider'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='rootTag' title='Root Tag'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='recordTag' title='Record Tag'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='headerTag' title='Header Tag'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='bodyTag' title='Body Tag'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='trailerTag' title='Trailer Tag'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='schemaLocation' title='Schema Location'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='noNamespaceSchemaLocation' title='No Namespace Schema Location'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='namespaces' title='Preferred Namespace Prefixes' decorator='com.ixnodor.transform.design.xml.serial.html.renderer.NameSpacesInfoDecorator'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='docTypeDeclaration' title='Doc Type Declaration'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='XMLAttributes' title='XML Declaration Attributes' decorator='com.ixnodor.transform.design.xml.serial.html.renderer.XMLDeclarationAttributesDecorator'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='DTDOptions.validate' title='Validate'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='DTDOptions.validateWithSchema' title='Validate With Schema'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='DTDOptions.namespaceAware' title='Namespace aware'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='entityReferences' title='Entity References' valueProvider='com.ixnodor.transform.design.xml.serial.html.renderer.EntityReferencesValueProvider'/>"));
        return columns;
    }

    /**
     * Adds the base summary table, then the base detail table, then the format-options table, in
     * that order.
     */
    public ReportConfiguration computeReportConfiguration() {
        ReportConfiguration config = new ReportConfiguration(getReportName());
        config.addItem(super.prepareSummaryTableConfiguration());
        config.addItem(super.prepareDetailTableConfiguration());
        config.addItem(prepareFormatOptionsTableConfiguration());
        return config;
    }

    /**
     * Uses the same column list as the rendered table, so the configuration and the page always
     * list the same columns.
     */
    public ReportTableConfiguration prepareFormatOptionsTableConfiguration() {
        return toTableConfiguration(FORMAT_OPTIONS_TABLE, prepareFormatOptionsTableColumns());
    }


    /**
     * Adds nothing here. The summary columns are exactly the base class's columns.
     */
    protected void getSummaryColumns(List columns) {
        super.getSummaryColumns(columns);
    }

    /**
     * Appends the XML-specific columns after the base detail columns. Unlike the format-options
     * columns, each one is marked ignoreIfNoExist. Facets are rendered as a nested table by
     * FacetsColumnDecorator.
     */
    protected void getDetailColumns(List columns) {
        super.getDetailColumns(columns);
        columns.add(TableColumnCreator.createColumn("<display:column property='attribute' title='XML Attribute' ignoreIfNoExist='true' />"));
        columns.add(TableColumnCreator.createColumn("<display:column property='XMLName' title='XML Name' ignoreIfNoExist='true'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='XMLType' title='XML Type' ignoreIfNoExist='true' />"));
        columns.add(TableColumnCreator.createColumn("<display:column property='XMLFieldType' title='Node Type' ignoreIfNoExist='true' />"));
        columns.add(TableColumnCreator.createColumn("<display:column property='enabled' title='Enabled' ignoreIfNoExist='true' />"));
        columns.add(TableColumnCreator.createColumn("<display:column property='namespace' title='Namespace' ignoreIfNoExist='true' />"));
        columns.add(TableColumnCreator.createColumn("<display:column property='compositor' title='Compositor' ignoreIfNoExist='true' />"));
        columns.add(TableColumnCreator.createColumn("<display:column property='nillable' title='Nillable' ignoreIfNoExist='true' />"));
        columns.add(TableColumnCreator.createColumn("<display:column property='fixedValue' title='Fixed Value' ignoreIfNoExist='true' />"));
        columns.add(TableColumnCreator.createColumn("<display:column property='facets' title='Facets' decorator='com.ixnodor.transform.design.xml.serial.html.renderer.FacetsColumnDecorator' ignoreIfNoExist='true'/>"));
    }


    public String getReportName() {
        return "XML Fields";
    }

}
