/*
 * Hosts one data-format view that switches between a table and a tree, both built over the same
 * table view of the format, and sends most selection, editing, refresh and find calls to whichever
 * one the treeVisible flag says is showing. The constructor binds the table to the shared model,
 * builds the tree and shows the table first. Ctrl+F7 or toggleView swaps the component in the
 * centre of the layout; the swap stops editing, carries the selected field across and reloads the
 * view being shown. Actions, key listeners and context menus go on both views so they work in
 * either mode, while selection events from both reach one stored listener.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.design.ui.table.DataFormatTable;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.IndentCellRenderer;
import com.ixnodor.transform.design.ui.table.TableViewDataField;
import com.ixnodor.transform.design.ui.tree.DataFormatTree;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.SwingUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class DataFormatPanel extends JPanel implements DataFormatView {
    DataFormatTable dataFormatTable;
    DataFormatTree dataFormatTree;

    /**
     * Supplies the data-type column handed to the tree when createTree builds it.
     */
    private DataFormatUIPanel dataFormatUIPanel;
    
    /**
     * Table model shared with dataFormatTable; table-mode row refreshes, refreshTable and
     * getSelectedFields read through it.
     */
    private DataFormatUIPanel.DataTableModel dataFormatModel;
    /**
     * True while the tree's scroll pane is in the centre of the layout; it starts false, so the
     * table is shown first.
     */
    private boolean treeVisible;

    public DataFormatPanel(DataFormatUIPanel dataFormatUIPanel,
    		DataFormatTable dataFormatTable, DataFormatUIPanel.DataTableModel dataFormatModel) {
        this.dataFormatUIPanel = dataFormatUIPanel;
        this.dataFormatModel = dataFormatModel;
        this.dataFormatTable = dataFormatTable;
        
        // The table is bound to the shared model before the tree is built from the table.
        dataFormatTable.setModel(dataFormatModel);
        
        // The tree is built at once but not shown, so methods that touch both views, such as
        // setEditable, putAction and addUIKeyListener, can reach it from the start.
        createTree();

        setLayout(new BorderLayout());
        add(dataFormatTable.getScrollPane(), BorderLayout.CENTER);
        
        init();
    }

    public void clearBorder(){
        dataFormatTable.clearBorder();
    }
    
    /**
     * The toggle is registered on this panel with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the key
     * works while focus is on the table or the tree inside it.
     */
    private void init() {
        // Ctrl+F7 toggles between the table and the tree view
        this.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showDataFormatPanel(!treeVisible);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_F7, SwingUtils.CTRL_MASK), WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        
    }

    protected boolean isEditing() {
        return dataFormatTable.isEditing();
    }

    /**
     * A String location is resolved to a field through the table's data format; if selecting it
     * fails, the call retries once with that field's own qualified name when it differs from the
     * string, and the recursion stops once the name matches. Example: "a.b" resolves to a field
     * named "root.a.b", selection fails, so selectLocation("root.a.b") runs. Any location that is
     * not a DataField after resolving returns false; property is only passed to the retry.
     */
    public boolean selectLocation(Object location, String property) {
    	boolean locationIsString = location instanceof String;
    	Object originalLocation = location;
    	if (locationIsString) {
        	location = dataFormatTable.getDataFormat().getQualifiedField(
        			(String)location, true);
        }
        if (location instanceof DataField) {
        	boolean b = selectField((DataField)location);
        	if (!b && locationIsString){
        		String qualifiedName = ((DataField)location).getQualifiedName();
        		if (!originalLocation.equals(qualifiedName)) {
        			return selectLocation(qualifiedName, property);
        		}
        	}
        	return b;
        }
        return false;
    }

    public DataFormatTable getDataFormatTable() {
        return dataFormatTable;
    }

    /**
     * Reads the table's selection even in tree mode, unlike getSelectedField, which follows the
     * visible view.
     */
    public Object getCurrentLocation() {
        return dataFormatTable.getSelectedField();
    }

    public void fireFieldUpdated(DataField fld){
        if (treeVisible){
            dataFormatTree.fireFieldUpdated(fld);
        }
        else {
            dataFormatTable.fireFieldUpdated(fld);
        }
    }

    /**
     * Unlike the other fire methods, this one always notifies the tree, whichever view is visible.
     */
    public void fireTableRowChanged(int row){
        dataFormatTree.fireRowUpdated(row);
    }

    public boolean selectField(DataField fld){
        if (treeVisible){
            return dataFormatTree.selectField(fld);
        }
        else {
            return dataFormatTable.selectField(fld);
        }
    }
    /**
     * The row index is taken from the visible view and handed back to that same view to repaint.
     */
    public void selectedFieldPropertiesChanged(){
        int row = getSelectedRow();
        fireRowDataChanged(row);
    }

    private void fireRowDataChanged(int row) {
        if (treeVisible){
            dataFormatTree.fireRowUpdated(row);
        }
        else {
            dataFormatModel.fireTableRowsUpdated(row, row);
        }
    }

    public DataField getSelectedField() {
        DataField fld;
        if (treeVisible){
            fld = dataFormatTree.getSelectedField();
        }else {
            fld = dataFormatTable.getSelectedField();
        }
        return fld;
    }

    public int[] getSelectedRows() {
        int[] rows;
        if (treeVisible){
            rows = dataFormatTree.getSelectedRows();
        }
        else {
            rows = dataFormatTable.getSelectedRows();
        }
        return rows;
    }

    /**
     * The table's edit is always stopped, and the tree's as well when the tree is showing.
     */
    void stopEditing() {
        if (treeVisible){
            dataFormatTree.stopEditing();
        }
        dataFormatTable.stopEditing();
    }

    /**
     * Maps each selected row index through the model's table view to its DataField; the loop runs
     * backwards but writes fields[i] at the matching index, so the result keeps the order of the
     * rows array, and no selection gives an empty array.
     */
    public DataField[] getSelectedFields() {
        int[] rows = getSelectedRows();
        DataField[] fields = new DataField[rows.length];
        for (int i=rows.length-1;i>=0;i--){
        	IDataFormatTableView view = dataFormatModel.getDataFormatTableView();
            TableViewDataField tableViewDataField = view.getField(rows[i]);
            fields[i] = tableViewDataField.getDataField();
        }
        return fields;
    }

    /**
     * The listener goes on the table, its scroll pane's viewport and the tree, so key presses
     * reach it in either view.
     */
    void addUIKeyListener(KeyListener keyListener) {
        dataFormatTable.addKeyListener(keyListener);
        dataFormatTable.getScrollPane().getViewport().addKeyListener(keyListener);
        dataFormatTree.addKeyListener(keyListener);
    }

    private DataFieldSelectionListener selectionListener;
    /**
     * Only the last listener passed is kept; the tree's selection handler built in createTree
     * reads this field each time it fires.
     */
    void addSelectionListener(DataFieldSelectionListener selectionListener){
        this.selectionListener = selectionListener;
        // Table selections are reported only in table mode and only once the selection stops
        // adjusting; a row outside the model, including -1 for no selection, is reported as null.
        ListSelectionListener tableSelListener = new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent le){
                if (le.getValueIsAdjusting()){
                    return;
                }
                int row = dataFormatTable.getSelectedRow();
                    // A selected row at or past the table's row count is ignored rather than
                    // reported.
                    if (row >= dataFormatTable.getRowCount()) {
                        return;
                    }
                DataField selectedField = null;
                if (row != -1 && row >= 0 && row < dataFormatModel.getRowCount()) {
                    	selectedField = dataFormatModel.getDataField(row);
                }
                if (!treeVisible) {
                    selectionListener.selectionChanged(selectedField);
                }
            }
        };
        // Only the table listener is added here; tree selections reach the same stored listener
        // through createTree.
        dataFormatTable.getSelectionModel().addListSelectionListener(tableSelListener);
    }

    /**
     * A double-click on the table calls the given listener only when a field is selected; the
     * event's source is the mouse adapter, not this panel, and its command is "dblClick".
     */
    void addFieldDoubleClickListener(final ActionListener actionListener) {
        dataFormatTable.addMouseListener(new MouseAdapter(){
                    public void mouseClicked(MouseEvent e){
                        if (e.getClickCount() == 2){
                            DataField selectedField = getSelectedField();
                            if (selectedField != null){
                                actionListener.actionPerformed(new ActionEvent(this,
                                    102, "dblClick"));
                            }
                        }
                    }
                });
    }

    public boolean isTreeView(){
        return treeVisible;
    }
    public void toggleView(){
        showDataFormatPanel(!treeVisible);
    }

    /**
     * Showing the tree builds it if absent or reloads it from the table's current view; showing
     * the table repopulates the table view's fields and fires a full data change so its rows are
     * rebuilt. Either way the field selected before the swap is selected again in the new view.
     */
    private void showDataFormatPanel(boolean showTree) {
        // Editing is stopped first so no editor stays open in the component about to be removed.
        stopEditing();
        // Read while treeVisible still names the old view, so the selection comes from the view
        // being left.
        DataField dataField = getSelectedField();
        if (showTree){
            if (dataFormatTree == null){
                createTree();
            }
            else {
                dataFormatTree.setDataFormat(dataFormatTable.getDataFormatTableView());
            }
            removeAll();
            add(dataFormatTree.getScrollPane(), BorderLayout.CENTER);
            treeVisible = true;
            dataFormatTree.requestFocus();            
        }
        else {
        	removeAll();

        	IDataFormatTableView view = dataFormatTable.getDataFormatTableView();
        	view.populateFields();
        	dataFormatTable.fireTableDataChanged();
        	add(dataFormatTable.getScrollPane(), BorderLayout.CENTER);
            treeVisible = false;
            dataFormatTable.requestFocus();            
        }
        selectField(dataField);
        // validate and repaint are needed because a component was removed and another added after
        // layout.
        validate();
        repaint();
    }

    /**
     * Tree selections are forwarded whatever treeVisible is: a selected DataField node is
     * reported, a null selection path reports null, and any other node type reports nothing.
     * selectionListener is read at event time, so the listener set later by addSelectionListener
     * is the one called.
     */
    private void createTree() {
        dataFormatTree = new DataFormatTree(dataFormatTable,dataFormatUIPanel.getDataTypeColumn());
        dataFormatUIPanel.getDataTypeColumn();
        dataFormatTree.addTreeSelectionListener(new TreeSelectionListener(){
                    public void valueChanged(TreeSelectionEvent e) {
                        TreePath selectionPath = dataFormatTree.getSelectionPath();
                        if (selectionPath != null){
                            Object selNode = selectionPath.getLastPathComponent();
                            if (selNode instanceof DataField){
                                DataField dataField = (DataField)selNode;
                                selectionListener.selectionChanged(dataField);
                            }
                        }
                        else {
                            selectionListener.selectionChanged(null);
                        }
                    }
                });
    }

    public void startEditing(int row, int nameColumn) {
        if (treeVisible){
            dataFormatTree.startEditing(row);
        }
        else {
            dataFormatTable.startEditing(row, nameColumn);
        }
    }

    public void clearSelection() {
        if (treeVisible){
            dataFormatTree.clearSelection();
        }
        else {
            dataFormatTable.clearSelection();
        }
    }

    public void selectRow(int row) {
        if (treeVisible){
            dataFormatTree.selectRow(row);
        }
        else {
            dataFormatTable.selectRow(row);
        }
    }

    /**
     * The table holds the saved selection; in tree mode the restored table field is then selected
     * in the tree.
     */
    public void restoreSelection() {
        dataFormatTable.restoreSelection();
        if (treeVisible){
            dataFormatTree.selectField(dataFormatTable.getSelectedField());
        }
    }

    /**
     * In tree mode the tree's field is first copied into the table's selection, because only the
     * table saves it; restoreSelection reverses this.
     */
    public void saveSelection() {
        if (treeVisible){
            dataFormatTable.selectField(dataFormatTree.getSelectedField());
        }
        dataFormatTable.saveSelection();
    }

    public boolean isEditable() {
        return dataFormatTable.isEditable();
    }

    public void selectRows(int[] rows) {
        if (treeVisible){
            dataFormatTree.selectRows(rows);
        }
        else {
            dataFormatTable.selectRows(rows);
        }
    }

    public void setEditable(boolean b) {
        dataFormatTable.setEditable(b);
        dataFormatTree.setEditable(b);
    }

    /**
     * The filter is applied to the table only, through a matcher built from the find properties.
     */
    public void filter(FindProperties properties) {
    	dataFormatTable.setFilter(new IDataFormatTableView.DefaultDataFieldMatcher(properties));
    }

    /**
     * Searches the visible view, starting from the currently selected field.
     */
    public boolean find(IDataFormatTableView.DataFieldMatcher matcher) {
        if (treeVisible){
            return dataFormatTree.find(getSelectedField(),matcher);
        }
        else {
            return dataFormatTable.find(getSelectedField(), matcher);
        }
    }
    public IDataFormatTableView getDataFormatTableView() {
    	return dataFormatTable.getDataFormatTableView();
    }

	/**
	 * Both views are notified regardless of which one is visible.
	 */
	public void fireDataFormatChanged() {
        dataFormatTable.fireTableDataChanged();
        dataFormatTree.fireTreeDataChanged();
	}

    /**
     * Repopulates the shared view's fields, then redraws only the visible view; the hidden one is
     * reloaded when showDataFormatPanel shows it.
     */
    protected void refreshTable() {
    	IDataFormatTableView dataFormatTableView = dataFormatModel
                .getDataFormatTableView();
        dataFormatTableView.populateFields();
        
        if (treeVisible) {
            dataFormatTree.fireTreeDataChanged();
        } else {
            dataFormatModel.fireTableDataChanged();
        }
    }

    public int getSelectedRow() {
        if (treeVisible){
            return dataFormatTree.getSelectedRow();
        }
        else {
            return dataFormatTable.getSelectedRow();
        }
    }

	/**
	 * forceUpdate marks the tree's model invalid even while the tree is hidden. The table model
	 * always takes the new view; the tree takes it now only if visible, otherwise it gets the
	 * table's view when next shown.
	 */
	public void setDataFormat(IDataFormatTableView tableView,
			boolean forceUpdate) {

		if (forceUpdate){
			dataFormatTree.setModelValid(false);
		}

		dataFormatModel.setDataFormat(tableView);
		
        if (treeVisible){
            dataFormatTree.setDataFormat(tableView);
        }
	}
    /**
     * Looks the row up in the table's view and returns null when the view has no field at that
     * row.
     */
    public DataField getDataField(int row ) {
    	IDataFormatTableView view = dataFormatTable.getDataFormatTableView(); 
        TableViewDataField tableViewDataField = view.getField(row);
        
        if (tableViewDataField != null) {
            return tableViewDataField.getDataField();
        }
        return null;
    }

	@Override
	public void addContextMenuAction(Action action) {
		dataFormatTable.addContextMenuAction(action);
	    dataFormatTree.addContextMenuAction(action);
	}

	@Override
	public IndentCellRenderer getNameColumnRenderer() {
		return dataFormatTable.getNameColumnRenderer();
	}

	@Override
	public void addContextPopupMenuActions(String popupName, Icon icon,
			List toAdd, String helpId) {
        dataFormatTable.addContextPopupMenuActions(popupName, icon, toAdd, helpId);
        dataFormatTree.addContextPopupMenuActions(popupName, icon, toAdd, helpId);
	}

	/**
	 * The same action is stored under one name in both views' action maps so its binding resolves
	 * in either mode.
	 */
	public void putAction(String name, ExtendedAction action) {
		dataFormatTable.getActionMap().put(name, action);
		dataFormatTree.getActionMap().put(name, action);
	}

	public void focusComponent() {
		if (treeVisible) {
			dataFormatTree.focusComponent();
		}
		else {
			dataFormatTable.focusComponent();
		}
	}    
	
    
}
