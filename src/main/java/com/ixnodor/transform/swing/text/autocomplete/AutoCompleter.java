/*
 * Attaches a completion popup to a text component. Each document insert or removal schedules a
 * refresh on the event thread. The subclass's updateListData then fills the shared list and
 * decides whether it shows, and the popup appears under the component, at least as wide as it.
 * Enter, Escape, Up and Down are rebound to act on the popup while it is visible, and otherwise to
 * run what the key did before. The list and popup are not focusable, so typing stays in the text
 * component.
 */
package com.ixnodor.transform.swing.text.autocomplete;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Offers completions below a text field as the user types: each change of the text asks
 * {@link #updateListData()} to fill the list, which shows while it has items. Up and Down move
 * in the list, Enter or a click accepts the item through {@link #acceptedListItem(Object)}, and
 * Escape closes the list.
 */
public abstract class AutoCompleter {

	/**
	 * Subclasses fill this list's model in updateListData; at most one item can be selected.
	 */
	protected final JList list = new JList();
	protected final JTextComponent textComp;
	private final JPopupMenu popup = new JPopupMenu();

	public AutoCompleter(JTextComponent textComp) {
		this.textComp = textComp;
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Because neither the list nor the popup takes focus, the list is driven only by the
		// rebound keys and the mouse.
		list.setFocusable(false);
		JScrollPane scroll = new JScrollPane(list);
		scroll.setBorder(null);
		popup.add(scroll);
		popup.setFocusable(false);
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				acceptSelected();
			}
		});
		textComp.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				showLater();
			}

			public void removeUpdate(DocumentEvent e) {
				showLater();
			}

			// Attribute changes do not alter the text, so they do not refresh the list.
			public void changedUpdate(DocumentEvent e) {
			}
		});
		bind("ENTER", "autocomplete-accept", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				acceptSelected();
			}
		});
		bind("ESCAPE", "autocomplete-hide", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				popup.setVisible(false);
			}
		});
		bind("UP", "autocomplete-up", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				move(-1);
			}
		});
		bind("DOWN", "autocomplete-down", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				move(1);
			}
		});
	}

	/**
	 * Binds a key to an action that works while the list shows; otherwise the key does what the
	 * text field did with it.
	 */
	private void bind(String key, String name, final Action action) {
		KeyStroke keyStroke = KeyStroke.getKeyStroke(key);
		// The previous action is resolved once, here, from the maps as they stand at construction.
		final Object previousName = textComp.getInputMap(JComponent.WHEN_FOCUSED).get(keyStroke);
		final Action previous = previousName == null ? null : textComp.getActionMap().get(previousName);
		// The new name goes into the component's own map, shadowing any entry for the key from
		// parent maps.
		textComp.getInputMap(JComponent.WHEN_FOCUSED).put(keyStroke, name);
		textComp.getActionMap().put(name, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (popup.isVisible()) {
					action.actionPerformed(e);
				} else if (previous != null) {
					previous.actionPerformed(e);
				}
			}
		});
	}

	private void move(int step) {
		int size = list.getModel().getSize();
		if (size == 0) {
			return;
		}
		// The new index is clamped to the list. Up on the first item stays there, and with nothing
		// selected (-1) both Down and Up select item 0.
		int index = Math.max(0, Math.min(size - 1, list.getSelectedIndex() + step));
		list.setSelectedIndex(index);
		list.ensureIndexIsVisible(index);
	}

	private void acceptSelected() {
		// Mouse clicks also end up here; the subclass receives null when nothing is selected.
		Object selected = list.getSelectedValue();
		popup.setVisible(false);
		acceptedListItem(selected);
	}

	private void showLater() {
		// Deferred so the refresh runs after the document change and the other listeners have
		// finished.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				showPopup();
			}
		});
	}

	private void showPopup() {
		// JPopupMenu.show needs a showing invoker, so a hidden or disabled component gets no
		// popup.
		if (!textComp.isShowing() || !textComp.isEnabled()) {
			return;
		}
		if (updateListData() && list.getModel().getSize() > 0) {
			// At most 10 rows are visible; longer lists scroll.
			list.setVisibleRowCount(Math.min(list.getModel().getSize(), 10));
			// The first item is preselected, so Enter accepts something without using the arrows.
			if (list.getSelectedIndex() < 0) {
				list.setSelectedIndex(0);
			}
			// The popup takes the wider of the component and the list. A 200 px field with a 150
			// px list gives 200 px.
			popup.setPopupSize(Math.max(textComp.getWidth(), popup.getPreferredSize().width),
					popup.getPreferredSize().height);
			popup.show(textComp, 0, textComp.getHeight());
			textComp.requestFocusInWindow();
		} else {
			// The popup hides when updateListData returns false or leaves the list empty.
			popup.setVisible(false);
		}
	}

	/**
	 * Fills the list for the current text.
	 * @return true if the list is to be shown.
	 */
	protected abstract boolean updateListData();

	/** The user chose the item; null if none was selected. */
	protected abstract void acceptedListItem(Object selected);
}
