/*
 * Renders a facets cell as a nested "subTable" HTML table with name, value and description
 * columns, written through the table library into a string writer. A cell without facets renders
 * as an empty string.
 */
package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.validation.Facets;
import com.volante.util.html.ColumnDecorator;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.TableColumn;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

public class FacetsColumnDecorator extends ColumnDecorator{
	public String decorate(Object columnValue){
		Facets facets = (Facets)columnValue;
		if(facets!=null && facets.hasFacets()){
			List facetsList = facets.getFacets();
			facetsList.size();
			StringWriter writer = new StringWriter();
			HTMLTable table = prepareCustomTable(writer,getPageContext());
			table.addColumn(new TableColumn("name"));
			table.addColumn(new TableColumn("value"));
			table.addColumn(new TableColumn("description"));
			table.setStyleClass("subTable");
			table.setList(facetsList);
			try {
				// doEndTag writes the whole table into the writer. On an I/O error the trace is
				// printed and whatever was already written is still returned.
				table.doEndTag();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return writer.toString();
		}
		return "";
	}
}
