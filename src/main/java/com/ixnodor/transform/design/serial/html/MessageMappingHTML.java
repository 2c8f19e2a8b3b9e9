/*
 * Describes a message mapping for the detail report. It lists the mapping's name, description and
 * type, plus its source and destination messages. The source and destination cells are drawn by a
 * link decorator.
 */
package com.ixnodor.transform.design.serial.html;

import com.volante.util.html.TableColumnCreator;

import java.util.List;

public class MessageMappingHTML extends DesignElementDetailHTML {
	protected void getDetailColumns(List columns) {
		// Columns appear in the order they are added. All of them except Name are marked
		// nulls='true'.
		columns.add(TableColumnCreator
				.createColumn("<display:column property='name' title='Name'/>"));
		columns
				.add(TableColumnCreator
						.createColumn("<display:column property='description' title='Description' nulls='true'/>"));
		columns
				.add(TableColumnCreator
						.createColumn("<display:column property='mappingTypeString' title='Mapping Type' nulls='true'/>"));
		columns
				.add(TableColumnCreator
						.createColumn("<display:column property='sourceMessage' title='Source Message' nulls='true' decorator='com.volante.util.html.ItemValueLinkDecorator'/>"));
		columns
				.add(TableColumnCreator
						.createColumn("<display:column property='destinationMessage' title='Destination Message' nulls='true' decorator='com.volante.util.html.ItemValueLinkDecorator'/>"));
	}

	/**
	 * The node label "Mapping" differs from the report name "Message Mapping" that getReportName
	 * returns.
	 */
	protected String getNodeName() {
		return "Mapping";
	}

	public String getReportName() {
		return "Message Mapping";
	}
}
