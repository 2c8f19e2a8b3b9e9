/*
 * Renders a ValidationRules element as two tables built from the same list of rules: a summary
 * table first, then an indexed detail table. The column lists come from prepareSummaryColumns and
 * prepareDetailColumns. The same lists also feed computeReportConfiguration, so the report
 * configuration describes the tables with the same columns they are rendered with. Centering and
 * the break between the two tables are emitted only for HTML output.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.config.ReportConfiguration;
import com.ixnodor.transform.design.config.ReportTableConfiguration;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.LinkGenerator;
import com.volante.util.html.PageContext;
import com.volante.util.html.TableColumnCreator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ValidationRulesHTML extends DesignElementHTML
{
  protected LinkGenerator createLinkGenerator()
  {
    return new StandAloneLinkGenerator();
  }

  public void writeHTMLFragment(IDesignElement elm, PageContext pw, SerializationContext cxt) throws SerialException
  {
    // Any other element type throws ClassCastException here, before any output is written.
    ValidationRules m = (ValidationRules) elm;
    writeValidationRules(m, pw, cxt);
  }
  
  /**
   * The summary table is listed before the details table, matching the order in which
   * writeValidationRules writes them.
   */
  public ReportConfiguration computeReportConfiguration()
  {
    ReportConfiguration config = new ReportConfiguration(getReportName());
    config.addItem(prepareSummaryTableConfiguration());
    config.addItem(prepareDetailTableConfiguration());
    return config;
  }
  
  public ReportTableConfiguration prepareSummaryTableConfiguration()
  {
    return toTableConfiguration("Summary Table", prepareSummaryColumns());
  }

  public ReportTableConfiguration prepareDetailTableConfiguration()
  {
    return toTableConfiguration("Details Table", prepareDetailColumns());
  }

  public void writeValidationRules(ValidationRules elm, PageContext pageCxt, SerializationContext cxt) throws SerialException
  {
    // Computed once from the page context; the flag only controls the wrapper markup around the
    // tables, not the tables themselves.
    boolean isHTML = isHTML(pageCxt);
    List validations = elm.getAllValidationRules();
    
    try
    {
      // Set before either table is created, so the attribute is in place for everything rendered
      // below.
      pageCxt.setAttribute("elm", elm);
      
      if (isHTML)
      {
        pageCxt.println("<center>");
      }
      HTMLTable table = createSummaryTable(elm, pageCxt, validations);
      // Each table is started before its columns are added and then rendered. The detail table
      // also gets its decorator set before starting and its tablename property after.
      table.doStartTag();
      addSummaryColumns(table, prepareSummaryColumns());
      renderTable(table);

      if (isHTML)
      {
        pageCxt.println("</center>");
      }
      if (isHTML)
      {
        pageCxt.println("<br>");
      }

      HTMLTable table1 = createDetailTable(elm, pageCxt, validations);
      table1.setDecorator("com.volante.util.html.IndexedDetailTableDecorator");
      table1.doStartTag();
      table1.setProperty("tablename", "Validation");
      addDetailColumns(table1, prepareDetailColumns());
      renderTable(table1);

    }
    catch (IOException e)
    {
      // Only IOException from writing is wrapped; the message is a fixed prefix and the cause
      // carries the detail.
      throw new SerialException("HTML error ", e);
    }
    
  }
  
  /**
   * The summary name column is decorated by DetailLinkDecorator. The action message here uses the
   * resolved formula, while the detail table shows the raw actionMessageFormula.
   */
  List prepareSummaryColumns()
  {
    List columns = new ArrayList();
    columns.add(TableColumnCreator.createColumn("<display:column property='name' decorator='com.volante.util.html.DetailLinkDecorator'/>"));
    columns.add(TableColumnCreator.createColumn("<display:column property='validationAsFormula' title='Validation' decorator='com.ixnodor.transform.design.serial.html.renderer.FormulaDecorator'/>"));
    columns.add(TableColumnCreator.createColumn("<display:column property='errorCode' title='Error Code' align='center'/>"));
    columns.add(TableColumnCreator.createColumn("<display:column property='resolvedActionMessageFormula' title='Action Message' decorator='com.ixnodor.transform.design.serial.html.renderer.FormulaDecorator'/>"));
    columns.add(TableColumnCreator.createColumn("<display:column property='appliesTo' title='Applies To' decorator='com.ixnodor.transform.design.serial.html.renderer.DataFieldDecorator'/>"));
    return columns;
  }

  /**
   * Static and public, unlike the summary list, so the detail column set can be obtained without
   * an instance. Each call builds a new list of ten columns.
   */
  public static List prepareDetailColumns()
  {
    List columns = new ArrayList();
    columns.add(TableColumnCreator.createColumn("<display:column property='name' align='center'/>"));
    columns.add(TableColumnCreator.createColumn("<display:column property='errorCode' title='Error Code' align='center'/>"));
    columns.add(TableColumnCreator.createColumn("<display:column property='validationAsFormula' title='Validation' decorator='com.ixnodor.transform.design.serial.html.renderer.FormulaDecorator'/>"));
    columns.add(TableColumnCreator.createColumn("<display:column property='appliesTo' title='Applies To' decorator='com.ixnodor.transform.design.serial.html.renderer.DataFieldDecorator'/>"));
    columns.add(TableColumnCreator.createColumn("<display:column property='actionMessageFormula' title='Action Message' decorator='com.ixnodor.transform.design.serial.html.renderer.FormulaDecorator'/>"));
    columns.add(TableColumnCreator.createColumn("<display:column property='ruleTypeString' title='Type'/>"));
    columns.add(TableColumnCreator.createColumn("<display:column property='enabled' align='center'/>"));
    columns.add(TableColumnCreator.createColumn("<display:column property='severity' align='center'/>"));
    columns.add(TableColumnCreator.createColumn("<display:column property='cascade' title='Cascade Errors' align='center'/>"));
    columns.add(TableColumnCreator.createColumn("<display:column property='commentString' title='Comment'/>"));
    return columns;
  }

}
