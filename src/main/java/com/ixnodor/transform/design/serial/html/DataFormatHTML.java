/*
 * Renders a data format's fields as a summary table followed by a details table, and describes the
 * same two tables as a report configuration. Rendering and configuration both use the column lists
 * built by prepareSummaryColumns and prepareDetailColumns, so a column added there appears in the
 * page and in the configuration alike. writeDataFormatTableDetails writes the summary table, which
 * is skipped when there are no fields, and then the details table. The field list comes from
 * getAllFields, which a subclass can override to narrow what is shown. Each table gets its
 * decorator from getTableDecoratorInstance before doStartTag is called on it.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.config.ReportConfiguration;
import com.ixnodor.transform.design.config.ReportTableConfiguration;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.html.renderer.CartridgeDataFormatTableDecorator;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.LinkGenerator;
import com.volante.util.html.PageContext;
import com.volante.util.html.TableColumnCreator;
import com.volante.util.html.TableDecorator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DataFormatHTML extends DesignElementHTML {
  protected LinkGenerator createLinkGenerator() {
    return new StandAloneLinkGenerator();
  }

  /**
   * The general design-element entry point writes nothing for this class, so a data format's
   * output comes only from the writeDataFormat methods below.
   */
  public void writeHTMLFragment(IDesignElement designElement, PageContext pageContext, SerializationContext cxt)
      throws SerialException, IOException {
  }

  /**
   * The summary table is listed before the details table, which is the same order
   * writeDataFormatTableDetails renders them in.
   */
  public ReportConfiguration computeReportConfiguration() {
    ReportConfiguration config = new ReportConfiguration(getReportName());
    config.addItem(prepareSummaryTableConfiguration());
    config.addItem(prepareDetailTableConfiguration());
    return config;
  }

  /**
   * "Summary Table" and "Details Table" match the names that prepareSummaryTable and
   * prepareDetailTable set on the rendered tables.
   */
  public ReportTableConfiguration prepareSummaryTableConfiguration() {
    return toTableConfiguration("Summary Table", prepareSummaryColumns());
  }

  public ReportTableConfiguration prepareDetailTableConfiguration() {
    return toTableConfiguration("Details Table", prepareDetailColumns());
  }

  /**
   * The title applies only to the summary table. When getAllFields is empty the summary is
   * skipped, but the details table is still rendered.
   */
  public void writeDataFormatTableDetails(DataFormat elm, PageContext pageCxt, String title, SerializationContext cxt)
      throws SerialException, IOException {
    writeDataFormatTable(elm, pageCxt, title, cxt);
    writeDataFormatDetails(elm, pageCxt, cxt);
  }

  public void writeDataFormatTable(DataFormat elm, PageContext pageCxt, String title, SerializationContext cxt)
      throws SerialException, IOException {
    // Passes the full list from getAllFields, so the summary covers every field unless a subclass
    // overrides that method.
    writeDataFormatTable(elm, getAllFields(elm), pageCxt, title, cxt);
  }

  protected List getAllFields(DataFormat elm) {
    return elm.getAllFields();
  }

  /**
   * This overload lets a caller pass a subset of fields. An empty list writes nothing, not even
   * the centering tags, and a null list throws NullPointerException at size().
   */
  public void writeDataFormatTable(DataFormat elm, List fields, PageContext pageCxt, String title,
      SerializationContext cxt) throws SerialException, IOException {
    if (fields.size() == 0)
      return;
    // The centering tags are written only when isHTML is true for this page context.
    if (isHTML(pageCxt))
      pageCxt.println("<center>");
    HTMLTable table = prepareSummaryTable(elm, pageCxt, fields);
    // A null title leaves the header property unset on the table.
    if (title != null)
      table.setProperty("basic.table.header", title);
    renderTable(table);
    if (isHTML(pageCxt))
      pageCxt.println("</center>");
  }

  /**
   * Order matters here: the name and decorator are set before doStartTag, and the columns are
   * added after it.
   */
  private HTMLTable prepareSummaryTable(DataFormat elm, PageContext pageCxt, List fields) {
    HTMLTable table = createSummaryTable(elm, pageCxt, fields);
    table.setName("Summary Table");
    table.setDecoratorInstance(getTableDecoratorInstance());
    table.doStartTag();
    List columns = prepareSummaryColumns();
    addSummaryColumns(table, columns);
    return table;
  }

  /**
   * Returns a new instance on each call, so the summary and details tables never share one
   * decorator object. Overriding this changes the decorator of both tables.
   */
  protected TableDecorator getTableDecoratorInstance() {
    return new CartridgeDataFormatTableDecorator();
  }

  /**
   * The details table always uses getAllFields(elm), even when the summary was written for a
   * caller-supplied subset.
   */
  public void writeDataFormatDetails(DataFormat elm, PageContext pageCxt, SerializationContext cxt)
      throws SerialException, IOException {
    if (isHTML(pageCxt))
      pageCxt.println("<br>");
    isPDF(pageCxt);
    HTMLTable detail = prepareDetailTable(elm, pageCxt);

    renderTable(detail);

  }

  /**
   * This table is centered through setAlign instead of being wrapped in center tags. Unlike the
   * summary, its name is set after doStartTag.
   */
  private HTMLTable prepareDetailTable(DataFormat elm, PageContext pageCxt) {
    HTMLTable detail = createDetailTable(elm, pageCxt, getAllFields(elm));
    detail.setAlign("center");
    detail.setDecoratorInstance(getTableDecoratorInstance());
    detail.doStartTag();
    detail.setName("Details Table");
    List columns = prepareDetailColumns();
    addDetailColumns(detail, columns);
    return detail;
  }

  /**
   * The class name is spliced into the summary's name column only, so overriding it changes that
   * column's decorator and no other.
   */
  public String getDecoratorClass() {
    return "com.ixnodor.transform.design.serial.html.renderer.IndentCellDecorator";
  }

  /**
   * Fills a fresh list through the getSummaryColumns hook, so a subclass can add or replace
   * columns by overriding that hook alone.
   */
  protected List prepareSummaryColumns() {
    List columns = new ArrayList();
    getSummaryColumns(columns);
    return columns;
  }

  protected void getSummaryColumns(List columns) {
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='nestedRowIndex' title='' decorator='com.volante.util.html.DetailLinkDecorator' preferredLength='10' width='35px'/>"));
    // The decorator attribute is built from getDecoratorClass() when the column is created, not
    // fixed in the tag text.
    columns.add(TableColumnCreator.createColumn(new StringBuilder("<display:column property='name' decorator='")
        .append(getDecoratorClass())
        .append("'  preferredLength='35' nowrap='true'")
        .append("/>").toString()));
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='displayType' title='Type'  preferredLength='20'/>"));
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='description'  preferredLength='100'/>"));

  }

  protected List prepareDetailColumns() {
    List columns = new ArrayList();
    getDetailColumns(columns);
    return columns;
  }

  /**
   * The order in which columns are appended here is the column order of the details table and of
   * its report configuration.
   */
  protected void getDetailColumns(List columns) {
    columns.add(TableColumnCreator.createColumn("<display:column property='name' />"));
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='parentFormat.parentSection' title='Parent Section' ignoreIfNoExist='true' decorator='com.ixnodor.transform.design.serial.html.renderer.DataFieldDecorator'/>"));
    columns.add(TableColumnCreator.createColumn("<display:column property='aliasName' title='Alias'/>"));
    columns.add(TableColumnCreator.createColumn("<display:column property='displayType' title='Type'/>"));
    columns.add(TableColumnCreator.createColumn("<display:column property='defaultValue' title='Default Value'/>"));
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='maximumLengthObject' title='Max Length' ignoreIfNoExist='true'/>"));
    columns.add(TableColumnCreator.createColumn("<display:column property='optional'/>"));
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='minOccurs' title='Min Occurs' ignoreIfNoExist='true'/>"));
    // This column and the next both read maxOccurs. Their value providers turn that one property
    // into two columns, Max Occurs and Multiplicity.
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='maxOccurs' title='Max Occurs' ignoreIfNoExist='true' valueProvider='com.ixnodor.transform.design.serial.html.renderer.MaxOccursValueProvider' />"));
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='maxOccurs' title='Multiplicity' ignoreIfNoExist='true' valueProvider='com.ixnodor.transform.design.serial.html.renderer.MultiplicityValueProvider' />"));
    columns.add(TableColumnCreator.createColumn("<display:column property='description'/>"));
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='format' title='Format' ignoreIfNoExist='true'/>"));
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='validations' title='Validations' decorator='com.ixnodor.transform.design.serial.html.renderer.LinkListDecorator'/>"));
  }
}
