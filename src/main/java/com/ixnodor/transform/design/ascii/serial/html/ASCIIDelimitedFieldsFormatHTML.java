/*
 * Renders a delimited fields format into an HTML report fragment. writeHTMLFragment first writes a
 * one-row "Format Options" detail table for the format, then lets the inherited fields rendering
 * follow. The five column definitions come from one builder, prepareFormatOptionsTableColumns.
 * Both the rendered table and the report configuration use that builder, so they always describe
 * the same columns. computeReportConfiguration lists the inherited summary and detail tables
 * before the format options table.
 */
package com.ixnodor.transform.design.ascii.serial.html;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ascii.ASCIIDelimitedFieldsFormat;
import com.ixnodor.transform.design.config.ReportConfiguration;
import com.ixnodor.transform.design.config.ReportTableConfiguration;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.html.FieldsFormatHTML;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.PageContext;
import com.volante.util.html.SimpleDetailTableDecorator;
import com.volante.util.html.TableColumnCreator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ASCIIDelimitedFieldsFormatHTML extends FieldsFormatHTML {

   /**
    * Serves as the table name, the table header text and the configuration entry name, which ties
    * the rendered table to its configuration item.
    */
   private static final String FORMAT_OPTIONS_TABLE = "Format Options";

   public void writeHTMLFragment(IDesignElement element,
                                 PageContext context,
                                 SerializationContext serializationContext)
           throws SerialException, IOException {
      // The cast requires the element to be an ASCIIDelimitedFieldsFormat, or a ClassCastException
      // is thrown. The options table is written before the inherited content, so it comes first in
      // the fragment.
      writeFormatOptions((ASCIIDelimitedFieldsFormat) element, context, serializationContext);
      super.writeHTMLFragment(element, context, serializationContext);
   }

   private void writeFormatOptions(ASCIIDelimitedFieldsFormat format,
                                   PageContext context,
                                   SerializationContext serializationContext)
           throws SerialException, IOException {
      // The table data is a one-element list holding the format itself, so the detail table
      // renders a single row whose cells read bean properties of the format.
      List tabularData = new ArrayList();
      tabularData.add(format);

      HTMLTable table = createDetailTable(format,
                                          context,
                                          tabularData);
      // The decorator is installed and the start tag run before the name and header are set;
      // columns are added and the table rendered only after that.
      table.setDecoratorInstance(new SimpleDetailTableDecorator());
      table.doStartTag();
      table.setName(FORMAT_OPTIONS_TABLE);
      table.setProperty("basic.table.header", FORMAT_OPTIONS_TABLE);
      List columns = prepareFormatOptionsTableColumns();
      addDetailColumns(table, columns);
      renderTable(table);
   }

   private List prepareFormatOptionsTableColumns() {
      List columns = new ArrayList();
      // Each column is declared as a display:column tag string. Its property attribute must match
      // a bean property of the format, and its title becomes the column heading.
      columns.add(TableColumnCreator.createColumn("<display:column property='delimiter' title='Delimiter'/>"));
      // Shows recordGroupEnabled through MessageOptionValueProvider, so true renders as "Entire
      // input/output as a single message" instead of a raw boolean.
      columns.add(TableColumnCreator.createColumn("<display:column property='recordGroupEnabled'"
                                                  + " title='Message Type'"
                                                  + " valueProvider='com.ixnodor.transform.design.ascii.serial.html.renderer.MessageOptionValueProvider'/>"));
      // Shows batchMode through MessageModeValueProvider; for example, false renders as "Single
      // Record Mode".
      columns.add(TableColumnCreator.createColumn("<display:column property='batchMode'"
                                                  + " title='Message Mode'"
                                                  + " valueProvider='com.ixnodor.transform.design.ascii.serial.html.renderer.MessageModeValueProvider'/>"));
      columns.add(TableColumnCreator.createColumn("<display:column property='containsHeader' title='Header' />"));
      columns.add(TableColumnCreator.createColumn("<display:column property='containsTrailer' title='Trailer' />"));
      return columns;
   }


   /**
    * Items are added in this order: inherited summary table, inherited detail table, then format
    * options.
    */
   public ReportConfiguration computeReportConfiguration() {
      ReportConfiguration config = new ReportConfiguration(getReportName());
      config.addItem(super.prepareSummaryTableConfiguration());
      config.addItem(super.prepareDetailTableConfiguration());
      config.addItem(prepareFormatOptionsTableConfiguration());
      return config;
   }

   /**
    * Rebuilds the column list on every call and converts it under the same name the HTML table
    * uses.
    */
   public ReportTableConfiguration prepareFormatOptionsTableConfiguration() {
      List columns = prepareFormatOptionsTableColumns();
      return toTableConfiguration(FORMAT_OPTIONS_TABLE, columns);
   }
}
