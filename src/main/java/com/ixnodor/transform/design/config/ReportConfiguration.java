/*
 * Holds one named report's visibility and its ordered item settings, with lookup by name, a text
 * dump, merging of edited settings and deep copying. apply and clone walk the items and delegate
 * to each item's own apply and clone, so edits merge per item and a copy gets its own item list.
 */
package com.ixnodor.transform.design.config;

import java.util.ArrayList;
import java.util.List;

public class ReportConfiguration implements ReportItemGroup, Cloneable {
	String name;

	boolean visible = true;

	public ReportConfiguration(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void addItem(ReportItemConfiguration reportItemConfiguration) {
		reportItems.add(reportItemConfiguration);
	}

	public List getItems() {
		return reportItems;
	}

	public String dump() {
		String toRet = new StringBuffer("Report:").append(name).append("\n").toString();
		for (int i = 0; i < reportItems.size(); i++) {
			ReportItemConfiguration reportItemConfiguration = (ReportItemConfiguration)reportItems.get(i);
			toRet = new StringBuffer(toRet).append(reportItemConfiguration.dump()).append("\n").toString();
		}
		return toRet;
	}

	/**
	 * Linear search by exact name; the first match wins, so with duplicate names the later ones
	 * are never found, and null comes back when none match.
	 */
	public ReportItemConfiguration getItem(String name) {
		for (int i = 0; i < reportItems.size(); i++) {
			ReportItemConfiguration reportItemConfiguration = (ReportItemConfiguration)reportItems.get(i);
			if (reportItemConfiguration.getName().equals(name)) {
				return reportItemConfiguration;
			}
		}
		return null;
	}

	public String toString() {
		return name;
	}

	/**
	 * Takes the visibility, then merges only items that also exist by name in the edited report;
	 * items found only there are not added.
	 */
	public void apply(ReportConfiguration modifiedReportConfiguration) {
		setVisible(modifiedReportConfiguration.isVisible());
		for (int i = 0; i < reportItems.size(); i++) {
			ReportItemConfiguration reportItemConfiguration = (ReportItemConfiguration)reportItems.get(i);
			ReportItemConfiguration modifiedItem = modifiedReportConfiguration.getItem(reportItemConfiguration.getName());
			if (modifiedItem != null) {
				reportItemConfiguration.apply(modifiedItem);
			}
		}
	}

	public Object clone() {
		try {
			ReportConfiguration cloned = (ReportConfiguration)super.clone();
			// Replaces the list shared by the shallow copy so the clone and this object do not
			// share the item list.
			cloned.reportItems = new ArrayList();
			for (int i=0; i < reportItems.size(); i++) {
				ReportItemConfiguration reportItemConfiguration = (ReportItemConfiguration)reportItems.get(i);
				cloned.reportItems.add(reportItemConfiguration.clone());
			}
			return cloned;
		} catch (CloneNotSupportedException e) {}
		// Reached only if super.clone throws, which the Cloneable declaration rules out.
		throw new InternalError();
	}

	List reportItems = new ArrayList();
}
