/*
 * Keeps a source list of row objects and derives the rows the table shows. dataChanged filters the
 * source through the current RowFilter. When a group-by column is set, it then buckets the
 * filtered rows by that column's value and flattens each bucket into a GroupEntry header, followed
 * by its members if that group is expanded. Expansion state lives in treeState, keyed by group
 * value, and defaults to collapsed. Every setter rebuilds the view and fires a table-data-changed
 * event. sort reorders only the current view, so the next rebuild restores source order.
 */
package com.ixnodor.transform.swing.table;

import com.ixnodor.transform.util.SequencedHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public abstract class AbstractDisplayListModel extends AbstractTableModel {

    /**
     * Source rows as handed to setDisplayList; held by reference and only read here.
     */
    List displayList = new ArrayList();
    /**
     * Rows currently shown; every row index this model takes or the table passes in refers to this
     * list, which each rebuild replaces with a new list.
     */
    List displayViewList = new ArrayList();
    /**
     * Maps each group value to its member list for the current grouping; null while groupByColumn
     * is -1.
     */
    Map groupTree;
    int groupByColumn = -1;
    /**
     * Never null, because setFilter swaps a null argument for a NoOpFilter.
     */
    RowFilter filter = new NoOpFilter();

    protected abstract int getDefaultColumn();

    public void setDisplayList(List displayList) {
        this.displayList = displayList;
        treeState.clear(); // new tree, clear expansion state
        dataChanged();
    }

    List getDisplayList() {
        return displayList;
    }

    List getDisplayViewList() {
        return displayViewList;
    }

    public void setGroupBy(int modelColumn) {
        groupByColumn = modelColumn;
        dataChanged();
    }

    public int getGroupBy() {
        return groupByColumn;
    }

    public void setFilter(RowFilter filter) {
        if (filter == null) {
            filter = new NoOpFilter();
        }

        this.filter = filter;
        dataChanged();
    }

    public int getGroupByColumn() {
        return groupByColumn;
    }


    /**
     * The filtered list must be stored in displayViewList before group runs, because group reads
     * that field instead of taking the list as an argument. Example: source rows a, b, c with
     * column values x, y, x and group x expanded give the view header x, a, c, header y, in the
     * map's iteration order.
     */
    void dataChanged() {
        //apply filter
        displayViewList = applyFilter(displayList);

        //apply grouping
        if (groupByColumn != -1) {
            groupTree = group(groupByColumn);
            displayViewList = filterTree(groupTree);
        }
        else {
            groupTree = null;
        }
        fireTableDataChanged();
    }

    //a view list based on the filter
    List applyFilter(List displayList) {
        List displayViewList = new ArrayList();
        for (int i = 0; i < displayList.size(); i++) {
            Object obj = displayList.get(i);
            if (filter.accept(obj)) {
                displayViewList.add(obj);
            }
        }
        return displayViewList;
    }


    /**
     * Group value to a Boolean collapsed flag. Only setDisplayList clears it, so state survives
     * filter and group-by changes, and equal values under different group-by columns share one
     * entry.
     */
    Map treeState = new HashMap();
    boolean isCollapsed(int row) {
        return isCollapsed(getObjectAt(row));
    }
    /**
     * Member rows are never collapsed; a header with no recorded state counts as collapsed, so
     * groups start closed.
     */
    private boolean isCollapsed(Object elm) {
        if (elm instanceof GroupEntry) {
            GroupEntry entry = (GroupEntry) elm;
            Boolean state = (Boolean) treeState.get(entry.getModelValue());
            if (state == null) {
                return true;//default is collapse
            }
            return state.booleanValue();
        }
        return false;
    }
    
    /**
     * Records the state for every group, then rebuilds and fires once; does nothing while grouping
     * is off.
     */
    void collapseExpandAll(boolean collapse) {
        if (groupTree != null) {
            Iterator it = groupTree.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                GroupEntry groupEntry = new GroupEntry(entry.getKey());
                setCollapsed0(groupEntry, collapse);
            }
            displayViewList = filterTree(groupTree);
            fireTableDataChanged();
        }
    }

    private Map group(int modelColumn) {
        Map map = new SequencedHashMap();
        for (int i = 0; i < displayViewList.size(); i++) {
            Object obj = displayViewList.get(i);
            Object colVal = getValueAt(obj, modelColumn);
            List itemValues = (List) map.get(colVal);
            if (itemValues == null) {
                itemValues = new ArrayList();
                map.put(colVal, itemValues);
            }
            itemValues.add(obj);
        }
        return map;
    }

    public List filterTree(Map groupedMap) {
        List modelList = new ArrayList();
        Iterator it = groupedMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            List values = (List) entry.getValue();
            GroupEntry groupEntry = new GroupEntry(entry.getKey());//a dummy entry
            modelList.add(groupEntry);//add the heading entry

            // A fresh GroupEntry works for this lookup because the state is keyed by its value,
            // not by the entry object.
            if (!isCollapsed(groupEntry)) {
                modelList.addAll(values);
            }
        }
        return modelList;
    }

    /**
     * Returns false without change for a member row; a row outside the view throws
     * IndexOutOfBoundsException.
     */
    boolean setCollapsed(int row, boolean collapsed) {
        Object obj = displayViewList.get(row);
        if (obj instanceof GroupEntry) {
            GroupEntry groupEntry = (GroupEntry) obj;
            setCollapsed(groupEntry, collapsed);
            return true;
        }
        return false;
    }

    void setCollapsed(GroupEntry groupEntry, boolean collapsed) {
        setCollapsed0(groupEntry, collapsed);
        displayViewList = filterTree(groupTree);
        fireTableDataChanged();
    }

    void setCollapsed0(GroupEntry groupEntry, boolean collapsed) {
        treeState.put(groupEntry.getModelValue(), collapsed ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Toggle the expand/collapse state
     * @param row row to toggle expand/collapse state
     * @return true if the row is a group row and the expand/collapse state was changed,
     * false otherwise
     */
    public boolean toggleCollapse(int row) {
        // For a member row isCollapsed is false, so this asks to collapse it and setCollapsed
        // returns false.
        return setCollapsed(row, !isCollapsed(row));
    }

    /**
     * Sorts the current view in place by the column's values; the source list is untouched, so any
     * later rebuild from a filter, group-by or new list brings back source order.
     */
    public void sort(final int modelColumn, final boolean ascending) {
        try {
            Collections.sort(displayViewList, new Comparator() {
                public int compare(Object o1, Object o2) {
                    Object obj1 = getValueAt(o1, modelColumn);
                    Object obj2 = getValueAt(o2, modelColumn);
                    return compareObjects((Comparable) obj1, (Comparable) obj2, ascending);
                }
            });
        }
        catch (Exception e) {
            
        }
        fireTableDataChanged();
    }

    /**
     * Nulls come first when ascending: compareObjects(null, "b", true) gives -1, and with
     * ascending false it gives 1; two nulls give 0. Non-null values must be comparable to each
     * other, or compareTo throws.
     */
    int compareObjects(Comparable str1, Comparable str2, boolean ascending) {
        int toRet = 0;
        if (str1 != null || str2 != null) {
            if (str1 == null && str2 != null)
                toRet = -1;
            else if (str1 != null && str2 == null)
                toRet = 1;
            else {
                toRet = str1.compareTo(str2);
            }
        }
        return (ascending) ? toRet : -toRet;
    }


    public Object getElement(int row) {
        // Row -1, the table's no-selection value, maps to null; any other out-of-range row throws.
        if (row != -1) {
            return displayViewList.get(row);
        }
        return null;
    }

    public int getRowCount() {
        if (displayViewList != null)
            return displayViewList.size();
        else
            return 0;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (displayViewList.size() <= rowIndex) return;
        Object toDisplay = displayViewList.get(rowIndex);
        if (toDisplay instanceof GroupEntry) {
            GroupEntry groupEntry = (GroupEntry) toDisplay;
            if (columnIndex == groupByColumn) {
                //group by column.  Cannot set value
            }
        }
        setValueAt(toDisplay, aValue, columnIndex);
    }

    //allow limited sub classes to override.
    public void setValueAt(Object toDisplay, Object value, int columnIndex) {
    }

    public abstract Object getValueAt(Object element, int columnIndex);

    Object getObjectAt(int rowIndex) {
        Object toDisplay = displayViewList.get(rowIndex);
        return toDisplay;
    }

    /**
     * Header rows show the group value in the group-by column and getGroupHeaderValueAt elsewhere,
     * which defaults to null; member rows go to the subclass's getValueAt(element, column).
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object toDisplay = displayViewList.get(rowIndex);
        if (toDisplay instanceof GroupEntry) {
            GroupEntry groupEntry = (GroupEntry) toDisplay;
            if (columnIndex == groupByColumn) {
                //group by column
                return groupEntry.getModelValue();
            }
            else {
                return getGroupHeaderValueAt(groupEntry, columnIndex);                
            }
        }
        return getValueAt(toDisplay, columnIndex);
    }

    public Object getGroupHeaderValueAt(GroupEntry toDisplay, int columnIndex) {
        return null;
    }


    /**
     * Header row marker; new instances are made on every rebuild, so equals and hashCode compare
     * the wrapped value, with null equal to null.
     */
    public static class GroupEntry {
        Object modelValue;

        public GroupEntry(Object modelValue) {
            this.modelValue = modelValue;
        }

        public Object getModelValue() {
            return modelValue;
        }

        public void setModelValue(Object modelValue) {
            this.modelValue = modelValue;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof GroupEntry)) return false;

            final GroupEntry groupEntry = (GroupEntry) o;

            if (modelValue != null ? !modelValue.equals(groupEntry.modelValue) : groupEntry.modelValue != null) return false;

            return true;
        }

        public int hashCode() {
            return (modelValue != null ? modelValue.hashCode() : 0);
        }

        public String toString() {
            if (modelValue != null) {
                return modelValue.toString();
            }
            return "";
        }
    }
}
