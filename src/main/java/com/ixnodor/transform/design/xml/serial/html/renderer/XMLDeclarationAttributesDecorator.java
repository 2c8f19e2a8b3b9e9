/*
 * Renders the XML declaration attributes as a nested name/value HTML table inside the report's
 * "XML Declaration Attributes" column.
 */
package com.ixnodor.transform.design.xml.serial.html.renderer;

import com.volante.util.html.ColumnDecorator;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.TableColumn;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

public class XMLDeclarationAttributesDecorator extends ColumnDecorator {

    public XMLDeclarationAttributesDecorator(){

    }

    /**
     * Expects a List of entries with name and value properties, one row each. A null or empty list
     * gives an empty string.
     */
    public String decorate(Object columnValue) {
        List attributesList = (List)columnValue;
        if(attributesList != null && attributesList.size() != 0) {
            StringWriter writer = new StringWriter();
            HTMLTable table = ColumnDecorator.prepareCustomTable(writer, getPageContext());
            table.addColumn(new TableColumn("name"));
            table.addColumn(new TableColumn("value"));
            table.setList(attributesList);
            try {
                // doEndTag writes the rows into the StringWriter. On an IOException the stack
                // trace is printed and any partial output is still returned.
                table.doEndTag();
            }catch(IOException e) {
                e.printStackTrace();
            }
            return writer.toString();
        }
        return "";
    }

}
