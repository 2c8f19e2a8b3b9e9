/*
 * Abstract panel that shows a list of values in a table, with a toolbar to add, remove, move up
 * and move down, and a detail panel that edits the selected value. Subclasses supply the table
 * model through createModel, the editor through createDetailPanel and new items through
 * onCreateNewValue. init must run first: it builds the actions, the layout and the selection
 * listeners. When the selection settles, the value shown so far is saved through the detail panel
 * and the newly selected row's value is loaded into it. Add, remove and move change the list given
 * to setValues, and getValues returns that same list.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.swing.table.AbstractDisplayListModel;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public abstract class MasterDetailTablePanel extends BannerDialogPanel
{
    protected static Log log=LogFactory.getLog("com.ixnodor.transform.swing");
    private ActionToolBar valuesToolbar=new ActionToolBar();
    private BaseTable valuesTable = new BaseTable();

    /**
     * Built in createActions; their enabled state follows the selection through enableDisable.
     */
    protected ExtendedAction addValueAction,removeValueAction,upAction,downAction;

    /**
     * Backing list for the table, indexed by table row; replaced by setValues and changed by add,
     * remove, up and down.
     */
    private List values;
    private DetailPanel detailPanel;

    /**
     * Row most recently loaded into the detail panel, or -1 for none; cleared by setValues and by
     * removal.
     */
    int lastSelectionIndex=-1;

    /**
     * Called once from init; saveCurrentValue only saves when the returned panel's getValue is
     * non-null.
     */
    protected abstract DetailPanel createDetailPanel();
    /**
     * A null return cancels the add, leaving list and selection unchanged.
     */
    protected abstract Object onCreateNewValue();

    /**
     * Order matters: the actions must exist before addActions puts them on the toolbar and before
     * enableDisable touches them, and the detail panel must exist before initHooks registers the
     * listener that uses it.
     */
    protected void init()
    {
        valuesToolbar.setOpaque(false);

        createActions();
        addActions();
        JPanel listPanel=new JPanel();
        listPanel.setOpaque(false);
        listPanel.setLayout(new BorderLayout());
        listPanel.add(valuesToolbar,BorderLayout.NORTH);
        listPanel.add(new JScrollPane(valuesTable),BorderLayout.CENTER);

        setLayout(new BorderLayout(5,2));
        add(listPanel,BorderLayout.CENTER);
        detailPanel=createDetailPanel();
        add(detailPanel,BorderLayout.EAST);
        setBorder(new EmptyBorder(10,10,10,10));
        initHooks();
        if(valuesTable.getModel().getRowCount()>0)
            valuesTable.selectRow(0);

        valuesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                enableDisable();
            }
        });

        enableDisable();
        // Installs an empty ArrayList as the backing list and clears the detail panel, so real
        // data has to be passed to setValues after init.
        setValues(new ArrayList());
    }

    public BaseTable getValuesTable() {
        return valuesTable;
    }

    /**
     * Uses the first selected row: with 3 rows and row 2 selected, up is enabled and down is not,
     * since 2 < 3-1 fails; remove needs only some selection.
     */
    private void enableDisable()
    {
        int count=valuesTable.getModel().getRowCount();
        int selectedIndex=valuesTable.getSelectedRow();
        boolean hasSelection=(selectedIndex!=-1);
        upAction.setEnabled(hasSelection && selectedIndex>0);
        downAction.setEnabled(hasSelection && selectedIndex<count-1);
        removeValueAction.setEnabled(hasSelection);
    }

    /**
     * VERTICAL puts the detail panel below the table; any other value puts it to the right.
     */
    public void setOrientation(int orientation)
    {
        remove(detailPanel);
        if(orientation==SwingConstants.VERTICAL)
        {
            add(detailPanel,BorderLayout.SOUTH);
        }
        else
        {
            add(detailPanel,BorderLayout.EAST);
        }
    }

    private void initHooks()
    {
        valuesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Waiting until the selection stops adjusting avoids a save and reload for every
                // row passed during a drag.
                if(!e.getValueIsAdjusting())
                {
	                // Saving must come first, because populateDetailPanel replaces the panel's
	                // value and the edits of the row being left would be lost.
	                saveCurrentValue();
	                populateDetailPanel();
                }
            }
        });
    }

    /**
     * Does nothing when the detail panel holds no value, as after populateDetailPanel with no
     * selection.
     */
    private void saveCurrentValue()
    {
        Object value=detailPanel.getValue();
        if(value!=null)
            detailPanel.save();
    }

    /**
     * Builds a new model around the given list, selects row 0 when the list is non-empty, then
     * loads the detail panel from the selection.
     */
    public void setValues(List values)
    {
        this.values=values;
        lastSelectionIndex=-1;
        populateList();
        if(values.size()>0)
            valuesTable.selectRow(0);
        populateDetailPanel();
    }

    public List getValues()
    {
        return values;
    }

    /**
     * Uses the table row index directly as an index into values, so table rows and list order have
     * to match.
     */
    private void populateDetailPanel()
    {
        int selectedIndex=valuesTable.getSelectedRow();
        lastSelectionIndex=selectedIndex;
        if(selectedIndex!=-1)
        {
	        Object value=values.get(selectedIndex);
	        detailPanel.setValue(value);
        }
        else
        {
            detailPanel.setValue(null);
        }
    }

    /**
     * Writes any pending edits in the detail panel back to the current value; always returns true.
     */
    public boolean save()
    {
        saveCurrentValue();
        return true;
    }

    private void createActions()
    {
        addValueAction = new ExtendedAction("additem")
        {
            public void actionPerformed(ActionEvent e)
            {
                onAddValue();
            }
        };
        removeValueAction = new ExtendedAction("removeitem")
        {
            public void actionPerformed(ActionEvent e)
            {
                onRemoveValue();
            }
        };
        upAction = new ExtendedAction("moveup")
        {
            public void actionPerformed(ActionEvent e)
            {
                onUp();
            }
        };
        downAction = new ExtendedAction("movedown")
        {
            public void actionPerformed(ActionEvent e)
            {
                onDown();
            }
        };
    }

    /**
     * Moves the selected items via ListUtil, refreshes the model, then selects the row above the
     * first selected one: with rows {2,3} selected, row 1 is selected; upAction is only enabled
     * when that row is above 0.
     */
    private void onUp()
    {
        int[] selectedIndex=valuesTable.getSelectedRows();
        if(selectedIndex.length>0)
        {
	        ListUtil.moveRowsUp(values,selectedIndex);
	        fireContentsChanged();
	        valuesTable.selectRow(selectedIndex[0]-1);
	        onModified();
        }
    }

    /**
     * Mirror of onUp: with row 1 selected in a three-row table, the items move and row 2 is
     * selected.
     */
    private void onDown()
    {
        int[] selectedIndex=valuesTable.getSelectedRows();
        if(selectedIndex.length>0)
        {
	        ListUtil.moveRowsDown(values,selectedIndex);
	        fireContentsChanged();
	        valuesTable.selectRow(selectedIndex[0]+1);
	        onModified();
        }
    }

    /**
     * Toolbar order is add, remove, up, down, and the toolbar takes the panel's background.
     */
    private void addActions()
    {
        valuesToolbar.addToolBarAction(addValueAction);
        valuesToolbar.addToolBarAction(removeValueAction);
        valuesToolbar.addToolBarAction(upAction);
        valuesToolbar.addToolBarAction(downAction);

        valuesToolbar.setBackground(getBackground());
        valuesToolbar.initToolbar();
        valuesToolbar.initTableToolBarBorder();
    }

    /**
     * Appends the new value at the end, refreshes and selects the new last row; that selection
     * change saves the previous row's edits and loads the new value.
     */
    protected void onAddValue()
    {
        Object value = onCreateNewValue();
        if (value != null)
	    {
	        values.add(value);
            int lastIndex = values.size()-1;
	        fireContentsChanged();
	        valuesTable.selectRow(values.size()-1);
	        onModified();
        }
    }

    /**
     * Hook called after each add, remove, up and down; does nothing by default.
     */
    protected void onModified()
    {
    }

    /**
     * Asks for confirmation and changes the list only when the user answers Yes.
     */
    private void onRemoveValue()
    {
        int [] rows = valuesTable.getSelectedRows();
        if(rows.length > 0)
        {
	        int res = JOptionPane.showConfirmDialog(this,
		        "Do you want to delete the selected element(s)?", "Delete Selection?", JOptionPane.YES_NO_OPTION);

	        if(res == JOptionPane.YES_OPTION)
	        {
	            lastSelectionIndex = -1;
	            // remove from the end so earlier indices stay valid
	            for(int i = rows.length -1; i >=0; i--)
		        {
		            // With rows {1,3} selected, index 3 is removed first, then index 1.
		            int row = rows[i];
		            values.remove(row);
		        }

		        fireContentsChanged();
	            onModified();
	        }
        }
    }

    /**
     * Replaces only the table model; the selection model and the listeners added in init stay
     * attached.
     */
    private void populateList()
    {
        valuesTable.setModel(createModel(values));
    }

    /**
     * Must build a model over the given list; fireContentsChanged hands the current list back to
     * models that are AbstractDisplayListModel.
     */
    protected abstract TableModel createModel(List _values);

    /**
     * Same table as getValuesTable.
     */
    public JTable getUIList()
    {
        return valuesTable;
    }
    /**
     * Always true here; subclasses can override it to validate.
     */
    public boolean checkValid() throws IllegalStateException
    {
        return true;
    }

    /**
     * The list is handed to a display-list model before the change event fires, so the table reads
     * the current rows; both checks are independent, and a model matching both gets both steps.
     */
    public void fireContentsChanged()
    {
        TableModel model=valuesTable.getModel();
        if(model instanceof AbstractDisplayListModel)
        {
            AbstractDisplayListModel abstractTableModel=(AbstractDisplayListModel)model;
            abstractTableModel.setDisplayList(values);
        }
        if(model instanceof AbstractTableModel)
        {
	        AbstractTableModel abstractTableModel=(AbstractTableModel)model;
            abstractTableModel.fireTableDataChanged();
        }
    }

    /**
     * Repaints only the first selected row, such as after its value was edited in the detail
     * panel; does nothing without a selection or when the model is not an AbstractTableModel.
     */
    public void fireSelectionChanged()
    {
        TableModel model=valuesTable.getModel();
        if(model instanceof AbstractTableModel)
        {
	        AbstractTableModel abstractTableModel=(AbstractTableModel)model;
            int selectedRow=valuesTable.getSelectedRow();
	        if(selectedRow!=-1)
				abstractTableModel.fireTableRowsUpdated(selectedRow,selectedRow);
        }
    }
}
