/*
 * Shows orphaned maps as an editable two-column Destination/Source table, with a hidden
 * destination variable list above it, and lets the user delete entries or map them again. The
 * panel keeps the list object passed to the constructor, and the Delete, Delete All and Reapply
 * Mapping actions remove entries from that same list in place, then reload the table with
 * setDisplayList. Row-selection changes drive enableDisable. The modified and mappingChanged flags
 * record what happened, for the caller to read back.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.formula.ui.VariableListPanel;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.DockablePanel;
import com.ixnodor.transform.swing.EtchedRoundedBorder;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.icon.AppendedIcon;
import com.ixnodor.transform.swing.icon.HorizontalTextIcon;
import com.ixnodor.transform.swing.table.AbstractDisplayListModel;
import com.ixnodor.transform.swing.table.AbstractDisplayListPanel;
import com.ixnodor.transform.swing.table.BaseTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The <code>OrphanedMapPanel</code> displays a list of maps that are orphaned and allows for deletion or reapplication of these maps.
 * Additionally, it provides control over displaying the variable panel.
 */
public class OrphanedMapPanel extends BannerDialogPanel {

	/**
	 * Vertical split: the top side holds the dockable destination variable panel, and the bottom
	 * side holds the toolbar and the orphan table.
	 */
	private final JSplitPane vSplit;

	private BaseMappingRules baseMappingRules;
	/**
	 * Raw list of BaseMappingRules.OrphanedMaps.MappingOrphan. The action methods treat table row
	 * i as element i of this list.
	 */
	private List orphans;

	ActionToolBar actionToolBar = new ActionToolBar();

	/**
	 * Set only by a reapply that succeeds. Deletes and cell edits change only modified, never this
	 * flag.
	 */
	private boolean mappingChanged;
	private boolean modified;

	/**
	 * Accessor method for flag to indicate whether changes are made to this panel.
	 * @return true if this panel is modified.
	 */
	public boolean isModified() {
		return modified;
	}

	/**
	 * Sets a flag to indicate whether changes are made to this panel.
	 * @param modified flag to indicate if the panel is modified or not.
	 */
	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * Enabled and disabled with the row selection by enableDisable, the same as deleteAction.
	 */
	ExtendedAction reapplyAction = new ExtendedAction("Reapply Mapping", "/images/map.gif") {
		public void actionPerformed(ActionEvent e) {
			reapplySelected();
		}
	};

	ExtendedAction deleteAction = new ExtendedAction("Delete", "/images/delete.gif") {
		public void actionPerformed(ActionEvent e) {
			clearSelected();
		}
	};


	/**
	 * enableDisable never touches this action, so it stays enabled even when nothing is selected.
	 */
	ExtendedAction deleteAll = new ExtendedAction("Delete All", "/images/deletecomment.gif") {
		public void actionPerformed(ActionEvent e) {
			clearAll();
		}
	};

	/**
	 * Once this is true, enableDisable stops changing the enabled state of the delete and reapply
	 * actions.
	 */
	private boolean readOnly;

	VariableListPanel variableListPanel;

	public OrphanedMapPanel(BaseMappingRules _baseMappingRules, Object activeFormat, List _orphans) {
		baseMappingRules = _baseMappingRules;
		variableListPanel = new VariableListPanel(activeFormat);
		orphans = _orphans;

		setBanner(null, "Orphaned Map",
			"This pane displays maps for target fields that have been deleted. Verify this list and make appropriate fixes. You need to clear these to successfully validate."
			);
		setHelpId("Orphaned Maps");
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BorderLayout());

		bottomPanel.setBorder(new EmptyBorder(0, 5, 0, 5));

		actionToolBar.addToolBarAction(deleteAction);

		actionToolBar.addToolBarAction(deleteAll);

		actionToolBar.addSeparator();

		actionToolBar.addToolBarAction(reapplyAction);

		bottomPanel.add(actionToolBar, BorderLayout.NORTH);

		bottomPanel.add(orphanTable, BorderLayout.CENTER);

		orphanTable.setDisplayList(orphans, null);

		vSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

