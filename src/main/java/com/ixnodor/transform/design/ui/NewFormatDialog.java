/*
 * Dialog that asks for a rule name and one format from a given list. The caller passes the title
 * and the list, then reads getRuleName and getFormat from the dialog. The nested NewFormatPanel
 * holds the widgets and checks that both values are set when it saves.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JVDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Asks for a new format (external message, input or output format): its rule name and which of
 * the available formats, as listed by their factories, it is.
 */
public class NewFormatDialog extends JVDialog {
	private final NewFormatPanel panel;

	public NewFormatDialog(Frame frame, String title, List formats) {
		// The panel must exist before super() runs and must also be kept in a field, so it is
		// built here and passed through the private constructor.
		this(frame, title, new NewFormatPanel(title, formats));
	}

	private NewFormatDialog(Frame frame, String title, NewFormatPanel panel) {
		// The window title gets New in front: a title of Input Format reads New Input Format,
		// while the list label reads Input Format type:.
		super(frame, "New " + title, panel);
		this.panel = panel;
		setSize(400, 350);
	}

	public String getRuleName() {
		// Trimmed in the same way as in checkValid, so surrounding spaces never end up in the
		// name.
		return panel.ruleNameField.getText().trim();
	}

	/**
	 * @return the factory of the format chosen
	 */
	public Object getFormat() {
		// Null when nothing is selected.
		return panel.formatList.getSelectedValue();
	}

	static class NewFormatPanel extends DialogPanel {
		final JTextField ruleNameField = new JTextField(25);
		final JList formatList;

		NewFormatPanel(String title, List formats) {
			setLayout(new BorderLayout(0, 6));
			JPanel namePanel = new JPanel(new BorderLayout(6, 0));
			namePanel.add(new JLabel("Name:"), BorderLayout.WEST);
			namePanel.add(ruleNameField, BorderLayout.CENTER);
			add(namePanel, BorderLayout.NORTH);
			// The list holds the factories themselves, shown by their toString.
			formatList = new JList(formats.toArray());
			formatList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// The first format is preselected, so typing a name is enough. An empty list leaves
			// nothing selected, and checkValid then fails.
			if (!formats.isEmpty()) {
				formatList.setSelectedIndex(0);
			}
			JPanel listPanel = new JPanel(new BorderLayout());
			listPanel.add(new JLabel(title + " type:"), BorderLayout.NORTH);
			listPanel.add(new JScrollPane(formatList), BorderLayout.CENTER);
			add(listPanel, BorderLayout.CENTER);
			setFirstFocusComponent(ruleNameField);
		}

		public boolean save() {
			// Saving only validates; the values stay in the widgets for the dialog's getters.
			return checkValid();
		}

		public boolean checkValid() throws IllegalStateException {
			// A name made only of spaces counts as empty.
			if (ruleNameField.getText().trim().length() == 0) {
				// A failure is reported by throwing with the message to show, never by returning
				// false.
				throw new IllegalStateException("Enter a name");
			}
			if (formatList.getSelectedValue() == null) {
				throw new IllegalStateException("Select a format");
			}
			return true;
		}
	}
}
