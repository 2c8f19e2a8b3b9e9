/*
 * A single table column setting of type "column"; apart from its type and dump text it adds
 * nothing to the base item, and apply defers to the base.
 */
package com.ixnodor.transform.design.config;

public class ReportTableColumnConfiguration extends ReportItemConfiguration {
	public static final String COLUMN_TYPE = "column";

	public ReportTableColumnConfiguration(String itemName) {
		super(itemName);
	}

	public String dump() {
		return new StringBuffer("Column:").append(name).toString();
	}

	public void apply(ReportItemConfiguration modifiedItem) {
		super.apply(modifiedItem);
	}

	public String getType() {
		return COLUMN_TYPE;
	}
}
