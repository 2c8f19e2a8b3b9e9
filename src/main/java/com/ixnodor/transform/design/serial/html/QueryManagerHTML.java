/*
 * Renders a query manager's finders as an indexed detail table and describes the same columns as
 * report configuration. writeHTMLFragment casts the element and passes it to writeQueries, which
 * collects the finders into a list and drives the table. prepareDetailColumns is the one column
 * source for both the rendered table and computeReportConfiguration, so editing it changes both.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.config.ReportConfiguration;
import com.ixnodor.transform.design.config.ReportTableConfiguration;
import com.ixnodor.transform.design.persistence.QueryManager;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.PageContext;
import com.volante.util.html.TableColumnCreator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class QueryManagerHTML extends DesignElementHTML {

    private void writeQueries(QueryManager elm, PageContext pageCxt, SerializationContext cxt) throws SerialException {
        try {

            // Finders are read by index from 0 to getFinderCount()-1. With no finders the list is
            // empty, but the table is still started and rendered.
            List queryList = new ArrayList();
            for(int i=0; i < elm.getFinderCount(); i++) {
                queryList.add(elm.getFinder(i));
            }
            // The manager is also stored as the page attribute elm before the table is built.
            pageCxt.setAttribute("elm", elm);
            pageCxt.println("<br>");
            HTMLTable table = createDetailTable(elm, pageCxt, queryList);
            // The indexed decorator is set before doStartTag, while the tablename property and the
            // columns are added after it.
            table.setDecorator("com.volante.util.html.IndexedDetailTableDecorator");
            table.doStartTag();
            table.setProperty("tablename", "Query");
            addDetailColumns(table, prepareDetailColumns());
            renderTable(table);
        } catch (IOException e) {
            // IOExceptions from building or rendering the table are wrapped in SerialException,
            // which is the only checked exception writeHTMLFragment declares.
            throw new SerialException("HTML error ", e);
        }
    }

    public void writeHTMLFragment(IDesignElement elm, PageContext pw,
            SerializationContext cxt) throws SerialException {
        writeQueries((QueryManager) elm, pw, cxt);
    }

    private List prepareDetailColumns() {

        List columns = new ArrayList();
        columns.add(TableColumnCreator.createColumn("<display:column property='name' title='Query Name' ignoreIfNoExist='true'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='methodSignature' title='Method Signature' ignoreIfNoExist='true'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='condition' title='Condition' ignoreIfNoExist='true'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='sQLCondition' title='SQL Condition' ignoreIfNoExist='true'/>"));

        return columns;
    }

    @Override
    public ReportConfiguration computeReportConfiguration() {
        ReportConfiguration config = new ReportConfiguration(getReportName());
        config.addItem(prepareDetailTableConfiguration());
        return config;
    }

    public ReportTableConfiguration prepareDetailTableConfiguration() {
        return toTableConfiguration("Details Table", prepareDetailColumns());
    }   
    
    @Override
    public String getReportName() {
        return "Query Manager";
    }
}
