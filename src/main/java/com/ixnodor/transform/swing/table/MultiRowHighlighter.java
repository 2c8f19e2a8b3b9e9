package com.ixnodor.transform.swing.table;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A Highlighter that allows different rows to have different highlighters applied.<br>
 * The mechanism used is based on a WeakHashMap that holds rowLists for RowTableModels
 * each rowList holds list of HighlightInfo objects comprised of Objects and Highlighters
 * which are therefore only held as long as the model's table object is alive.
 * In this way, changing the sort order of the model still matches the highlighters
 * to the (new) rows based entirely by the Object associated with the row and having 
 * no dependancy on their index in the model.
 *  
 */
public class MultiRowHighlighter implements Highlighter {
    private JTable table;

    public MultiRowHighlighter(JTable table) {
        this.table = table;
    }
    
    
    
    /**
     * @see com.ixnodor.transform.swing.table.Highlighter#highlight(java.awt.Component, javax.swing.JTable, int, int)
     */
    public void highlight(Component component, JTable table, int row, int column) {
        Highlighter highlighter = getHighlighter(row);
        if (highlighter != null) {
            highlighter.highlight(component, table, row, column);
        }
    }

    /**
     * This does nothing unless the model is a RowTableModel. The highlight is keyed by the row's
     * object, so it follows that object after re-sorting. A second highlight for an equal object
     * is never used, because the first match wins.
     */
    public void addHighlight(int row, Color clr) {
        TableModel model = table.getModel();
        if (model instanceof RowTableModel) {
            RowTableModel rowTableModel = (RowTableModel)model;
            List highlightedObjects = getHighlightList();
            Object rowObj = rowTableModel.getRowObject(row);
            highlightedObjects.add(new HighlightInfo(rowObj, new ColorHighlighter(clr)));
        }
    }
    
    List getHighlightList() {
        TableModel model = table.getModel();            
        if (model instanceof RowTableModel) {
            RowTableModel rowTableModel = (RowTableModel)model;
            List highlightedObjects = getRowListForTable(rowTableModel.getTableObject());
            return highlightedObjects;
        }
        // Tables whose model is not a RowTableModel share this immutable empty list; calling clear
        // on it does nothing.
        return Collections.EMPTY_LIST;
    }

    public void clear() {
        List highlightedObjects = getHighlightList();
        highlightedObjects.clear(); 
    }

    Highlighter getHighlighter(int row) {

        TableModel model = table.getModel();            
        if (model instanceof RowTableModel) {
            RowTableModel rowTableModel = (RowTableModel)model;
            Object rowObj = rowTableModel.getRowObject(row);
            HighlightInfo highlightInfo = getHighlightInfo(rowObj);
            if (highlightInfo != null) {
                return highlightInfo.highlighter;
            }
        }
        return null;
    }

    private HighlightInfo getHighlightInfo(Object rowObj) {
        List highlightedObjects = getHighlightList();
        for (int i=0; i<highlightedObjects.size(); i++) {
            HighlightInfo highlightInfo = (HighlightInfo)highlightedObjects.get(i);
            // Matching uses equals, so equal row objects share one highlight.
            if (highlightInfo.rowObj.equals(rowObj)) {
                return highlightInfo;
            }
        }
        return null;
    }

    static class HighlightInfo {
        Object rowObj;
        Highlighter highlighter;
        public HighlightInfo(Object rowObj, Highlighter highlighter) {
            this.rowObj = rowObj;
            this.highlighter = highlighter;
        }
    }

    /**
     * Lists are created lazily, one per table object.
     */
    List getRowListForTable(Object tableObj) {
        List rowListForTable = (List)rowMap.get(tableObj);
        if (rowListForTable == null) {
            rowListForTable = new ArrayList();
            rowMap.put(tableObj, rowListForTable);
        }
        return rowListForTable;
    }
    
    /**
     * Weak keys let a table's highlight list go away once its table object is no longer referenced
     * elsewhere.
     */
    private Map rowMap = new WeakHashMap();
}