		String destination = "Destination";
		DockablePanel dockablePanel = new DockablePanel(destination, SwingConstants.HORIZONTAL);
		dockablePanel.addComponent(destination, null, variableListPanel);
		dockablePanel.getComponentAction(destination);
		// Icon for the toggle button that shows the destination panel
		AppendedIcon icon = new AppendedIcon(ImageUtils.getImage("/images/input.gif", this),
												new HorizontalTextIcon(" Destination ", null),
												0);
		AbstractButton activitiesButton = createSpeedBarButton(actionToolBar, icon, dockablePanel.getComponentAction(destination));
		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BorderLayout());
		rightPanel.add(activitiesButton, BorderLayout.EAST);
		actionToolBar.add(rightPanel);
		activitiesButton.setHorizontalAlignment(SwingConstants.RIGHT);
		dockablePanel.setPreferredSize(new Dimension(300, 200));
		bottomPanel.setPreferredSize(new Dimension(400, 300));
		vSplit.setTopComponent(dockablePanel);
		vSplit.setBottomComponent(bottomPanel);

		setLayout(new BorderLayout());
		add(vSplit);
		// Delete and Reapply are enabled only while rows are selected; Delete
		// All is left enabled.
		((BaseTable) orphanTable.getDisplayListTable()).getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				enableDisable();
			}
		});
		enableDisable();
		// A weight of 0.3 gives the top pane 30% of any extra height on resize. The
		// updateSize(200) call below passes the greater-than-100 check, so the divider starts at
		// 200 pixels.
		vSplit.setResizeWeight(0.3);
		vSplit.setContinuousLayout(true);
		updateSize(200);
		setPreferredSize(new Dimension(700, 500));
		dockablePanel.setVisible(false);

		variableListPanel.showInsertButton(false);

	}

	/**
	 * Builds the toolbar toggle for the docked panel. It marks the action as checked, shows only
	 * the icon with no text or margin, and gives the button a gray etched border with 4-pixel
	 * corners unless the native look and feel is active. It then matches the toolbar's background.
	 */
	private AbstractButton createSpeedBarButton(Container speedBar, Icon icon, Action action) {
		ExtendedAction.setChecked(action, true);
		AbstractButton exbutton = ExtendedAction.createButton(action);
		exbutton.setIcon(icon);
        exbutton.setText("");
        exbutton.setFocusPainted(false);
        exbutton.setMargin(new Insets(0, 0, 0, 0));
		if (!SwingUtils.isNativeLookAndFeel()) {
			Color clr = new Color(128, 128, 128);
			  EtchedRoundedBorder border = new EtchedRoundedBorder(0, clr, clr);
			  border.setCorner(4);
			  exbutton.setBorder(border);
		}
		exbutton.setBackground(speedBar.getBackground());

		return exbutton;
	}

	/**
	 * Updates the size of the internal split pane.
	 * @param dividerLocation new divider location; values of 100 or less are ignored
	 */
	public void updateSize(int dividerLocation) {
		// Values of 100 or less leave both the current divider location and the last divider
		// location unchanged.
		if (dividerLocation > 100 ) {
			vSplit.setDividerLocation(dividerLocation);
			vSplit.setLastDividerLocation(dividerLocation);
		}
	}

	final private void enableDisable() {
		// True as soon as at least one row is selected. An empty selection disables Delete and
		// Reapply unless the panel is read only.
		boolean selected = orphanTable.getSelectedElements().size() > 0 ;
		if (!readOnly) {
			deleteAction.setEnabled(selected);
			reapplyAction.setEnabled(selected);
		}
	}

	/**
	 * Passes the orphan's current destination and source to mapFields, which may have been edited
	 * in the table, and returns its boolean result. True means the mapping was applied.
	 */
	boolean reapply(BaseMappingRules.OrphanedMaps.MappingOrphan mappingOrphan) {
		return baseMappingRules.mapFields(mappingOrphan.getDestination(), mappingOrphan.getSource());
	}

	/**
	 * Example: rows 0 and 2 are selected, row 0 maps and row 2 does not. Row 0's orphan is
	 * removed, one warning dialog names row 2's destination, the table is reloaded and both flags
	 * are set. If no row maps, the list and both flags stay unchanged, and there is one dialog per
	 * failed row.
	 */
	void reapplySelected() {
		List toDelete = new ArrayList();
		List cannotApply = new ArrayList();
		// Ends table editing first, so a value still typed into a cell is part of the orphan
		// before it is read.
		stopEditing();
		BaseTable displayListTable = (BaseTable) orphanTable.getDisplayListTable();
		int[] selectedRows = displayListTable.getSelectedRows();

		for (int i = 0; i < selectedRows.length; i++) {
			int selectedRow = selectedRows[i];
			// Looks up by raw row index, which assumes the table rows are in the same order as
			// orphans.
			BaseMappingRules.OrphanedMaps.MappingOrphan mappingOrphan =
				(BaseMappingRules.OrphanedMaps.MappingOrphan) orphans.get(selectedRow);
			if (reapply(mappingOrphan)) {
				toDelete.add(mappingOrphan);
			} else {
				cannotApply.add(mappingOrphan);
				JOptionPane.showMessageDialog(
						this,
						"No destination field by name "	+ mappingOrphan.getDestination(),
						"Mapping Error",
						JOptionPane.WARNING_MESSAGE);
			}
		}

		// removeAll removes every list element equal to one of the collected orphans.
		if (toDelete.size() > 0) {
			orphans.removeAll(toDelete);
			orphanTable.setDisplayList(orphans, null);
			mappingChanged = true;
			modified = true;
		}
	}

	private final void stopEditing() {
		BaseTable displayListTable = (BaseTable) orphanTable.getDisplayListTable();
		displayListTable.stopEditing();
	}

	/**
	 * Empties the caller's list and marks the panel modified even if the list was already empty.
	 * mappingChanged is left as it is.
	 */
	void clearAll() {
		stopEditing();
		orphans.clear();
		orphanTable.setDisplayList(orphans, null);
		modified = true;
	}

	void clearSelected() {
		stopEditing();

		BaseTable displayListTable = (BaseTable) orphanTable.getDisplayListTable();

		List toDelete = new ArrayList();
		int[] selectedRows = displayListTable.getSelectedRows();
		for (int i = 0; i < selectedRows.length; i++) {
			int selectedRow = selectedRows[i];
			BaseMappingRules.OrphanedMaps.MappingOrphan mappingOrphan =
				(BaseMappingRules.OrphanedMaps.MappingOrphan) orphans.get(selectedRow);
			toDelete.add(mappingOrphan);
		}

		// With no selected rows, nothing is removed and modified stays unchanged.
		if (toDelete.size() > 0) {
			orphans.removeAll(toDelete);
			orphanTable.setDisplayList(orphans, null);
			modified = true;
		}
	}


	/**
	 * Declared after the constructor, but instance field initializers run before any constructor
	 * body, so the constructor can already use this table.
	 */
	AbstractDisplayListPanel orphanTable = new AbstractDisplayListPanel() {
		{
			BaseTable displayListTable = (BaseTable) getDisplayListTable();
			displayListTable.initCopyMenu();
		}
		protected void initTable() {

		}

		protected AbstractDisplayListModel createModel() {
			return new AbstractDisplayListModel () {
				String[] columns = {"Destination", "Source"};

				protected int getDefaultColumn() {
					return 0;
				}

				// Every cell is editable. An edited Destination is the name that a later Reapply
				// passes to mapFields.
				public boolean isCellEditable(int rowIndex, int columnIndex) {
					return true;
				}

				public String getColumnName(int column) {
					return columns[column];
				}

				public Object getValueAt(Object toDisplay, int columnIndex) {
					BaseMappingRules.OrphanedMaps.MappingOrphan mappingOrphan =
						(BaseMappingRules.OrphanedMaps.MappingOrphan) toDisplay;
					if (columnIndex == 0) {
						return mappingOrphan.getDestination();
					} else if (columnIndex == 1) {
						return mappingOrphan.getSource();
					}
					// Column indexes other than 0 and 1 show an empty string.
					return "";
				}

				// Casts the value to String and updates destination for column 0 or source for
				// column 1. It then sets the outer panel's modified flag, even for other column
				// indexes.
				public void setValueAt(Object toDisplay, Object value, int columnIndex) {
					BaseMappingRules.OrphanedMaps.MappingOrphan mappingOrphan =
						(BaseMappingRules.OrphanedMaps.MappingOrphan) toDisplay;
					if (columnIndex == 0) {
						mappingOrphan.setDestination( (String)value);
					}
					if (columnIndex == 1) {
						mappingOrphan.setSource( (String)value);
					}
					OrphanedMapPanel.this.modified = true;
				}

				public int getColumnCount() {
					return 2;
				}
			};
		}
	};

	/**
	 * Nothing is buffered: the actions have already changed the caller's list, so saving only
	 * reports success.
	 */
	public boolean save() {
		return true;
	}
	public boolean checkValid() throws IllegalStateException {
		return true;
	}


	public boolean isMappingChanged() {
		return mappingChanged;
	}

	public void setMappingChanged(boolean mappingChanged) {
		this.mappingChanged = mappingChanged;
	}

	/**
	 * Set whether the panel should be read only.
	 * @param readOnly
	 */
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		// Keeps its own copy of the flag, because enableDisable checks it before changing any
		// action.
		this.readOnly = readOnly;
		SwingUtils.setReadOnly(this, readOnly);
	}

}
