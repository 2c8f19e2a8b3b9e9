/*
 * Renders a web form UI element as an HTML fragment made of two tables built over the same field
 * list, and describes those tables for report configuration. writeHTMLFragment casts the element
 * and hands it to writeWebForms, which stores it on the page context as "elm", then draws a
 * centered summary table followed by a "Properties" detail table. The column lists come from
 * prepareSummaryColumns and prepareDetailColumns, which computeReportConfiguration also calls, so
 * the configured tables name the same columns the rendered ones show.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.config.ReportConfiguration;
import com.ixnodor.transform.design.config.ReportTableConfiguration;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.html.renderer.DataFormatTableDecorator;
import com.ixnodor.transform.design.webforms.WebFormUIDesignElement;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.LinkGenerator;
import com.volante.util.html.PageContext;
import com.volante.util.html.TableColumnCreator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WebFormUIFormatHTML extends DesignElementHTML
{
    /**
     * Logger obtained under the category name "org.apache.commons.beanutils"; being protected and
     * static, one instance is shared by this class and its subclasses.
     */
    protected static Log beanUtilLog = LogFactory.getLog("org.apache.commons.beanutils");
    
    /**
     * Gives each caller a new StandAloneLinkGenerator rather than a shared one.
     */
    protected LinkGenerator createLinkGenerator()
    {
        return new StandAloneLinkGenerator();
    }

    private void writeWebForms(WebFormUIDesignElement elm,  PageContext pageCxt, SerializationContext cxt)
            throws SerialException
    {
        try
        {
        	// The field list is read once and both the summary and the detail table are created
        	// from that same list.
        	List  webFormFieldsList = elm.getUIDataFormat().getAllFields();
        	          
            // Set before either table is created, so the element is already on the page context
            // when createSummaryTable and the rendering calls run.
            pageCxt.setAttribute("elm", elm);
            pageCxt.println("<center>");
            HTMLTable table = createSummaryTable(elm, pageCxt, webFormFieldsList);
            // Each table follows the same sequence: set its decorator, call doStartTag, add
            // columns, then renderTable; the summary table takes a decorator instance while the
            // detail table names its decorator class as a string.
            table.setDecoratorInstance(new DataFormatTableDecorator());
            table.doStartTag();
            addSummaryColumns(table, prepareSummaryColumns());
            renderTable(table);
            pageCxt.println("</center>");

            pageCxt.println("<br>");
            HTMLTable table1 = createDetailTable(elm, pageCxt, webFormFieldsList);
            table1.setDecorator("com.volante.util.html.IndexedDetailTableDecorator");
            table1.doStartTag();
            // The "tablename" property is set only after the tag has started, and marks this
            // second table as "Properties".
            table1.setProperty("tablename", "Properties");
            addDetailColumns(table1, prepareDetailColumns());
            renderTable(table1);
        }
        catch (IOException e)
        {
            // Any IOException from writing or rendering either table surfaces as a SerialException
            // carrying it as the cause, so callers deal with one exception type.
            throw new SerialException("HTML error ", e);
        }
    }

    public void writeHTMLFragment(IDesignElement elm, PageContext pw,
            SerializationContext cxt) throws SerialException
    {
        // The element must be a WebFormUIDesignElement; any other IDesignElement fails this cast
        // with a ClassCastException before any output is written.
        writeWebForms((WebFormUIDesignElement) elm, pw, cxt);
    }

    private List prepareSummaryColumns()
    {
    	// Builds a fresh list on each call; the first column shows rowIndex as a centered 35px
    	// detail link with an empty title, the second indents the name, the third shows the type.
    	List columns = new ArrayList();
           columns.add(TableColumnCreator.createColumn("<display:column property='rowIndex' title='' decorator='com.volante.util.html.DetailLinkDecorator' align='center' width='35px'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='name' decorator='com.ixnodor.transform.design.serial.html.renderer.IndentCellDecorator'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='type' title='Type'/>"));
        return columns;
    }

    private List prepareDetailColumns()
    {
    	// Fresh list of thirty-one columns, each marked ignoreIfNoExist; dotted names such as
    	// fieldRendererProperties.width address a property of the fieldRendererProperties value.
    	List columns = new ArrayList();
    	columns.add(TableColumnCreator.createColumn("<display:column property='label' title='Label' ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='defaultValue' title='Default Value' ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='visible' title='Visible' ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='enabled' title='Enabled' ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='labelStyle' title='Label Style' ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='rendererStyle' title='Renderer Style' ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='specifiedLabelPosition' title='Label Position' ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='columnSpan' title='Column Span' ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='rowSpan' title='Row Span' ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='startInNewRow' title='Start In New Row' ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='renderer' title='Renderer' ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='fieldRendererProperties.width' title='Renderer Width' ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='fieldRendererProperties.readOnly' title='Read Only' ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='fieldRendererProperties.transform' title='Transform' ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='fieldRendererProperties.password' title='Password' ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='fieldRendererProperties.customLookUpName' title='Custom LookUp Name' ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='fieldRendererProperties.rows' title='Rows' ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='fieldRendererProperties.choiceRenderer' title='Choice Type' ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='fieldRendererProperties.height' title='Height' ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='fieldRendererProperties.radioLayout' title='Radio Button Alignment' ignoreIfNoExist='true'/>"));
    	// The only detail column with its own decorator, ChoiceValuesColumnDecorator, applied to
    	// the comboValues property.
    	columns.add(TableColumnCreator.createColumn("<display:column property='fieldRendererProperties.comboValues' title='Choice Values' ignoreIfNoExist='true' decorator='com.ixnodor.transform.design.serial.html.renderer.ChoiceValuesColumnDecorator'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='showSectionHeader' title='Show Section Header' ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='sectionHeaderLabel' title='Section Header' ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='backgroundStyle' title='Background Style'  ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='specifiedIndentSubFields' title='Indent Subfields'  ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='customSectionLayout' title='Custom Section Layout'  ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='noOfSectionColumns' title='Number Of Columns'  ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='customLayoutStyle' title='Custom Layout'  ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='specifiedPageTitle' title='Page Title'  ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='pageName' title='Page Name'  ignoreIfNoExist='true'/>"));
    	columns.add(TableColumnCreator.createColumn("<display:column property='customText' title='Custom Text'  ignoreIfNoExist='true'/>"));
     	
        return columns;
    }

    public ReportConfiguration computeReportConfiguration()
    {
        // Adds the summary table before the details table, each built from the same column list
        // used when rendering the HTML.
        ReportConfiguration config = new ReportConfiguration(getReportName());
        config.addItem(prepareSummaryTableConfiguration());
        config.addItem(prepareDetailTableConfiguration());
        return config;
    }

    public ReportTableConfiguration prepareSummaryTableConfiguration()
    {
        // Converts a newly prepared summary column list, so a change to prepareSummaryColumns
        // shows up here and in the HTML alike.
        return toTableConfiguration("Summary Table", prepareSummaryColumns());
    }

    public ReportTableConfiguration prepareDetailTableConfiguration()
    {
        // Same as the summary counterpart but labelled "Details Table" over the detail columns.
        return toTableConfiguration("Details Table", prepareDetailColumns());
    }

    public String getReportName()
    {
        // Passed to the ReportConfiguration constructor by computeReportConfiguration.
        return "WebForm UI";
    }

}
