/*
 * Renders a directory design element as one table of its children under the header "Files In
 * Directory", with name, size and date-modified columns. It also describes that table as the
 * report's only summary table. writeHTMLFragment casts the element and delegates to writeContent.
 * Any exception, including a ClassCastException from the cast, is wrapped in a SerialException
 * that keeps the same message.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.DirectoryDesignElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.config.ReportConfiguration;
import com.ixnodor.transform.design.config.ReportTableConfiguration;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.PageContext;
import com.volante.util.html.TableColumnCreator;

import java.util.ArrayList;
import java.util.List;

public class DirectoryDesignElementHTML extends DesignElementHTML {
  protected String getNodeName() {
    return "Directory";
  }

  public void writeHTMLFragment(IDesignElement elm, PageContext pw, SerializationContext cxt) throws SerialException {
    try {
      writeContent((DirectoryDesignElement) elm, pw, cxt);
    } catch (Exception e) {
      throw new SerialException(e.getMessage(), e);
    }
  }

  /**
   * Writes a summary table listing the children of the directory, if there are any.
   */
  private void writeContent(DirectoryDesignElement elm, PageContext pw, SerializationContext cxt) throws Exception {
    // Copies the children by index, from 0 to getChildCount() minus 1. A directory with no
    // children produces an empty list and writes nothing.
    List fileList = new ArrayList();
    int childCount = elm.getChildCount();
    for (int i = 0; i < childCount; i++) {
      elm.getChild(i);
      fileList.add(elm.getChild(i));
    }
    if (fileList.size() > 0) {
      List filesColumns = prepareSummaryColumns();
      HTMLTable filesTable = createSummaryTable(elm, pw, fileList);
      // The header property is set after doStartTag, as in the other summary tables.
      filesTable.doStartTag();
      filesTable.setProperty("basic.table.header", "Files In Directory");
      addSummaryColumns(filesTable, filesColumns);
      renderTable(filesTable);
    }
  }

  private List prepareSummaryColumns() {
    List summaryColumns = new ArrayList();
    summaryColumns
        .add(TableColumnCreator
            .createColumn("<display:column property='name' decorator='com.volante.util.html.ItemObjectLinkDecorator'/>"));
    // Both this column and the next read fileName. Their value providers turn that one property
    // into the size and the modification date that are shown.
    summaryColumns
        .add(TableColumnCreator
            .createColumn("<display:column property='fileName' title='Size' valueProvider='com.ixnodor.transform.design.serial.html.renderer.FileSizeProvider'/>"));
    summaryColumns
        .add(TableColumnCreator
            .createColumn("<display:column property='fileName' title='Date Modified' valueProvider='com.ixnodor.transform.design.serial.html.renderer.FileDateModifiedProvider'/>"));
    return summaryColumns;
  }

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
    // Used as the report name in computeReportConfiguration.
    return "Mount Directory";
  }
}
