/*
 * Renders the facets of an XML field as a nested HTML sub-table inside the detail report's
 * "Facets" column.
 */
package com.ixnodor.transform.design.xml.serial.html.renderer;

import com.ixnodor.transform.design.validation.Facets;
import com.volante.util.html.ColumnDecorator;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.TableColumn;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

public class FacetsColumnDecorator extends ColumnDecorator {

    public FacetsColumnDecorator() {
    }

    /**
     * Returns an empty string when the value is null or hasFacets reports none. Otherwise each
     * facet becomes a row with name, value and description cells, styled "subTable".
     */
    public String decorate(Object columnValue) {
        Facets facets = (Facets)columnValue;
        if(facets != null  && facets.hasFacets()) {
            List facetsList = facets.getFacets();
            int size = facetsList.size();
            StringWriter writer = new StringWriter();
            // The table writes into a StringWriter, so the rendered HTML can be returned as a
            // string instead of going to the page.
            HTMLTable table = ColumnDecorator.prepareCustomTable(writer, getPageContext());
            table.addColumn(new TableColumn("name"));
            table.addColumn(new TableColumn("value"));
            table.addColumn(new TableColumn("description"));
            table.setStyleClass("subTable");
            table.setList(facetsList);
            try {
                // doEndTag is what renders the rows into the writer. On an IOException the stack
                // trace is printed and whatever was already written is still returned.
                table.doEndTag();
            }catch(IOException e) {
                e.printStackTrace();
            }
            return writer.toString();
        }
        return "";

    }
}
