/*
 * Base panel for dialog content: the dialog drives it through checking validity, saving or
 * cancelling, and activation notices, while the panel holds the edited object, a read-only flag, a
 * tab title and help settings. Validity is reported two ways: checkValid throws with a message for
 * the user, and canComplete turns that into a plain boolean for polling. Changes to validity or
 * read-only state reach the dialog through the StateChangeListener list.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.swing.help.HelpManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.UIManager;

/**
 * Base of the panels shown in a {@link JVDialog}: the dialog asks the panel whether its data is
 * valid ({@link #checkValid()}), tells it to save or cancel, and notifies it when it is shown and
 * hidden.
 */
public abstract class DialogPanel extends JPanel {

	/** The colour of the titles of field groups: the look and feel's titled-border colour. */
	protected static final Color TITLE_LABEL_COLOR = UIManager.getColor("TitledBorder.titleColor") != null
			? UIManager.getColor("TitledBorder.titleColor") : new Color(0, 70, 213);

	/** StateChangeListeners, called in the order they were added. */
	protected List listeners = new ArrayList();

	private boolean readOnly;
	private String displayName;
	private String helpID;
	private HelpManager helpManager;
	private Object value;
	private Component firstFocusComponent;

	public DialogPanel() {
	}

	/**
	 * Stores the panel's data.
	 * @return false to keep the dialog open.
	 */
	public abstract boolean save();

	/**
	 * @return true if the data can be accepted.
	 * @throws IllegalStateException with the message to show when the data is invalid.
	 */
	public abstract boolean checkValid() throws IllegalStateException;

	/**
	 * @return false to keep the dialog open.
	 */
	public boolean cancel() {
		return true;
	}

	/**
	 * Validates the data; an IllegalStateException from checkValid reaches the caller, which
	 * shows its message.
	 */
	public boolean isValidData() {
		// Unlike canComplete, an invalid state is not swallowed here, so callers get the exception
		// message to show.
		return checkValid();
	}

	/**
	 * Polled while the dialog is open to enable OK: true while checkValid accepts the data.
	 */
	public boolean canComplete() {
		try {
			// Any IllegalStateException means incomplete data, so the answer is simply false;
			// other runtime exceptions still propagate.
			return checkValid();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/** Called when the panel is shown: the first focus component, if set, gets the focus. */
	public void onActivate() {
		// Copied into a final local so the deferred request targets the component set at this
		// moment, even if setFirstFocusComponent is called again before it runs.
		final Component focus = firstFocusComponent;
		if (focus != null) {
			// Deferred until the events already queued are handled, since a component that is not
			// yet showing cannot take the focus.
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					focus.requestFocusInWindow();
				}
			});
		}
	}

	/** Sets the component that gets the focus when the panel is shown. */
	public void setFirstFocusComponent(Component firstFocusComponent) {
		this.firstFocusComponent = firstFocusComponent;
	}

	/** Called when the panel is hidden, e.g. another tab is selected. */
	public void onDeactivate() {
	}

	/** Called once the dialog holding this panel is sized and placed. */
	public void onDialogAttached() {
	}

	/**
	 * The object the panel edits, handed in by a dialog that knows the panel only as a
	 * DialogPanel.
	 */
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		// Fires so listeners re-read the panel's state after the flag changes.
		fireStateChanged();
	}

	/**
	 * The title of the tab that shows this panel; the panel's name when none is set.
	 */
	public String getDisplayName() {
		// Falls back to Component.getName, which is null unless a name was set, so a panel with
		// neither has no title.
		return displayName != null ? displayName : getName();
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getHelpID() {
		return helpID;
	}

	public void setHelpId(String helpID) {
		this.helpID = helpID;
	}

	public HelpManager getHelpManager() {
		// A panel without its own manager uses the shared one from HelpManager.getHelpManager().
		return helpManager != null ? helpManager : HelpManager.getHelpManager();
	}

	public void setHelpManager(HelpManager helpManager) {
		this.helpManager = helpManager;
	}

	public void addStateChangeListener(StateChangeListener listener) {
		listeners.add(listener);
	}

	public void removeStateChangeListener(StateChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells the listeners that the validity or read-only state may have changed. A listener that
	 * meets invalid data (an IllegalStateException from checkValid) does not stop the others;
	 * the dialog's polling of canComplete keeps its OK button in step.
	 */
	protected void fireStateChanged() {
		// The size is read afresh each pass, so a listener added during firing is also called in
		// this round.
		for (int i = 0; i < listeners.size(); i++) {
			try {
				((StateChangeListener) listeners.get(i)).stateChanged();
			} catch (IllegalStateException e) {
				// the data is not valid yet
			}
		}
	}

	/**
	 * Shows this panel in a modal dialog.
	 * @return true if the dialog was closed with OK.
	 */
	public boolean showDialog(Component parent, String title) {
		// The true argument makes the dialog modal; the result is what its showDialog returns once
		// closed.
		JVDialog dialog = new JVDialog(parent, title, true, this);
		return dialog.showDialog();
	}

	/** A titled line that separates groups of fields. */
	public static JPanel createSeparator(String title) {
		return new SeparatorUtil().createSeparator(title);
	}

	/**
	 * Adds a titled line that separates groups of fields to a panel laid out by MigLayout; it
	 * takes a row of its own.
	 */
	public static void addSeparator(JComponent panel, String title) {
		JLabel label = new JLabel(title);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		// In MigLayout, "span, split 2" puts the label and the separator into one cell across the
		// whole row, and "wrap" on the separator ends that row so the next field starts below.
		panel.add(label, "gapbottom 1, span, split 2, aligny center");
		// growx stretches the line over the rest of the row after the label.
		panel.add(new JSeparator(), "gapleft rel, growx, wrap");
	}

	protected void showValidationMessage(String message) {
		DetailMessagePane.showMessageDialog(this, message, "Validation Error",
				javax.swing.JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * stateChanged carries no data, so a listener must ask the panel itself, e.g. through
	 * canComplete or isReadOnly.
	 */
	public static interface StateChangeListener {
		public void stateChanged();
	}
}
