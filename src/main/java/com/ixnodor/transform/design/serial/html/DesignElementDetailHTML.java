/*
 * Base class for pages that show one design element as a single details table. A subclass supplies
 * only the columns, through getDetailColumns, and optionally the table's label, through
 * getNodeName. writeHTMLFragment builds the table over a one-element list, adds the columns and
 * renders the table, turning an IOException into a SerialException. computeReportConfiguration
 * describes the same columns as a single "Details Table".
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.config.ReportConfiguration;
import com.ixnodor.transform.design.config.ReportTableConfiguration;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.PageContext;
import com.volante.util.html.TableColumn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DesignElementDetailHTML extends DesignElementHTML {
  public void writeHTMLFragment(IDesignElement designElement, PageContext pageContext, SerializationContext cxt)
      throws SerialException, IOException {
    try {
      if (isHTML(pageContext))
        pageContext.println("<br>");
      HTMLTable detail = createDetailTable(designElement, pageContext);
      List columns = new ArrayList();
      // The hook fills a new list on each call, so columns never pile up across renders.
      getDetailColumns(columns);
      // Columns are added in list order, which becomes the column order of the table.
      for (int i = 0; i < columns.size(); i++) {
        detail.addColumn((TableColumn) columns.get(i));
      }
      renderTable(detail);
    } catch (IOException e) {
      throw new SerialException("HTML error ", e);
    }
  }

  public ReportConfiguration computeReportConfiguration() {
    ReportConfiguration config = new ReportConfiguration(getReportName());
    config.addItem(prepareDetailTableConfiguration());
    return config;
  }

  public ReportTableConfiguration prepareDetailTableConfiguration() {
    return toTableConfiguration("Details Table", prepareDetailColumns());
  }

  /**
   * Builds a table with exactly one row, the element itself. The decorator, the tablename and the
   * name are set after doStartTag, and applyExportType is applied last.
   */
  private HTMLTable createDetailTable(IDesignElement designElement, PageContext pageContext) {
    HTMLTable detail = new HTMLTable();
    detail.setContextClassLoader(designElement.getClass().getClassLoader());
    detail.setPageContext(pageContext);
    detail.setList(Collections.singletonList(designElement));
    detail.setMode("detail");
    detail.setStyleClass("detailTable");
    detail.setCellspacing("0");
    detail.setCellpadding("6");
    detail.setWidth("100%");
    detail.setAlign("center");
    detail.setBorder("0");
    detail.doStartTag();
    detail.setDecorator("com.volante.util.html.SimpleDetailTableDecorator");
    // The table's label comes from getNodeName, which is "Name" unless a subclass overrides it.
    detail.setProperty("tablename", getNodeName());
    detail.setName("Details Table");
    applyExportType(detail, pageContext);
    return detail;
  }

  protected String getNodeName() {
    return "Name";
  }

  protected List prepareDetailColumns() {
    List columns = new ArrayList();
    getDetailColumns(columns);
    return columns;
  }

  /**
   * Implementations append their columns to the list they are given, in display order.
   */
  protected abstract void getDetailColumns(List columns);
}
