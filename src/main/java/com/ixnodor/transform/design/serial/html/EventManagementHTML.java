/*
 * Renders an element's triggers as a centered summary table, followed by a detail table labeled
 * "Event Handler", and describes both tables as a report configuration. writeHTMLFragment casts to
 * Triggers and calls writeEvents. writeEvents fetches the trigger list once, puts the element into
 * the page context under "elm" and builds both tables over that list, turning an IOException into
 * a SerialException. The same private column builders feed both the rendering and the
 * configuration methods.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.Triggers;
import com.ixnodor.transform.design.config.ReportConfiguration;
import com.ixnodor.transform.design.config.ReportTableConfiguration;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.PageContext;
import com.volante.util.html.TableColumnCreator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EventManagementHTML extends DesignElementHTML {
  public void writeEvents(Triggers elm, PageContext pageCxt, SerializationContext cxt)
      throws SerialException {
    // Fetched outside the try block, so an exception from getTriggers is not wrapped in a
    // SerialException.
    List triggers = elm.getTriggers();

    try {
      pageCxt.setAttribute(
          "elm", elm);
      pageCxt.println("<center>");
      // The summary table gets no decorator instance. Only the detail table gets one, by class
      // name.
      HTMLTable table = createSummaryTable(elm, pageCxt, triggers);
      table.doStartTag();
      addSummaryColumns(table, prepareSummaryColumns());
      renderTable(table);
      pageCxt.println("</center>");
      pageCxt.println("<br>");
      HTMLTable table1 = createDetailTable(elm, pageCxt, triggers);
      // The decorator is named before doStartTag, and the tablename label is set after it.
      table1.setDecorator("com.volante.util.html.IndexedDetailTableDecorator");
      table1.doStartTag();
      table1.setProperty("tablename", "Event Handler");
      addDetailColumns(table1, prepareDetailColumns());
      renderTable(table1);
    } catch (IOException e) {
      throw new SerialException("HTML error ", e);
    }

  }

  /**
   * Summary columns, in order: the name, the event type and the condition, which is rendered
   * through FormulaDecorator.
   */
  private List prepareSummaryColumns() {
    List columns = new ArrayList();
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='name' decorator='com.volante.util.html.DetailLinkDecorator' align='center'/>"));
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='triggerType' title='Event Type'/>"));

    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='condition' title='Condition' decorator='com.ixnodor.transform.design.serial.html.renderer.FormulaDecorator'/>"));
    return columns;
  }

  /**
   * This method is static because it uses no instance state. The summary builder is an instance
   * method.
   */
  private static List prepareDetailColumns() {
    List columns = new ArrayList();
    columns.add(TableColumnCreator
        .createColumn("<display:column property='triggerType' title='Trigger Type'/>"));
    // The details table reads conditionObject, where the summary reads condition. Both pass the
    // value through FormulaDecorator.
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='conditionObject' title='Condition' decorator='com.ixnodor.transform.design.serial.html.renderer.FormulaDecorator' nulls='true'/>"));
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='handlerClass' title='Handler Class'/>"));
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='commentObject' title='Comment'/>"));
    // The properties are rendered by their own column decorator.
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='properties' title='Properties' "
                + "decorator='com.ixnodor.transform.design.serial.html.renderer.EventsManagementPropertiesColumnDecorator'/>"));
    return columns;
  }

  public void writeHTMLFragment(IDesignElement designElement, PageContext pageContext, SerializationContext cxt)
      throws SerialException, IOException {
    writeEvents((Triggers) designElement, pageContext, cxt);
  }

  /**
   * Lists the summary table before the details table, the same order writeEvents renders them in.
   */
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
    // Used as the report name in computeReportConfiguration.
    return "Event Management";
  }
}
