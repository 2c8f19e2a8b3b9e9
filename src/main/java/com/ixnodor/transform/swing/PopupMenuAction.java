package com.ixnodor.transform.swing;

import com.ixnodor.transform.swing.icon.EmptyIcon;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * An action which signals that a component should popup a menu containing the
 * subactions. The subactions are either registered via the add methods or are
 * obtained by calling getActions method. subclasses should override the
 * getActions method or add actions directly by using add methods.
 */

public class PopupMenuAction extends ExtendedAction {
	public PopupMenuAction(String name) {
		// Created with an empty icon and no subactions.
		super(name, EmptyIcon.DEFAULT, '\0');
	}

	public PopupMenuAction(String name, Icon icon) {
		super(name, icon, '\0');
	}

	public PopupMenuAction(String name, Icon icon, List actions) {
		super(name, icon, '\0');
		addAll(actions);
	}

	/**
	 * Does nothing itself; components build the popup menu from getActions.
	 */
	public void actionPerformed(ActionEvent event) {
	}

	public void add(Action action) {
		popupActions.add(action);
	}

	public void addAll(List actions) {
		popupActions.addAll(actions);
	}

	public void addSeparator() {
		// A null entry marks a separator, so code reading getActions must expect nulls.
		popupActions.add(null);
	}

	public List getActions() {
		// Returns the live list, so changes made by callers show up in the menu.
		return popupActions;
	}

	List popupActions = new ArrayList();
}
