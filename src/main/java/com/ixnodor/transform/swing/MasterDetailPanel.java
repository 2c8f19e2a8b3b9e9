/*
 * An editor page that lists values on one side and edits the selected value in a detail panel that
 * the subclass supplies. init must run after construction. It builds the add, remove, up and down
 * actions and lays out the toolbar, list and detail panel. It also hooks selection so that moving
 * to another row saves the detail panel into the old value before loading the new one. setValues
 * supplies the list the page edits in place. Adding and removing change that list directly and
 * then rebuild or notify the list model.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.swing.list.JListExt;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class MasterDetailPanel extends BannerDialogPanel
{
	protected static Log log = LogFactory.getLog("com.ixnodor.transform.swing");
	private ActionToolBar valuesToolbar;
	private JListExt valuesJList;

	protected ExtendedAction removeValueAction;
	protected ExtendedAction addValueAction;

	protected ExtendedAction upAction;
	protected ExtendedAction downAction;

	/**
	 * The caller's list, edited in place by add and remove; the list model is built from it.
	 */
	private List values;
	private DetailPanel detailPanel;

	/**
	 * Index shown in the detail panel; reset to -1 when the list is replaced or rows are removed.
	 */
	int lastSelectionIndex = -1;

	public MasterDetailPanel()
	{
		this.valuesToolbar = new ActionToolBar();
		this.valuesJList = new JListExt();
	}

	/**
	 * Subclasses supply the editor shown beside the list; it is called once, from init.
	 */
	protected abstract DetailPanel createDetailPanel();

	/**
	 * Returns the value to append, or null to add nothing.
	 */
	protected abstract Object onCreateNewValue();

	protected void init()
	{
		// The actions must exist before enableDisable runs at the end of init.
		createActions();
		addActions();

		JPanel listPanel = new JPanel();
		listPanel.setLayout(new BorderLayout());
		listPanel.add(this.valuesToolbar, BorderLayout.NORTH);
		listPanel.add(new JScrollPane(this.valuesJList), BorderLayout.CENTER);

		this.setLayout(new BorderLayout(5, 2));
		this.add(listPanel, BorderLayout.CENTER);
		this.detailPanel = createDetailPanel();
		this.add(detailPanel, BorderLayout.EAST);

		this.setBorder(new EmptyBorder(10, 10, 10, 10));

		initHooks();
		
		// Row 0 is selected here, before the enable/disable listener is added, which is why
		// enableDisable is also called directly at the end.
		if (this.valuesJList.getModel().getSize() > 0)
			this.valuesJList.setSelectedIndex(0);
		this.valuesJList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				enableDisable();
			}
		});
		enableDisable();
	}

	private void enableDisable()
	{
		// Up needs a row above and down needs a row below: with 3 rows and row 2 selected, up and
		// remove are enabled and down is disabled.
		int count = this.valuesJList.getModel().getSize();
		int selectedIndex = this.valuesJList.getSelectedIndex();
		boolean hasSelection = (selectedIndex != -1);
		upAction.setEnabled(hasSelection && (selectedIndex > 0));
		downAction.setEnabled(hasSelection && (selectedIndex < count - 1));
		removeValueAction.setEnabled(hasSelection);

	}

	public void setOrientation(int orientation)
	{
		this.remove(detailPanel);
		if (orientation == SwingConstants.VERTICAL)
			this.add(detailPanel, BorderLayout.SOUTH);
		else
			// horizontal orientation
			this.add(detailPanel, BorderLayout.EAST);
	}

	private void initHooks()
	{
		this.valuesJList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Skips intermediate events while the selection is still changing, so save and
				// reload run once per completed change.
				if (e.getValueIsAdjusting()) return;
				saveCurrentValue();
				populateDetailPanel();
			}
		});
	}

	/**
	 * Writes the detail panel back only when it holds a value; with no selection, setValue(null)
	 * left it empty.
	 */
	private void saveCurrentValue()
	{
		Object value = detailPanel.getValue();
		if (value != null)
		{
			detailPanel.save();
		}
	}

	public void setValues(List values)
	{
		this.values = values;
		this.lastSelectionIndex = -1;
		populateList();

		// Selecting row 0 fires the selection hook. populateDetailPanel is called again so that an
		// empty list also clears the detail panel.
		if (values.size() > 0)
			this.valuesJList.setSelectedIndex(0);
		populateDetailPanel();
	}

	protected List getValues()
	{
		return values;
	}
	
	private void populateDetailPanel()
	{
		int selectedIndex = valuesJList.getSelectedIndex();
		this.lastSelectionIndex = selectedIndex;
		if (selectedIndex != -1)
		{
			Object value = values.get(selectedIndex);
			detailPanel.setValue(value);
		}
		else
			detailPanel.setValue(null);
	}

	public boolean save()
	{
		saveCurrentValue();
		return true;
	}

	/**
	 * Creates the add, remove, move-up and move-down actions for the value list.
	 */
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
	 * Moves the row in the model and keeps the selection on it; enableDisable keeps this action
	 * off at row 0.
	 */
	private void onUp()
	{
		int selectedIndex = this.valuesJList.getSelectedIndex();
		if (selectedIndex != -1)
		{
			SimpleListModel model = (SimpleListModel) this.valuesJList.getModel();
			model.moveUp(selectedIndex);
			this.valuesJList.setSelectedIndex(selectedIndex - 1);
		}
	}

	private void onDown()
	{
		int selectedIndex = this.valuesJList.getSelectedIndex();
		if (selectedIndex != -1)
		{
			SimpleListModel model = (SimpleListModel) this.valuesJList.getModel();
			model.moveDown(selectedIndex);
			this.valuesJList.setSelectedIndex(selectedIndex + 1);
		}
	}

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
	 * Appends to the backing list and tells the model about the one new row, then selects it: a
	 * list of 3 becomes 4, and row 3 alone is announced.
	 */
	protected void onAddValue()
	{
		Object value = onCreateNewValue();
		if (value != null)
		{
			this.values.add(value);
			SimpleListModel model = (SimpleListModel) this.valuesJList.getModel();
			int lastIndex = this.values.size() - 1;
			model.fireIntervalAdded(lastIndex, lastIndex);
			this.valuesJList.setSelectedIndex(this.values.size() - 1);
		}
	}
	private void onRemoveValue()
	{
		int rows[] = this.valuesJList.getSelectedIndices();
		if (rows.length > 0)
		{
			int result = JOptionPane.showConfirmDialog(this, "Do you want to delete the selected element(s)?",
					"Delete Selection?", JOptionPane.YES_NO_OPTION);
			if (result != JOptionPane.YES_OPTION)
				return;

			this.lastSelectionIndex = -1;
			// Removes from the highest selected index down, so earlier removals do not shift the
			// indices still to be removed: for rows 1 and 3, row 3 goes first, then row 1.
			for (int i = rows.length - 1; i >= 0; i--)
			{
				values.remove(rows[i]);
			}
			populateList();
			if (this.values.size() > 0)
			{
				// Selects the row before the first removed one, or row 0: removing rows 2 and 4
				// selects row 1.
				int index = (rows[0] == 0) ? 0 : rows[0] - 1;
				this.valuesJList.setSelectedIndex(index);
			}
		}
	}
	
	private void populateList()
	{
		// Every rebuild builds a new model over the current list rather than editing the old
		// model.
		this.valuesJList.setModel(new SimpleListModel(values));
	}

	public JList getUIList()
	{
		return this.valuesJList;
	}

	public boolean checkValid() throws IllegalStateException
	{
		return true;
	}
	/**
	 * Lets callers refresh the list display after changing values in place.
	 */
	public void fireContentsChanged()
	{
		SimpleListModel model = (SimpleListModel) this.valuesJList.getModel();
		model.fireContentsChanged();
	}

	/**
	 * Contract for the editor: setValue(null) means no row is selected, and when getValue returns
	 * null, saving does nothing.
	 */
	public abstract static class DetailPanel extends BannerDialogPanel
	{
		public abstract void setValue(Object value);

		public abstract Object getValue();
	}
}
