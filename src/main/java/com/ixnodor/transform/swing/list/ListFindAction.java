/*
 * Searches the list items, as their toString text, from the lead selection onward and wraps around
 * the end, so each item is looked at once per call. It relies on ignoreCase and controlDown from
 * FindAction and reports through its return value whether anything matched.
 */
package com.ixnodor.transform.swing.list;

import com.ixnodor.transform.swing.FindAction;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.text.Position;

/**
 * Incremental search in a list: selects the next item whose text contains the search string.
 */
public class ListFindAction extends FindAction {

	protected boolean changed(JComponent comp, String searchString, Position.Bias bias) {
		JList list = (JList) comp;
		ListModel model = list.getModel();
		int size = model.getSize();
		if (size == 0) {
			return false;
		}
		// A null bias starts at the lead item itself, so a longer search string can still match
		// the item already found; a bias steps one item first.
		int increment = bias == Position.Bias.Backward ? -1 : 1;
		int lead = list.getLeadSelectionIndex();
		// Adding size keeps the modulo non-negative: with size 5, lead 0 and a backward bias the
		// start is (0 - 1 + 5) % 5 = 4, and lead 4 forward gives 0.
		int start = lead < 0 ? 0 : (lead + (bias == null ? 0 : increment) + size) % size;
		String search = ignoreCase ? searchString.toUpperCase() : searchString;
		int index = start;
		do {
			Object value = model.getElementAt(index);
			String text = value == null ? "" : value.toString();
			if (ignoreCase) {
				text = text.toUpperCase();
			}
			if (text.indexOf(search) != -1) {
				// With Control held the match is added to the selection rather than replacing it.
				if (controlDown) {
					list.addSelectionInterval(index, index);
				} else {
					list.setSelectedIndex(index);
				}
				list.ensureIndexIsVisible(index);
				return true;
			}
			index = (index + increment + size) % size;
		} while (index != start);
		return false;
	}
}
