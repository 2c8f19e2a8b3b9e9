/*
 * Renders the preferred namespace list as a nested HTML table inside the report's "Preferred
 * Namespace Prefixes" column.
 */
package com.ixnodor.transform.design.xml.serial.html.renderer;

import com.volante.util.html.ColumnDecorator;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.TableColumn;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

public class NameSpacesInfoDecorator extends ColumnDecorator {

    public NameSpacesInfoDecorator() {
    }

    /**
     * Expects a List whose entries expose namespace, prefix and specifyAtRoot properties, one row
     * per entry. A null or empty list gives an empty string.
     */
    public String decorate(Object columnValue) {
        List attributesList = (List)columnValue;
        if(attributesList != null && attributesList.size() != 0) {
            StringWriter writer = new StringWriter();
            HTMLTable table = prepareCustomTable(writer, this.getPageContext());
            table.addColumn(new TableColumn("namespace"));
            table.addColumn(new TableColumn("prefix"));
            table.addColumn(new TableColumn("specifyAtRoot"));
            table.setList(attributesList);
            // doEndTag renders the rows into the StringWriter. On an IOException the stack trace
            // is printed and any partial output is still returned.
            try {
                table.doEndTag();
            }catch(IOException e) {
                e.printStackTrace();
            }
            return writer.toString();
        }
        return "";

    }
}
