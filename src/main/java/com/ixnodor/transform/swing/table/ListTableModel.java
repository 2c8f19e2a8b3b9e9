/*
 * Table model whose rows are the elements of a List and whose columns are ListTableColumn objects.
 * Each cell call fetches the row element by index and asks the column for its value, editability
 * or update. Edits that change the list — adding, deleting and moving rows — fire a full table
 * data change.
 */
package com.ixnodor.transform.swing.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public abstract class ListTableModel extends AbstractTableModel {

    private List elements = new ArrayList();


    private List allColumns = new ArrayList();

    /**
     * The no-argument form starts with a narrow, read-only blank first column. The list form adds
     * no columns.
     */
    protected ListTableModel(){
        addColumn(new EmptyColumn());
    }

    protected ListTableModel(List elements){
        this.elements = elements;
    }

    public void addColumn(ListTableColumn col){
        allColumns.add(col);
    }

    public void setList(List elements) {
        this.elements = elements;
        fireTableDataChanged();
    }

    public List getAllColumns(){
        return allColumns;
    }

    public List getList() {
        return elements;
    }

    int getElementIndex(Object fld){
        return elements.indexOf(fld);
    }

    public int getColumnCount() {
        return allColumns.size();
    }

    public int getRowCount() {
        return elements.size();
    }

    public ListTableColumn getListTableColumn(int columnIndex){
        return (ListTableColumn)allColumns.get(columnIndex);
    }

    public String getColumnName(int columnIndex) {
        return getListTableColumn(columnIndex).getName();
    }

    public Class getColumnClass(int columnIndex) {
        return getListTableColumn(columnIndex).getColumnClass();
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        Object  obj = elements.get(rowIndex);
        return getListTableColumn(columnIndex).isEditable(obj);
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        Object obj = elements.get(rowIndex);
        getListTableColumn(columnIndex).setValue(obj, aValue);
    }

    public Object getValueAt(int rowIndex, int columnIndex){
        Object obj = elements.get(rowIndex);
        return getListTableColumn(columnIndex).getValue(obj);
    }

    /**
     * Returns the new row's index, or -1 when createNewItem yields null. The item is always
     * appended at the end.
     */
    public int addNewItem(int index){
        Object item = createNewItem();
        if (item == null){
            return -1;
        }
        elements.add(item);
        fireTableDataChanged();
        return elements.size()-1;
    }


    public int addNewItem(Object item){
        elements.add(item);
        fireTableDataChanged();
        return elements.size() - 1;
    }

    /**
     * Returns the index of the last element. With an empty array this is the previous last index,
     * or -1 for an empty list.
     */
    public int addNewItems(Object[] items) {
        elements.addAll(Arrays.asList(items));
        fireTableDataChanged();
        return elements.size() - 1;
    }


    public boolean deleteRows(int[] rows){
        // Walks from the end so each removal leaves the lower indexes in place. For rows [1,3],
        // row 3 goes first and row 1 still names the same element. This assumes ascending indexes.
        for (int i = rows.length - 1; i >= 0; i--){
            if (canDelete(getElement(rows[i]))){
                elements.remove(rows[i]);
            }
        }
        fireTableDataChanged();
        // Reports whether any rows were given, not how many were removed.
        return rows.length > 0;
    }


    protected abstract Object createNewItem();

    public Object getElement(int row) {
        return elements.get(row);
    }

    private boolean canDelete(Object element) {
        return true;
    }

    static class EmptyColumn extends AbstractListTableColumn{

        public EmptyColumn() {
            super(" ");
            setEditable(false);
            setPreferredWidth(20);
            setMaximumWidth(20);
        }

        public Object getValue(Object fld) {
            return null;
        }

        public void setValue(Object fld, Object value) {
        }
    }

    /**
     * Returns the same array. Its indexes shift by one only when the move happened, so the caller
     * can reselect the moved rows.
     */
    int[] moveUp(int[] rows){
        if (moveRows(rows, true)){
            for (int i = 0; i < rows.length; i++){
                rows[i]--;
            }
        }
        return rows;
    }

    int[] moveDown(int[] rows){
        if (moveRows(rows, false)){
            for (int i = 0; i < rows.length; i++){
                rows[i]++;
            }
        }
        return rows;
    }

    /**
     * False when no rows are given or any row is already last.
     */
    boolean canMoveDown(int[] rows) {
        for (int i = 0; i < rows.length; i++){
            int row = rows[i];
            if (row == elements.size()-1){
                return false;
            }
        }
        return rows.length > 0;
    }

    /**
     * Any row at the edge cancels the whole move, so a selected block keeps its shape.
     */
    boolean moveRows(int[] rows, boolean up){
        int maxRow = elements.size();
        for (int i = 0; i < rows.length; i++){
            if (up && rows[i] == 0){
                return false;
            }
            if (!up && rows[i] == maxRow-1){
                return false;
            }
        }

        // Moving up goes in ascending order. For rows [2,3], 2 swaps with 1, then 3 swaps with 2,
        // so both rise by one.
        if (up){
            for (int i = 0; i < rows.length; i++){
                int with = rows[i] - 1;
                swapRules(elements, rows[i], with);
            }
        }
        else {
            // Moving down goes in descending order for the same reason: the lower row must not be
            // swapped into the next one's place first.
            for (int i = rows.length - 1; i >= 0; i--){
                int with = rows[i] + 1;
                swapRules(elements, rows[i], with);
            }
        }
        fireTableDataChanged();
        return rows.length > 0;
    }


    /**
     * Swaps the two entries in place. A newIndex outside 0..size-1 leaves the list unchanged and
     * returns false.
     */
    public boolean swapRules(List validations, int index, int newIndex) {
        if (newIndex < 0) {
            return false;
        }
        if (newIndex >= validations.size()) {
            return false;
        }
        Object obj = validations.get(newIndex);
        validations.set(newIndex, validations.get(index));
        validations.set(index, obj);
        return true;
    }


}
