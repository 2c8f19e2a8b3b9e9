/*
 * Renders a function's parameters, held as a data format, as a nested table with name, type and
 * description columns, one row per field. With no fields the cell is an empty string.
 */
package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.DataFormat;
import com.volante.util.html.ColumnDecorator;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.TableColumn;

import java.io.IOException;
import java.io.StringWriter;

public class FunctionDefParametersColumnDecorator extends ColumnDecorator {
	public String decorate(Object columnValue){
		DataFormat parameters = (DataFormat)columnValue;
		int paramCount = parameters.getFieldCount();
		if(paramCount >0){
			StringWriter writer = new StringWriter();
			HTMLTable table = prepareCustomTable(writer, getPageContext());
			table.setAvailableWidth(4.8);
			table.addColumn(new TableColumn("name"));
			table.addColumn(new TableColumn("type"));
			table.addColumn(new TableColumn("description"));
			table.setList(parameters.getFields());
			try {
				// doEndTag writes the table into the string writer, whose text becomes the cell.
				// An I/O error is only printed.
				table.doEndTag();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return writer.toString();
		}
		return "";
	}
}
