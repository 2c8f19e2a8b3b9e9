/*
 * A table item that owns an ordered list of column settings and serves as their item group. Its
 * main work is apply, which reorders its columns to match an edited table while keeping columns
 * the edited table lacks at their positions, using ItemLocation to rank each column by its place
 * among visible and hidden columns. clone gives the copy its own column list.
 */
package com.ixnodor.transform.design.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReportTableConfiguration extends ReportItemConfiguration implements ReportItemGroup {
	public static final String TABLE_TYPE = "table";

	public ReportTableConfiguration(String itemName) {
		super(itemName);
	}

	public void addTableColumn(ReportTableColumnConfiguration reportTableColumnConfiguration) {
		tableColumns.add(reportTableColumnConfiguration);
	}
	public List getTableColumns() {
		return tableColumns;
	}

	public String dump() {
		String toRet = super.toString();
		for (int i = 0; i < tableColumns.size(); i++) {
			ReportTableColumnConfiguration colConfig = (ReportTableColumnConfiguration)tableColumns.get(i);
			toRet = new StringBuffer(toRet).append(colConfig.dump()).append("\n").toString();
		}
		return toRet;
	}

	public String getType() {
		return TABLE_TYPE;
	}

	/**
	 * Returns the index in the full list, hidden columns included, or -1 when no name matches.
	 */
	public int getColumnIndex(String displayTitle) {
		for (int i = 0; i < tableColumns.size(); i++) {
			ReportTableColumnConfiguration colConfig = (ReportTableColumnConfiguration)tableColumns.get(i);
			if (colConfig.getName().equals(displayTitle)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The cast means only columns can be added; any other item type throws ClassCastException.
	 */
	public void addItem(ReportItemConfiguration reportItemConfiguration) {
		addTableColumn((ReportTableColumnConfiguration)reportItemConfiguration);
	}

	public List getItems() {
		return tableColumns;
	}
	public ReportItemConfiguration getItem(String name) {
		for (int i = 0; i < tableColumns.size(); i++) {
			ReportItemConfiguration reportItemConfiguration = (ReportItemConfiguration)tableColumns.get(i);
			if (reportItemConfiguration.getName().equals(name)) {
				return reportItemConfiguration;
			}
		}
		return null;
	}

	/**
	 * Sort key for a column: how many visible columns precede it, then how many hidden columns sit
	 * between the last such visible one and it. Comparing the visible count first places hidden
	 * columns right after the visible column they trail.
	 */
	static class ItemLocation implements Comparable {
		int visibleLocation;
		int invisibleLocation;
		public ItemLocation(int visibleLocation, int invisibleLocation) {
			this.visibleLocation = visibleLocation;
			this.invisibleLocation = invisibleLocation;
		}

		public int compareTo(Object o) {
			ItemLocation other = (ItemLocation)o;
			if (visibleLocation != other.visibleLocation) {
				return visibleLocation - other.visibleLocation;
			}
			return invisibleLocation - other.invisibleLocation;
		}
	}

	/**
	 * Matches by identity. Example: columns A visible, B hidden, C hidden, D visible, then X give
	 * A (0,0), B (1,0), C (1,1), D (1,2), X (2,0). A column not in this table gets (size,1), which
	 * sorts after every column found.
	 */
	ItemLocation getItemLocation(ReportItemConfiguration column) {
		int visibleLocation = 0;
		int invisibleLocation = 0;
		for (int i = 0; i < tableColumns.size(); i++) {
			ReportTableColumnConfiguration reportTableColumnConfiguration = (ReportTableColumnConfiguration)tableColumns.get(i);
			if (reportTableColumnConfiguration == column) {
				return new ItemLocation(visibleLocation, invisibleLocation);
			} else if (reportTableColumnConfiguration.isVisible()){
				visibleLocation++;
				invisibleLocation = 0;
			} else {
				invisibleLocation++;
			}
		}
		return new ItemLocation(tableColumns.size(), 1);
	}

	/**
	 * Reorders the columns to follow the modified table. Two columns that both exist there are
	 * ordered by their positions in it. A column missing there keeps its place in this table,
	 * and the other columns fill the remaining places in that order. After
	 * sorting, each matching column takes the modified settings.
	 */
	public void apply(ReportItemConfiguration modifiedItem) {
		// Base apply runs first for the table's own settings; a non-table argument stops here and
		// leaves the columns untouched.
		super.apply(modifiedItem);
		if (!(modifiedItem instanceof ReportTableConfiguration)) {
			return;
		} 
		final ReportTableConfiguration modifiedReportTableConfiguration = (ReportTableConfiguration)modifiedItem;
		// presentSlots records the indices of matching columns so sorted columns go back only into
		// those slots; columns A, X, B with edited order B, A and no X give slots 0 and 2 and the
		// result B, X, A.
		List presentColumns = new ArrayList();
		List presentSlots = new ArrayList();
		for (int i = 0; i < tableColumns.size(); i++) {
			ReportItemConfiguration column = (ReportItemConfiguration)tableColumns.get(i);
			if (modifiedReportTableConfiguration.getItem(column.getName()) != null) {
				presentColumns.add(column);
				presentSlots.add(new Integer(i));
			}
		}
		// Ranks by position in the edited table through getItemLocation rather than by plain
		// index; getItem returns the first column with a name, so duplicate names share one rank.
		Collections.sort(presentColumns, new Comparator() {
			public int compare(Object o1, Object o2) {
				ReportItemConfiguration item1 = (ReportItemConfiguration)o1;
				ReportItemConfiguration item2 = (ReportItemConfiguration)o2;
				ReportItemConfiguration otherItem1 = modifiedReportTableConfiguration.getItem(item1.getName());
				ReportItemConfiguration otherItem2 = modifiedReportTableConfiguration.getItem(item2.getName());
				ItemLocation itemLocation1 = modifiedReportTableConfiguration.getItemLocation(otherItem1);
				ItemLocation itemLocation2 = modifiedReportTableConfiguration.getItemLocation(otherItem2);
				return itemLocation1.compareTo(itemLocation2);
			}	
		});
		for (int j = 0; j < presentColumns.size(); j++) {
			tableColumns.set(((Integer)presentSlots.get(j)).intValue(), presentColumns.get(j));
		}
		// Merges after reordering, each column matched by name in the edited table; columns it
		// lacks keep their settings.
		for (int i = 0; i < tableColumns.size(); i++) {
			ReportTableColumnConfiguration reportTableColumnConfiguration = (ReportTableColumnConfiguration)tableColumns.get(i);
			ReportItemConfiguration modifiedColumn = modifiedReportTableConfiguration.getItem(reportTableColumnConfiguration.getName()); 
			if (modifiedColumn != null) {
				reportTableColumnConfiguration.apply(modifiedColumn);
			}
 		}
	}

	/**
	 * After super.clone the column list is replaced so the copy gets its own list, filled with
	 * clones of each column.
	 */
	public Object clone() {
		ReportTableConfiguration cloned = (ReportTableConfiguration)super.clone();
		cloned.tableColumns = new ArrayList();
		for (int i=0; i < tableColumns.size(); i++) {
			ReportTableColumnConfiguration reportTableColumnConfiguration = (ReportTableColumnConfiguration)tableColumns.get(i);
			cloned.tableColumns.add(reportTableColumnConfiguration.clone());
		}
		return cloned;
	}
	/**
	 * Columns in display order; getTableColumns and getItems both return this live list.
	 */
	List tableColumns = new ArrayList();
}
