/*
 * Renders a database table design as a centered summary table of its database format's fields,
 * followed by a details table over the same field list. It also describes both tables as a report
 * configuration. writeHTMLFragment casts the element and hands it to writeDatabaseTableDesign,
 * which puts the element into the page context under "elm", renders the two tables in order and
 * turns an IOException into a SerialException. The private column builders feed both the rendering
 * and the configuration methods, so the configuration lists the same columns the page shows.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.config.ReportConfiguration;
import com.ixnodor.transform.design.config.ReportTableConfiguration;
import com.ixnodor.transform.design.persistence.DatabaseTableDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.html.renderer.DataFormatTableDecorator;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.LinkGenerator;
import com.volante.util.html.PageContext;
import com.volante.util.html.TableColumnCreator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseTableDesignHTML extends DesignElementHTML {
  protected LinkGenerator createLinkGenerator() {
    return new StandAloneLinkGenerator();
  }

  private void writeDatabaseTableDesign(DatabaseTableDesignElement elm, PageContext pageCxt, SerializationContext cxt)
      throws SerialException {
    try {
      // Both tables are built from this one list, which is fetched once.
      List databaseFormatList = elm.getDatabaseFormat().getAllFields();
      // Summary Table
      pageCxt.setAttribute("elm", elm);
      // Unlike DataFormatHTML, the centering tags and the line break are written without checking
      // the output type.
      pageCxt.println("<center>");
      HTMLTable table = createSummaryTable(elm, pageCxt, databaseFormatList);
      // The decorator instance must be set before doStartTag, as in the other summary tables.
      table.setDecoratorInstance(new DataFormatTableDecorator());
      table.doStartTag();
      addSummaryColumns(table, prepareSummaryColumns());
      renderTable(table);
      pageCxt.println("</center>");
      pageCxt.println("<br>");
      // Detail Table
      HTMLTable table1 = createDetailTable(elm, pageCxt, databaseFormatList);
      // The detail table takes its decorator by class name instead of by instance. Its tablename
      // is set only after doStartTag has run.
      table1.setDecorator("com.volante.util.html.IndexedDetailTableDecorator");
      table1.doStartTag();
      table1.setProperty("tablename", "Properties");
      addDetailColumns(table1, prepareDetailColumns());
      renderTable(table1);
    } catch (IOException e) {
      // Only IOException is wrapped, with the original kept as the cause. Runtime exceptions from
      // the element or the tables pass through unchanged.
      throw new SerialException("HTML error ", e);
    }
  }

  public void writeHTMLFragment(IDesignElement elm, PageContext pw, SerializationContext cxt) throws SerialException {
    // Throws ClassCastException if the element is not a DatabaseTableDesignElement.
    writeDatabaseTableDesign((DatabaseTableDesignElement) elm, pw, cxt);
  }

  /**
   * Summary columns, in order: row index, name, Type, SQL Type (read from displayType) and
   * Description.
   */
  private List prepareSummaryColumns() {
    List columns = new ArrayList();
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='rowIndex' title='' decorator='com.volante.util.html.DetailLinkDecorator' align='center' width='35px'/>"));
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='name' decorator='com.ixnodor.transform.design.serial.html.renderer.IndentCellDecorator'/>"));
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='type' title='Type'/>"));
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='displayType' title='SQL Type'/>"));
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='description' title='Description'/>"));

    return columns;
  }

  /**
   * Every column here except optional carries ignoreIfNoExist.
   */
  private List prepareDetailColumns() {
    List columns = new ArrayList();
    columns.add(TableColumnCreator
        .createColumn("<display:column property='tableName' title='Table Name' ignoreIfNoExist='true'/>"));
    columns.add(TableColumnCreator
        .createColumn("<display:column property='schema' title='Schema' ignoreIfNoExist='true'/>"));
    columns.add(TableColumnCreator
        .createColumn("<display:column property='optional'/>"));
    columns.add(TableColumnCreator
        .createColumn("<display:column property='minOccurs' title='Min Occurs' ignoreIfNoExist='true'/>"));
    columns.add(TableColumnCreator
        .createColumn("<display:column property='maxOccurs' title='Max Occurs' ignoreIfNoExist='true'/>"));
    columns.add(TableColumnCreator
        .createColumn("<display:column property='primaryKey' title='Primary Key' ignoreIfNoExist='true'/>"));
    columns.add(TableColumnCreator
        .createColumn("<display:column property='autoGenerate' title='Auto Generate' ignoreIfNoExist='true'/>"));
    columns.add(TableColumnCreator
        .createColumn("<display:column property='foreignKey' title='Foreign Key' ignoreIfNoExist='true'/>"));
    columns.add(TableColumnCreator
        .createColumn("<display:column property='maximumLength' title='Length' ignoreIfNoExist='true'/>"));
    columns.add(TableColumnCreator
        .createColumn("<display:column property='decimalLength' title='Decimal Length' ignoreIfNoExist='true'/>"));
    return columns;

  }

  public ReportConfiguration computeReportConfiguration() {
    ReportConfiguration config = new ReportConfiguration(getReportName());
    config.addItem(prepareSummaryTableConfiguration());
    config.addItem(prepareDetailTableConfiguration());
    return config;
  }

  public ReportTableConfiguration prepareSummaryTableConfiguration() {
    return toTableConfiguration("Summary Table", prepareSummaryColumns());
  }

  public ReportTableConfiguration prepareDetailTableConfiguration() {
    return toTableConfiguration("Details Table", prepareDetailColumns());
  }

  @Override
  public String getReportName() {
    // Used as the report name when computeReportConfiguration builds the configuration.
    return "Database Table Design";
  }
}
