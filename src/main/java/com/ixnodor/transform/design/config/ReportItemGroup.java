/*
 * Lets the XML reader add and find items by name in both reports and tables.
 */
package com.ixnodor.transform.design.config;

import java.util.List;

public interface ReportItemGroup {
	public void addItem(ReportItemConfiguration reportItemConfiguration);
	public ReportItemConfiguration getItem(String name);
	public List getItems();
}
