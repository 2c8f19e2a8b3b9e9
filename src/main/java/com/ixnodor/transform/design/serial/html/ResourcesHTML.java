/*
 * Renders a Resources element as a summary table of all fields in its ResourcesDataFormat and
 * exposes the same columns as report configuration. writeHTMLFragment casts to Resources and calls
 * writeResources, which builds, configures and renders the table. prepareSummaryColumns feeds both
 * the rendered table and computeReportConfiguration, so a column change applies to both.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.config.ReportConfiguration;
import com.ixnodor.transform.design.config.ReportTableConfiguration;
import com.ixnodor.transform.design.resource.Resources;
import com.ixnodor.transform.design.resource.ResourcesDataFormat;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.PageContext;
import com.volante.util.html.TableColumnCreator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResourcesHTML extends DesignElementHTML {

    private void writeResources(Resources resources, PageContext pageCxt, SerializationContext cxt) throws SerialException, IOException {

        // The empty list made here is replaced at once by getAllFields(), so the rows are exactly
        // the format's fields.
        List resourcesList = new ArrayList();
        ResourcesDataFormat resourcesDataFormat= resources.getResources();
        resourcesList = resourcesDataFormat.getAllFields();
        // With zero fields nothing is written at all, not even an empty table. QueryManagerHTML,
        // by contrast, renders an empty table.
        if(resourcesList.size() != 0) {
            // getResources() is called again to supply the table's element. The tablename property
            // and the columns are set after doStartTag.
            HTMLTable resourcesTable=createSummaryTable(resources.getResources(),pageCxt, resourcesList);
            resourcesTable.doStartTag();
            resourcesTable.setProperty("tablename", "Resources");
            addDetailColumns(resourcesTable, prepareSummaryColumns());
            renderTable(resourcesTable);
        }
    }

    private List prepareSummaryColumns() {
        List columns = new ArrayList();

        // The name cell goes through ResourcesIndentCellDecorator. The locales cell reads the
        // nested resourceValue.localeValues path through LocalesColumnDecorator.
        columns.add(TableColumnCreator.createColumn("<display:column property='name' title='Resource Name' decorator='com.ixnodor.transform.design.serial.html.renderer.ResourcesIndentCellDecorator'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='type' title='Type'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='list' title='List' ignoreIfNoExist='true'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='resourceValue.localeValues' title='Locales' align='left' decorator='com.ixnodor.transform.design.serial.html.renderer.LocalesColumnDecorator' ignoreIfNoExist='true'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='description' title='Description'/>"));

        return columns;
    }

    @Override
    public void writeHTMLFragment(IDesignElement designElement, PageContext pageContext,SerializationContext cxt) throws SerialException, IOException {
        writeResources((Resources)designElement,pageContext, cxt);
    }
    @Override
    public ReportConfiguration computeReportConfiguration() {
        ReportConfiguration config = new ReportConfiguration(getReportName());
        config.addItem(prepareSummaryTableConfiguration());
        return config;
    }

    public ReportTableConfiguration prepareSummaryTableConfiguration() {
        return toTableConfiguration("Summary Table", prepareSummaryColumns());
    }

    @Override
    public String getReportName() {
        return "Resources";
    }
}
