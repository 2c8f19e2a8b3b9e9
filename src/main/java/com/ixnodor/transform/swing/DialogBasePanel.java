package com.ixnodor.transform.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/** This class provides a handy base class for dialog panels.
 * To add a dialog panel to your dialog use {@link #setRootPanel(com.ixnodor.transform.swing.DialogPanel)}.
 * The supplied <code>DialogPanel</code> will occupy the center, while the button panel
 * will occupy the south of this panel.
 *
 */

public class DialogBasePanel extends JPanel {

	DialogPanel dialogPanel;
	private ButtonPanel buttonPanel;
	boolean handleEnterKey = true;
	boolean handleEscapeKey = true;


	/**
	 * handleKeys runs from this constructor, so a subclass override of it runs before that
	 * subclass's own fields are initialized.
	 */
	public DialogBasePanel(ButtonPanel buttonPanel) {
		this.buttonPanel = buttonPanel;
		handleKeys();
	}

	boolean isHandleEnterKey() {
		return handleEnterKey;
	}

	void setHandleEnterKey(boolean handleEnterKey) {
		this.handleEnterKey = handleEnterKey;
	}

	boolean isHandleEscapeKey() {
		return handleEscapeKey;
	}

	void setHandleEscapeKey(boolean handleEscapeKey) {
		this.handleEscapeKey = handleEscapeKey;
	}

	/**
	 * setRootPanel must be called first; dialogPanel stays null until then.
	 */
	public void onActivate() {
		dialogPanel.onActivate();
	}

	public boolean save() {
		return dialogPanel.save();
	}

	public boolean cancel() {
		return dialogPanel.cancel();
	}

	protected void handleKeys() {
		handleEscKey();
		handleEnterKey();
	}

	/**
	 * The flags are read on each key press, so the setters take effect without re-registering.
	 */
	protected void onEnter() {
		if (handleEnterKey)
			buttonPanel.onOK();
	}

	protected void onEscape() {
		if (handleEscapeKey) {
			buttonPanel.onCancel();
		}
	}

	// The Enter key listener is created but not registered as a keyboard action.
	protected void handleEnterKey() {
		ActionListener listener =
		new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onEnter();
			}
		};
	}


	protected void handleEscKey() {
		// Fires whenever focus is anywhere inside this panel, so Escape cancels even from a nested
		// field.
		registerKeyboardAction(
		new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onEscape();
			}
		},
		KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
		WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}


	/**
	 * Sets the root panel.
	 * @param rootPanel
	 */
	public void setRootPanel(DialogPanel rootPanel) {
		dialogPanel = rootPanel;
		// 10 pixels of vertical gap separate the root panel from the buttons.
		setLayout(new BorderLayout(0, 10));
		add(dialogPanel, BorderLayout.CENTER);
		dialogPanel.addStateChangeListener(new DialogPanel.StateChangeListener() {
			public void stateChanged() {
				// OK needs valid data and a writable panel; this runs only on state changes, not
				// on setup.
				buttonPanel.setOKButtonEnabled(dialogPanel.isValidData() && !dialogPanel.isReadOnly());
			}
		});
		add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Gets the root panel.
	 * @return Returns the rootPanel.
	 */
	public DialogPanel getRootPanel() {
		return dialogPanel;
	}

	/**
	 * Gets the root frame of a dialog.
	 * @param cmp the component
	 */
	public static Frame getRootParent(Component cmp) {
		Component parent = cmp;
		// Returns null when no ancestor is a Frame.
		while ((parent != null) && !(parent instanceof Frame)) {
			parent = parent.getParent();
		}
		return (Frame) parent;
	}

	/**
	 * @return true, if the dialog contains valid state and the "OK" action can be completed.
	 * @see ButtonPanel#setOKButtonEnabled(boolean)
	 */
	public boolean canAccept() {
		// Checks validity only; read-only state is not considered here.
		if (dialogPanel != null) {
			return dialogPanel.isValidData();
		} else {
			return false;
		}
	}

	public boolean canComplete() {
		if (dialogPanel != null) {
			return dialogPanel.canComplete();
		} else {
			return false;
		}
	}


	/**
	 * @return true, if the dialog can be canceled.
	 */
	public boolean canCancel() {
		return true;
	}


	/**
	 * Displays a modal dialog with an error message.
	 * The dialog appears as a child of this panel.
	 * @param message the validation message.
	 */
	protected void showValidationMessage(String message) {
		DetailMessagePane.showMessageDialog(this, message, "Validation Error", JOptionPane.ERROR_MESSAGE);
	}

}
