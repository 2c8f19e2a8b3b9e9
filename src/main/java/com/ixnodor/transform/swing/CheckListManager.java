/*
 * Keeps a check state for each row of a JList, separate from the list's own selection. A private
 * multi-interval selection model records the checked rows, a wrapping renderer draws a check box
 * from it, and mouse and space-key handlers toggle rows. Any change in that model repaints the
 * list, so code that changes getSelectionModel directly also sees the list update.
 */
package com.ixnodor.transform.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Gives each item of a list a check box whose state is kept in a selection model of its own:
 * a click on the check box, or the space key, toggles the item.
 */
public class CheckListManager {

	/**
	 * Index i selected means row i is checked; the state is kept by row position, not by item.
	 */
	private final ListSelectionModel selectionModel = new DefaultListSelectionModel();
	private final JList list;

	public CheckListManager(final JList list) {
		this.list = list;
		selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		updateCellRenderer();
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int index = list.locationToIndex(e.getPoint());
				// locationToIndex returns the nearest row even for a point below the last row, so
				// the cell-bounds check keeps clicks in empty space from toggling.
				if (index < 0 || !list.getCellBounds(index, index).contains(e.getPoint())) {
					return;
				}
				// Only a click within one check box's preferred width of the cell's left edge
				// toggles. If that width is 20 pixels, a click 12 pixels into the cell toggles the
				// row and one 40 pixels in only selects it.
				if (e.getX() - list.getCellBounds(index, index).x < new JCheckBox().getPreferredSize().width) {
					toggle(index);
				}
			}
		});
		// Space in the focused input map now runs toggleCheck instead of the list's default action
		// for that key.
		list.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "toggleCheck");
		list.getActionMap().put("toggleCheck", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// getSelectedIndex gives the lowest selected row, so with several rows selected
				// only that one is toggled.
				int index = list.getSelectedIndex();
				if (index >= 0) {
					toggle(index);
				}
			}
		});
		selectionModel.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				list.repaint();
			}
		});
	}

	void toggle(int index) {
		if (selectionModel.isSelectedIndex(index)) {
			selectionModel.removeSelectionInterval(index, index);
		} else {
			selectionModel.addSelectionInterval(index, index);
		}
	}

	/** The model that holds which items are checked. */
	public ListSelectionModel getSelectionModel() {
		return selectionModel;
	}

	/**
	 * Wraps the list's current renderer with the check box; called whenever the list gets a new
	 * renderer.
	 */
	public void updateCellRenderer() {
		// The instanceof check keeps a second call from wrapping the renderer twice.
		ListCellRenderer renderer = list.getCellRenderer();
		if (renderer instanceof CheckRenderer) {
			return;
		}
		list.setCellRenderer(new CheckRenderer(renderer));
	}

	class CheckRenderer extends JPanel implements ListCellRenderer {
		private final ListCellRenderer delegate;
		private final JCheckBox checkBox = new JCheckBox();

		CheckRenderer(ListCellRenderer delegate) {
			super(new BorderLayout());
			this.delegate = delegate;
			checkBox.setOpaque(false);
			setOpaque(false);
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// One panel renders every row, so the previous row's component is removed before the
			// delegate's component for this row is added.
			removeAll();
			Component c = delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			checkBox.setSelected(selectionModel.isSelectedIndex(index));
			add(checkBox, BorderLayout.WEST);
			add(c, BorderLayout.CENTER);
			return this;
		}
	}
}
