/*
 * Edits report visibility and table column layout for one list of report configurations. setConfig
 * sorts the list by name and shows it as a check list whose check marks mirror each report's
 * visible flag. Selecting a report rebuilds the right-hand pane with one ReportTablePanel per
 * table item. Inside that panel an Available list and an Added list are two filtered views of one
 * shared column list, split by each column's visible flag, so adding or removing a column only
 * flips the flag. Column moves, reorders and the table Visible box write into the configuration
 * objects at once, while report check marks are written back only by save.
 */
package com.ixnodor.transform.design.ui.config;

import com.ixnodor.transform.design.config.ReportConfiguration;
import com.ixnodor.transform.design.config.ReportItemConfiguration;
import com.ixnodor.transform.design.config.ReportTableColumnConfiguration;
import com.ixnodor.transform.design.config.ReportTableConfiguration;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.EqualsLayout;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.JCheckList;
import com.ixnodor.transform.swing.SimpleListModel;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.ListUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class ReportConfigurationPanel extends DialogPanel {
	/**
	 * The list is owned by the caller and is sorted in place by initConfig.
	 */
	private List configs; // list of ReportConfiguration's

	JCheckList reportsList = new JCheckList();
	private JPanel reportPanel = new JPanel();

	public ReportConfigurationPanel() {
		initUI();
		setPreferredSize(new Dimension(675, 450));
	}

	/**
	 * Must be called before save, because save reads the report list model that this call builds.
	 */
	public void setConfig(List configs) {
		this.configs = configs;
		initConfig();
	}

	private void initConfig() {
		// The sort mutates the caller's list and requires every report name to be non-null. List
		// position i then matches check index i, which saveSelections relies on.
		Collections.sort(configs, new Comparator() {

			public int compare(Object o1, Object o2) {
				ReportConfiguration r1 = (ReportConfiguration) o1;
				ReportConfiguration r2 = (ReportConfiguration) o2;
				return r1.getName().compareTo(r2.getName());
			}
		});
		reportsList.setModel(new SimpleListModel(configs));
		ListSelectionModel checkModel = reportsList.getCheckSeclectionModel();
		for (int i = 0; i < configs.size(); i++) {
			ReportConfiguration reportConfiguration = (ReportConfiguration) configs.get(i);
			if (reportConfiguration.isVisible()) {
				checkModel.addSelectionInterval(i, i);
			} else {
				checkModel.removeSelectionInterval(i, i);
			}
		}
		// Selecting the first row fires the selection listener, which builds the right-hand pane
		// for that report.
		if (configs.size() > 0) {
			reportsList.setSelectedIndex(0);
		}
	}

	private void initUI() {

		setBorder(new EmptyBorder(10, 10, 10, 10));
		setLayout(new BorderLayout(5, 0));

		reportPanel.setLayout(new BorderLayout());

		add(new JScrollPane(reportsList), BorderLayout.WEST);
		add(reportPanel, BorderLayout.CENTER);
		reportsList.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events from a drag selection are skipped, so the pane is rebuilt
				// only once per settled selection.
				if (e.getValueIsAdjusting()) {
					return;
				}
				updateReportPanel();
			}
		});

	}

	private void updateReportPanel() {
		// Null when no row is selected; createPanel then returns an empty panel.
		ReportConfiguration reportConfiguration = (ReportConfiguration) reportsList.getSelectedValue();
		JPanel reportConfigPanel = createPanel(reportConfiguration);
		reportPanel.removeAll();
		reportPanel.add(reportConfigPanel);
		// The parent is revalidated as well, because the new child can change the space this pane
		// needs.
		reportPanel.getParent().validate();
		reportPanel.validate();
		reportPanel.repaint();
	}

	JPanel createPanel(ReportConfiguration config) {

		JPanel panel = new JPanel();
		// Columns 0 and 2 are zero-width. Rows get n+2 entries: rows 0 and n+1 stay 0.0 and each
		// item row gets FILL. For example, 2 items give {0, FILL, FILL, 0}, and item i goes in
		// cell (1, i+1).
		double[][] tableLayoutInfo = { { 0.0, TableLayout.FILL, 0.0 }, {} };

		if (config == null) {
			return panel;
		}

		List items = config.getItems();
		tableLayoutInfo[1] = new double[items.size() + 2];
		for (int i = 0; i < items.size(); i++) {
			tableLayoutInfo[1][i + 1] = TableLayout.FILL;
		}

		panel.setLayout(new TableLayout(tableLayoutInfo));

		for (int i = 0; i < items.size(); i++) {
			ReportItemConfiguration reportItemConfiguration = (ReportItemConfiguration) items.get(i);
			JPanel itemPanel = createPanel(reportItemConfiguration);
			// Items that are not tables produce no panel. Their row keeps its FILL weight but
			// stays empty.
			if (itemPanel != null) {
				panel.add(itemPanel, "1, " + (i + 1));
			}
		}
		return panel;
	}

	JPanel createPanel(ReportItemConfiguration itemConfig) {
		// Only table items get an editor; every other item type maps to null.
		if (itemConfig instanceof ReportTableConfiguration) {
			return new ReportTablePanel((ReportTableConfiguration) itemConfig);
		}
		return null;
	}

	public boolean save() {
		saveSelections();
		return true;
	}
	
	private void saveSelections() {
		ListModel oldModel = reportsList.getModel();
		ListSelectionModel checkModel = reportsList.getCheckSeclectionModel();
		int count = oldModel.getSize();
		// Each report's visible flag is overwritten from its check mark. Unchecked rows become
		// hidden even if they were visible before.
		for (int i = 0; i < count; i++) {
			ReportConfiguration reportConfiguration = (ReportConfiguration) oldModel.getElementAt(i);
			reportConfiguration.setVisible(checkModel.isSelectedIndex(i));
		}
	}

	public boolean checkValid() throws IllegalStateException {
		return true;
	}

	/**
	 * Edits one table item. It has a Visible box labelled with the item's name, the two column
	 * lists, Add and Remove buttons between them, and an Up/Down toolbar above the Added list.
	 */
	class ReportTablePanel extends JPanel {
		JCheckBox visible = new JCheckBox("Visible");

		JList sourceList = new JList();
		JList destList = new JList();
		ExtendedAction upAction;
		ExtendedAction downAction;

		ExtendedAction addAction;
		ExtendedAction removeAction;

		ReportTablePanel(final ReportTableConfiguration itemConfig) {
			// preparePanel must run first, because createButtonPanel creates the four actions that
			// enableDisableActions reads.
			preparePanel();

			List columns = itemConfig.getTableColumns();
			// Both models wrap the same column list: the Added list shows columns whose visible
			// flag is true, and the Available list shows those whose flag is false.
			destList.setModel(new TableColumnModel(columns, true));
			sourceList.setModel(new TableColumnModel(columns, false));
			visible.setSelected(itemConfig.isVisible());
			enableDisableActions();

			visible.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					itemConfig.setVisible(visible.isSelected());
				}
			});

			visible.setText(itemConfig.getName());
		}

		public JPanel addSeparator(JComponent text) {
			JPanel panel = new JPanel(new MigLayout("ins 0, fillx"));
			text.setForeground(TITLE_LABEL_COLOR);
			panel.add(text, "gapbottom 1, split 2");
			panel.add(new JSeparator(), "gapleft rel, growx");
			return panel;
		}

		private void preparePanel() {
			// Columns 1 and 7 stretch, and 3 and 5 take preferred width. Row 1 holds the title,
			// row 3 the labels and toolbar, and row 5 the lists. The Added list spans columns 5 to
			// 7, so it shares the stretch with the Available list.
			double[][] tableLayoutInfo = {
					{ 6.0, TableLayout.FILL, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 5.0, TableLayout.FILL, 6.0 },
					{ 0.0, TableLayout.PREFERRED, 0.0, TableLayout.PREFERRED, 0.0, TableLayout.FILL, 12.0 } };
			TableLayout tableLayout = new TableLayout(tableLayoutInfo);
			setLayout(tableLayout);

			add(addSeparator(visible), "1,1, 7, 1");

			add(new JLabel("Available"), "1,3,l,b");
			add(new JLabel("Added"), "5,3, l,b");

			add(new JScrollPane(sourceList), "1,5");

			JComponent[] buttonPanels = createButtonPanel(sourceList, destList);
			// The Up/Down toolbar sits in the label row, above the right side of the Added list.
			add(buttonPanels[0], "7,3");
			add(buttonPanels[1], "3,5");
			add(new JScrollPane(destList), "5,5,7,5");
		}

		private void enableDisableActions() {

			addAction.setEnabled(sourceList.getSelectedIndex() != -1);

			boolean destHasSelection = destList.getSelectedIndex() != -1;
			int[] indices = destList.getSelectedIndices();
			removeAction.setEnabled(destHasSelection);
			// Up is disabled when any selected row is the first, and Down when any is the last.
			// For example, with 4 added columns and rows {1, 3} selected, Up is enabled and Down
			// is disabled.
			upAction.setEnabled(destHasSelection && (!contains(indices, 0)));
			downAction.setEnabled(destHasSelection && (!contains(indices, destList.getModel().getSize() - 1)));
		}

		private boolean contains(int[] indices, int value) {
			for (int i = 0; i < indices.length; i++) {
				int indice = indices[i];
				if (indice == value) {
					return true;
				}
			}
			return false;
		}

		JComponent[] createButtonPanel(final JList sourceList, final JList destList) {

			upAction = new ExtendedAction("Up", "/images/upitem.gif") {

				public void actionPerformed(ActionEvent e) {
					// The rows are reordered in the shared backing list, so view indices are first
					// mapped to backing indices. The moved objects are captured before the move
					// and reselected by identity afterwards.
					TableColumnModel model = (TableColumnModel) destList.getModel();
					List list = model.getList();
					int[] selectedIndices = destList.getSelectedIndices();
					// This snapshot is taken before the move, so it records the objects and not
					// their old positions.
					Object selectedItems[] = model.getElements(selectedIndices);
					ListUtil.moveRowsUp(list, model.getListIndices(selectedIndices));
					model.fireContentsChanged();
					destList.setSelectedIndices(model.getIndices(selectedItems));
				}
			};
			downAction = new ExtendedAction("Down", "/images/downitem.gif") {

				public void actionPerformed(ActionEvent e) {
					TableColumnModel model = (TableColumnModel) destList.getModel();
					List list = model.getList();
					int[] selectedIndices = destList.getSelectedIndices();
					Object selectedItems[] = model.getElements(selectedIndices);
					ListUtil.moveRowsDown(list, model.getListIndices(selectedIndices));
					model.fireContentsChanged();
					destList.setSelectedIndices(model.getIndices(selectedItems));
				}
			};
			addAction = new ExtendedAction("Add", null, '\0') {

				public void actionPerformed(ActionEvent e) {
					moveItems(sourceList, destList, true);
				}
			};
			removeAction = new ExtendedAction("Remove", null, '\0') {

				public void actionPerformed(ActionEvent e) {
					moveItems(destList, sourceList, false);
				}
			};

			sourceList.addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent e) {
					enableDisableActions();
				}
			});

			destList.addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent e) {
					enableDisableActions();
				}
			});

			ActionToolBar updownToolbar = new ActionToolBar();
			updownToolbar.addToolBarAction(upAction);
			updownToolbar.addToolBarAction(downAction);
			updownToolbar.setMargin(new Insets(0, 0, 0, 0));
			updownToolbar.setButtonMargin(new Insets(0, 0, 0, 0));

			JPanel buttonPanel = new JPanel(new EqualsLayout(1, 0, 6));
			buttonPanel.add(new JButton(addAction));
			buttonPanel.add(new JButton(removeAction));

			return new JComponent[] { updownToolbar, buttonPanel };

		}

		private void moveItems(final JList sourceList, final JList destList, boolean newVisibility) {
			// Moving is done only by flipping the visible flag. For example, with A visible, B
			// hidden and C visible, adding B sets B visible, so the Added view becomes A, B, C
			// with B at 1 and the Available view becomes empty.
			Object values[] = sourceList.getSelectedValues();
			for (int i = 0; i < values.length; i++) {
				ReportTableColumnConfiguration col = (ReportTableColumnConfiguration) values[i];
				col.setVisible(newVisibility);
			}
			TableColumnModel destModel = (TableColumnModel) destList.getModel();
			// Both lists get fresh models over the same backing list, so each size is recomputed
			// from the new flags.
			sourceList.setModel(new TableColumnModel(destModel.getList(), !newVisibility));
			destList.setModel(new TableColumnModel(destModel.getList(), newVisibility));
			// The old destination model gives correct positions here, because getIndexAt reads the
			// live flags and not the cached size.
			destList.setSelectedIndices(destModel.getIndices(values));
		}

		/**
		 * A filtered view over a list of ReportTableColumnConfiguration that shows only entries
		 * whose visible flag equals showVisible. Every lookup scans the backing list, so each call
		 * costs time linear in its length.
		 */
		public class TableColumnModel extends AbstractListModel {

			private List listData;
			private boolean showVisible;
			/**
			 * Cached count of matching entries. It is recomputed only in the constructor and in
			 * fireContentsChanged, so it can lag behind flag changes made elsewhere.
			 */
			int size;

			/**
			 * Constructs a <code>TableColumnModel</code> that contains elements from the given list.
			 * 
			 */
			public TableColumnModel(List listData, boolean showVisible) {
				this.listData = listData;
				this.showVisible = showVisible;
				computeSize();
			}

			private void computeSize() {
				size = 0;
				for (int i = 0; i < listData.size(); i++) {
					ReportTableColumnConfiguration reportTableColumnConfiguration = (ReportTableColumnConfiguration) listData
							.get(i);
					if (reportTableColumnConfiguration.isVisible() == showVisible) {
						size++;
					}
				}
			}

			/**
			 * Returns the length of the list.
			 */
			public int getSize() {
				return size;
			}

			/**
			 * Returns the value at the specified index.
			 */
			public Object getElementAt(int index) {
				// Returns null for an index beyond the last matching entry.
				int currentIndex = 0;
				for (int i = 0; i < listData.size(); i++) {
					ReportTableColumnConfiguration reportTableColumnConfiguration = (ReportTableColumnConfiguration) listData
							.get(i);
					if (reportTableColumnConfiguration.isVisible() == showVisible) {
						if (index == currentIndex) {
							return reportTableColumnConfiguration;
						}
						currentIndex++;
					}
				}
				return null;
			}

			public int getIndexAt(Object element) {
				int currentIndex = 0;
				for (int i = 0; i < listData.size(); i++) {
					ReportTableColumnConfiguration reportTableColumnConfiguration = (ReportTableColumnConfiguration) listData
							.get(i);
					if (reportTableColumnConfiguration.isVisible() == showVisible) {
						// Matches by identity, not by equals, and returns -1 when the element is
						// not shown in this view.
						if (reportTableColumnConfiguration == element) {
							return currentIndex;
						}
						currentIndex++;
					}
				}
				return -1;
			}

			public int[] getListIndices(int[] indices) {
				int[] toRet = new int[indices.length];
				for (int i = 0; i < indices.length; i++) {
					int index = indices[i];
					toRet[i] = getListIndex(index);
				}
				return toRet;
			}

			/**
			 * Maps a view position to a backing position. With A visible, B hidden and C visible
			 * and showVisible true, view 1 maps to backing 2, and -1 means out of range.
			 */
			int getListIndex(int showIndex) {
				int currentIndex = 0;
				for (int i = 0; i < listData.size(); i++) {
					ReportTableColumnConfiguration reportTableColumnConfiguration = (ReportTableColumnConfiguration) listData
							.get(i);
					if (reportTableColumnConfiguration.isVisible() == showVisible) {
						if (currentIndex == showIndex) {
							return i;
						}
						currentIndex++;
					}
				}
				return -1;
			}

			public Object[] getElements(int indices[]) {
				Object[] toRet = new Object[indices.length];
				for (int i = 0; i < indices.length; i++) {
					int index = indices[i];
					toRet[i] = getElementAt(index);
				}
				return toRet;
			}

			public int[] getIndices(Object[] elements) {
				int[] toRet = new int[elements.length];
				for (int i = 0; i < elements.length; i++) {
					Object element = elements[i];
					toRet[i] = getIndexAt(element);
				}
				return toRet;
			}

			public List getList() {
				return listData;
			}

			public void fireContentsChanged() {
				// The size is refreshed before notifying listeners, so they see the new count.
				computeSize();
				super.fireContentsChanged(this, 0, size);
			}
		}
	}

}
