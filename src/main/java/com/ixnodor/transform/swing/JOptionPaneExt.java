/*
 * Builds option panes by hand so that a help id can be attached to each dialog before it is shown.
 * Both public methods create a JOptionPane and pass it to show(), which sets the help id as a
 * client property and runs the modal dialog. They then read the pane's value, turning a cancelled
 * or closed dialog into null or CLOSED_OPTION.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.swing.help.HelpManager;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Option panes that carry a help id, for the help key of the dialog.
 */
public class JOptionPaneExt {

	/**
	 * Asks for a line of text.
	 * @return the text, or null if the dialog was cancelled.
	 */
	public static String showInputDialog(Component parent, Object message, String title, String helpId,
			int messageType) {
		return (String) showInputDialog(parent, message, title, helpId, messageType, null, null, null);
	}

	/**
	 * Asks for a value: text, or one of the selection values when they are given.
	 * @return the value, or null if the dialog was cancelled.
	 */
	public static Object showInputDialog(Component parent, Object message, String title, String helpId,
			int messageType, Icon icon, Object[] selectionValues, Object initialSelectionValue) {
		// OK and Cancel buttons are used, with no custom options.
		JOptionPane pane = new JOptionPane(message, messageType, JOptionPane.OK_CANCEL_OPTION, icon, null, null);
		pane.setWantsInput(true);
		pane.setSelectionValues(selectionValues);
		pane.setInitialSelectionValue(initialSelectionValue);
		// With no parent, the orientation is taken from the shared root frame that JOptionPane
		// uses for parentless dialogs.
		pane.setComponentOrientation((parent == null ? JOptionPane.getRootFrame() : parent).getComponentOrientation());
		// Returns only after the modal dialog has been closed.
		show(pane, parent, title, helpId);
		pane.selectInitialValue();
		Object value = pane.getInputValue();
		// A cancelled or closed input dialog leaves the input value uninitialized, and that is
		// reported as null.
		return value == JOptionPane.UNINITIALIZED_VALUE ? null : value;
	}

	/**
	 * Asks a question.
	 * @return the option chosen, e.g. JOptionPane.YES_OPTION, or CLOSED_OPTION.
	 */
	public static int showConfirmDialog(Component parent, Object message, String title, int optionType) {
		JOptionPane pane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, optionType);
		show(pane, parent, title, null);
		Object value = pane.getValue();
		// getValue holds the pressed button's option as an Integer; closing the window leaves no
		// Integer, which is reported as CLOSED_OPTION.
		return value instanceof Integer ? ((Integer) value).intValue() : JOptionPane.CLOSED_OPTION;
	}

	private static void show(JOptionPane pane, Component parent, String title, String helpId) {
		if (helpId != null) {
			// The help id must be set before createDialog, so that the dialog's help key can find
			// it on the pane.
			pane.putClientProperty(HelpManager.HELP_ID, helpId);
		}
		JDialog dialog = pane.createDialog(parent, title);
		// The dialog created by JOptionPane is modal, so this call blocks until it is closed;
		// dispose then releases its resources.
		dialog.setVisible(true);
		dialog.dispose();
	}
}
